/*
 * Receives the WeChat SDK callback when this activity is launched and relays a successful login
 * authorization code to the rest of the app as a broadcast limited to this package. onCreate
 * builds an IWXAPI for the configured app id and hands the launching intent to handleIntent, which
 * calls back onReq or onResp on this handler. onResp always finishes the activity afterwards.
 */
package com.dorrivio.android.airscale.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dorrivio.android.airscaleu.http.YHConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  private static final String TAG = "WxEntryActivity";
  private IWXAPI api = null;
  //实现IWXAPIEventHandler，可接收微信的请求和响应消息

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    api = WXAPIFactory.createWXAPI(this.getApplicationContext(), YHConstants.WECHAT_APP_ID);
    api.handleIntent(getIntent(),this);
  }

  @Override
  public void onReq(BaseReq req) {
    Log.e(TAG, " == " + req.toString());
  }

  @Override
  public void onResp(BaseResp resp) {
    Log.e(TAG, " == " + resp.toString());
    // Only a successful SendAuth response produces a broadcast; any other error code or response
    // type just closes the page.
    if (resp.errCode == BaseResp.ErrCode.ERR_OK && (resp instanceof SendAuth.Resp)) {
      SendAuth.Resp authResp = (SendAuth.Resp) resp;
      Intent intent = new Intent("ACTION_WECHAT_LOGIN");
      // Setting the package keeps the broadcast inside this app; receivers must register for
      // ACTION_WECHAT_LOGIN and read the "code" extra.
      intent.setPackage(getPackageName());
      Bundle bundle = new Bundle();
      bundle.putString("code", authResp.code);
      intent.putExtras(bundle);
      sendBroadcast(intent);
    }

    //退出当前页面
    finish();
  }
}
