package com.dorrivio.android.airscaleu.bean;

import com.dorrivio.android.airscaleu.http.RepResult;

/**
 * Response model for login: Rep.data carries the openid and token returned by the server.
 */
public class LoginBean extends RepResult<LoginBean.Rep> {

    public static class Rep extends RepResult.Response {

        public Data data;
    }

    public static class Data {

        public String openid;
        public String token;


    }
}
