package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

/**
 * Response model for setting an avatar; Rep.data.url holds the url the server returns.
 */
public class SetAvatarBean extends RepResult<SetAvatarBean.Rep> {

  public static class Rep extends RepResult.Response {
    public DataBean data;
  }

  public static class DataBean {
    public String url;
  }
}
