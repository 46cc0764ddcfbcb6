package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

/**
 * Response model for a user profile: name, birthday as a string, height and goal weight as floats,
 * and gender as an integer code.
 */
public class UserInfoBean extends RepResult<UserInfoBean.Rep> {

  public static class Rep extends RepResult.Response {
    public Data data;
  }

  public static class Data {
    public String name;
    public String birthday;
    public float height;
    public float goalWeight;
    public int gender;

  }
}
