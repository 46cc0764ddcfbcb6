package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

/**
 * Response model with no fields beyond the shared ones in RepResult.Response.
 */
public class CommonResult extends RepResult<CommonResult.Rep> {

    public static class Rep extends RepResult.Response {

    }


}
