package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

import java.util.List;

/**
 * Response model for ranking rules: Rep.data.rules lists each rule's text with its point value as
 * a string.
 */
public class RankRulesBean extends RepResult<RankRulesBean.Rep> {


  public static class Rep extends RepResult.Response {
    public DataBean data;
  }

  public static class DataBean {
    public List<RuleBean> rules;
  }

  public static class RuleBean {
    public String content;
    public String point;
  }
}
