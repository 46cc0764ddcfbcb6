package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

/**
 * Response model whose Rep.data.url carries a single url string, the same shape as SetAvatarBean.
 */
public class UserAvatarBean extends RepResult<UserAvatarBean.Rep> {

  public static class Rep extends RepResult.Response {
    public Data data;
  }

  public static class Data {
    public String url;
  }

}
