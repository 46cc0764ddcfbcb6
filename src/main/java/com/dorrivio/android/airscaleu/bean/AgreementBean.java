package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

/**
 * Response model whose payload is a single string held in Rep.data.
 */
public class AgreementBean extends RepResult<AgreementBean.Rep> {
    public static class Rep extends RepResult.Response {
      public String data;
    }
}
