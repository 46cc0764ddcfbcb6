/*
 * Response model for activation codes: Rep holds the shared response fields plus a list of Data
 * entries, each with code, name, logo, contact details and version.
 */
package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

import java.util.List;

public class ActivateCodeBean extends RepResult<ActivateCodeBean.Rep> {
  public static class Rep extends RepResult.Response {
    public List<Data> data;
  }

  public static class Data {
    public String code;
    public String name;
    public String logo;
    public String address;
    public String telephone;
    public String version;
  }
}
