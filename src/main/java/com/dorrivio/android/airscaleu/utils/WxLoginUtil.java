/*
 * Asks the installed WeChat app for an authorization code with the user-info scope; nothing is
 * returned here, and the outcome arrives later through WeChat's callback.
 */
package com.dorrivio.android.airscaleu.utils;

import android.content.Context;

import com.dorrivio.android.airscaleu.http.YHConstants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts WeChat sign-in; WeChat answers through WXEntryActivity, which broadcasts the code.
 */
public class WxLoginUtil {

    public static void login(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, YHConstants.WECHAT_APP_ID, true);
        // The app id is registered before sendReq so WeChat accepts the request.
        api.registerApp(YHConstants.WECHAT_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "airscale_login";
        api.sendReq(req);
    }
}
