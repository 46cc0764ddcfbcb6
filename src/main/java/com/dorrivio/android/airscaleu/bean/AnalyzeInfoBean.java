package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

import java.util.List;

/**
 * Response model for an analysis result: Rep.data wraps content holding sport advice as strings,
 * diet advice as a list of string lists, and a BMI text.
 */
public class AnalyzeInfoBean extends RepResult<AnalyzeInfoBean.Rep> {

  public static class DataBean {
    public ContentBean content;
  }

  public static class ContentBean {
    public List<String> sport;
    public List<List<String>> diet;
    public BmiBean bmi;
  }

  public static class BmiBean {
    public String content;
  }


  public static class Rep extends RepResult.Response {

    public DataBean data;
  }
}
