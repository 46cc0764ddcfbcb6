package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

/**
 * Response model whose Rep has a url directly beside data, and data carries only a title.
 */
public class UserTagBean extends RepResult<UserTagBean.Rep> {

  public static class Rep extends RepResult.Response {
    public String url;
    public Data data;
  }

  public static class Data {
    public String title;
  }
}
