/*
 * Signs a user in with an email and password or with a WeChat authorization code, then loads the
 * profile and opens the main screen. Both paths require the agreement checkbox to be selected.
 * That comes either from a saved preference or from confirming the agreement dialog, whose HTML is
 * fetched on demand. A successful login posts a login-log entry and requests the user info with
 * the returned token. A complete profile is saved locally and replaces this screen with
 * MainActivity; an incomplete one opens UserEditActivity. The WeChat code arrives as an
 * ACTION_WECHAT_LOGIN broadcast caught by the receiver registered in onCreate.
 */
package com.dorrivio.android.airscaleu.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.AgreementBean;
import com.dorrivio.android.airscaleu.bean.CommonResult;
import com.dorrivio.android.airscaleu.bean.LoginBean;
import com.dorrivio.android.airscaleu.bean.UserInfoBean;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.utils.AppManager;
import com.dorrivio.android.airscaleu.utils.DateUtils;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;
import com.dorrivio.android.airscaleu.utils.WxLoginUtil;
import com.dorrivio.android.airscaleu.vo.User;
import com.dorrivio.android.airscaleu.widget.AgreementDialog;
import com.dorrivio.android.airscaleu.widget.ResetPasDialog;
import com.dorrivio.android.airscaleu.widget.ThridLoginDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    /**
     * Built in onCreate right after setContentView. Every click handler and network callback
     * reaches the views through it.
     */
    private ViewHolder viewHolder;
    /**
     * Taken from the need_back extra. When true the back button is made visible; otherwise it
     * keeps the visibility set in the layout.
     */
    private boolean needBack;//退出是否带返回
    //邮箱 微信登录参数
    private String email;//用户邮箱
    /**
     * email and pas hold the launch extras only for prefilling the fields. toLogin reads fresh
     * local values from the edit texts.
     */
    private String pas;//密码
    /**
     * Credentials of the login attempt in progress. They are set before each request and read in
     * its success callback. For WeChat, the name becomes "_wx" plus the returned openid and the
     * password is a fixed "_wx" string.
     */
    private String userName;
    private String userPassword;//密码
    /**
     * Agreement HTML from the last successful fetch. showAgreementDialog does nothing while it is
     * null or empty.
     */
    private String html=null;

    public static void launch(Activity act) {
        launch(act, null, null);
    }

    public static void launch(Activity act, String email, String pas) {
        // Defaults needBack to false, so the back button stays as the layout sets it.
        launch(act, email, pas, false);
    }

    public static void launch(Activity act, String email, String pas, boolean needBack) {
        Intent intent = new Intent(act, LoginActivity.class);
        // A null argument adds no extra. getStringExtra then returns null in onCreate and the
        // matching field stays blank.
        if (null != email) {
            intent.putExtra("email", email);
        }

        if (null != pas) {
            intent.putExtra("pas", pas);
        }

        // need_back is always written, so onCreate never has to rely on its own default except
        // when started by other means.
        intent.putExtra("need_back", needBack);

        act.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The app locale is pushed into the resources before super.onCreate and setContentView.
        // The layout inflated below and later getString calls then resolve strings in that locale.
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = Tools.getAppLocale();
        resources.updateConfiguration(config, dm);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        viewHolder = new ViewHolder();
        // Once acceptance has been saved, the checkbox is shown selected and both it and the
        // privacy text are disabled. The box can then neither be cleared nor reopen the agreement.
        if(DataPreference.getInstance(getApplicationContext()).isAgreement()){
            viewHolder.iv_check_box.setSelected(true);
            viewHolder.iv_check_box.setEnabled(false);
            viewHolder.tv_privacy.setEnabled(false);
        }

        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        pas = intent.getStringExtra("pas");
        // Values starting with "_wx" match the prefix loginWithWeChat gives WeChat credentials, so
        // they are not shown as typed input. For example, a launch with email "_wxabc" leaves the
        // email field empty.
        if (!TextUtils.isEmpty(email) && !email.startsWith("_wx")) {
            viewHolder.email_edit_text.setText(email);
        }

        if (!TextUtils.isEmpty(pas) && !pas.startsWith("_wx")) {
            viewHolder.pas_edit_text.setText(pas);
        }

        needBack = intent.getBooleanExtra("need_back", false);
        if (needBack) {
            viewHolder.back_button.setVisibility(View.VISIBLE);
        }

        // Listens for the WeChat login result. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WECHAT_LOGIN);
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a closed screen no longer hears WeChat results.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Looks up the views and dispatches every click. It is constructed after setContentView
     * because the lookups need the inflated layout.
     */
    class ViewHolder implements View.OnClickListener {
        EditText email_edit_text;
        EditText pas_edit_text;
        ImageView iv_check_box;
        TextView tv_privacy;
        private View back_button;

        public ViewHolder() {
            email_edit_text = findViewById(R.id.email_edit_text);
            pas_edit_text = findViewById(R.id.pas_edit_text);
            iv_check_box = findViewById(R.id.iv_check_box);
            tv_privacy = findViewById(R.id.tv_privacy);
            back_button = findViewById(R.id.back_button);

            back_button.setOnClickListener(this);
            iv_check_box.setOnClickListener(this);
            tv_privacy.setOnClickListener(this);
            findViewById(R.id.login_button).setOnClickListener(this);
            findViewById(R.id.register_button).setOnClickListener(this);
            findViewById(R.id.visitor_button).setOnClickListener(this);
            findViewById(R.id.forget_pas_button).setOnClickListener(this);
            findViewById(R.id.other_login_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    onBackPressed();
                    break;
                case R.id.iv_check_box:
                case R.id.tv_privacy:
                    // Both views are disabled while the agreement loads so repeat taps cannot
                    // start more requests. After 2000 ms they are enabled again whether or not the
                    // request has finished.
                    iv_check_box.setEnabled(false);
                    tv_privacy.setEnabled(false);
                    loadAgreementData();
                    // holder is kept because inside the anonymous Runnable "this" would mean the
                    // Runnable, not the ViewHolder.
                    ViewHolder holder = this;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.iv_check_box.setEnabled(true);
                            holder.tv_privacy.setEnabled(true);
                        }
                    }, 2000);
                    break;
                case R.id.login_button:
                    toLogin();
                    break;
                case R.id.register_button:
                    toRegister();
                    break;
                case R.id.forget_pas_button:
                    ResetPasDialog resetPasDialog = new ResetPasDialog(self());
                    resetPasDialog.show();
                    break;
                case R.id.other_login_button:
                    // Same agreement check as toLogin. With the box unselected, only a toast
                    // appears and no dialog opens.
                    if(!viewHolder.iv_check_box.isSelected()){
                        Toast.makeText(getApplicationContext(), getString(R.string.check_agreement_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ThridLoginDialog thridLoginDialog = new ThridLoginDialog(self());
                    thridLoginDialog.setThirdLoginListener(new ThridLoginDialog.IThirdLoginListener() {
                        @Override
                        public void onWechatLogin() {
                            // This only starts the WeChat flow. The result returns later as an
                            // ACTION_WECHAT_LOGIN broadcast handled by broadcastReceiver, which
                            // calls loginWithWeChat.
                            WxLoginUtil.login(getApplicationContext());
                        }
                    });

                    thridLoginDialog.show();
                    break;
                case R.id.visitor_button:
                    visitAsGuest();
                    break;
            }
        }
    }

    private void loginWithWeChat(String code) {
        // Exchanges the WeChat code for a token. userName and userPassword are set before the
        // request, and userName is replaced by "_wx" plus the openid on success.
        // getUserInfoFromServer therefore receives those generated values as the account
        // credentials.
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("appid", "YOUR_WECHAT_APP_ID");
        userName = "_wx";
        userPassword = "_wx000000";

        HttpManager.loginWithWeChat(params, new HttpCallback<LoginBean>(self()) {
            @Override
            public void onSuccess(LoginBean result) {
                // Codes are handled as in the email path. 0 continues; 1 and 2 show their own
                // alerts; anything else shows the wrong-password alert.
                switch (result.rep.code) {
                    case 0:
                        userName = "_wx" + result.rep.data.openid;
                        String token = result.rep.data.token;
                        //上报本次登录日志
                        reportUserLoginLog(token);
                        getUserInfoFromServer(userName, userPassword, token);
                        break;
                    case 1:
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_email_not_validation), false, null);
                        break;
                    case 2:
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_email_not_exist), false, null);
                        break;
                    default:
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_wrong_password), false, null);
                        break;
                }

            }

            @Override
            public void onFail(String err) {
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void toLogin() {
        // Checked first, so with the box unselected even empty fields produce only the agreement
        // toast.
        if(!viewHolder.iv_check_box.isSelected()){
            Toast.makeText(getApplicationContext(), getString(R.string.check_agreement_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        String email = viewHolder.email_edit_text.getText().toString().trim();
        String pas = viewHolder.pas_edit_text.getText().toString().trim();

        // checkEdit has already shown its own alert, so returning needs no further message.
        if (!checkEdit(email, pas)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", pas);
        // Copied before the request so the success callback can pass these exact trimmed values to
        // getUserInfoFromServer.
        userName = email;
        userPassword = pas;

        HttpManager.loginWithEmailAndPassword(params, new HttpCallback<LoginBean>(self()) {

            @Override
            public void onSuccess(LoginBean result) {
                // For example, code 3 is not listed and falls to the wrong-password alert.
                switch (result.rep.code) {
                    case 0:
                        String token = result.rep.data.token;
                        //上报本次登录日志
                        reportUserLoginLog(token);
                        getUserInfoFromServer(userName, userPassword, token);

                        break;
                    case 1:
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_email_not_validation), false, null);
                        break;
                    case 2:
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_email_not_exist), false, null);
                        break;
                    default:
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_wrong_password), false, null);
                        break;
                }
            }

            @Override
            public void onFail(String err) {
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 上报登录日志
     *
     * @param token
     */
    private void reportUserLoginLog(String token) {
        // Runs alongside the user-info request, not before it. Both of its callbacks are empty, so
        // a failed log has no effect on the login.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("client", "Android");
        map.put("app", "AirScale");
        HttpManager.setLoginLog(map, new HttpCallback<CommonResult>(getApplicationContext()) {
            @Override
            public void onSuccess(CommonResult result) {
            }

            @Override
            public void onFail(String err) {
            }
        });
    }

    /**
     * 获取服务器上用户资料
     *
     * @param email
     * @param pas
     * @param token
     */
    private void getUserInfoFromServer(String email, String pas, String token) {
        // email and pas are whatever the caller stored in userName and userPassword. For WeChat
        // those are the "_wx" values.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        HttpManager.getUserInfo(map, new HttpCallback<UserInfoBean>(self()) {
            @Override
            public void onSuccess(UserInfoBean result) {
                int code = result.rep.code;
                UserInfoBean.Data data = result.rep.data;

                if (0 == code) {
                    //不合规的数据补充
                    if (null == data.name || data.name.length() <= 0 || data.goalWeight <= 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.improve_user_info_tip), Toast.LENGTH_SHORT).show();

                        // A temporary user with the account just logged in, gender 1 and zero
                        // height and goal weight goes to UserEditActivity along with the token and
                        // credentials. saveLoginInfo has not run on this path, so nothing has been
                        // stored locally yet.
                        User user = new User(0, email, null, data.name, 1, null, 0, 0);
                        UserUtils.getInstance().setTempUser(user);
                        UserEditActivity.launch(self(), token, email, pas);
                    } else {
                        // Must run first because it sets the email in UserUtils, which the new
                        // User and the database lookup below both read.
                        saveLoginInfo(email, token);
                        // The birthday string is parsed with the pattern yyyy-MM-dd.
                        User user = new User(0, UserUtils.getInstance().getEmail(), null, data.name, data.gender, DateUtils.getDateFromString(data.birthday, "yyyy-MM-dd"), data.height, data.goalWeight);
                        UserUtils.getInstance().addUser(LoginActivity.this, user);
                        //设置当前的默认用户
                        DataPreference.getInstance(getApplicationContext()).saveUserPas(email, pas);
                        // The user is read back from the database by email rather than reusing the
                        // object just built, so the current user is whatever the database holds
                        // for that email.
                        User newUser = new DatabaseOperator(LoginActivity.this).getUserByEmail(UserUtils.getInstance().getEmail());
                        UserUtils.getInstance().setUser(newUser);
                        // Any existing MainActivity is finished before a new one starts, so only
                        // one copy remains.
                        AppManager.getInstance().finishActivityByClass(MainActivity.class);
                        MainActivity.launch(self());
                        finish();
                    }
                } else if (1 == code) {//token无效
                    // Only an alert is shown and the screen stays open. Codes other than 0 and 1
                    // do nothing; onFail shows its error as a toast.
                    WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.invalid_token), false, null);
                }
            }

            @Override
            public void onFail(String err) {
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 检测准备数据
     * @param email 用户邮箱
     * @param pas 用户密码
     * @return true 有效 false 无效
     */
    private boolean checkEdit(String email, String pas) {
        // The order of checks decides which alert appears: empty email, then empty password, then
        // email format. With both fields empty, only the username alert shows.
        if (email.equals("")) {// 用户名为空
            WarnUtils.AlertDialog(this, getString(R.string.act_log_val_username_null), false, null);
        } else if (pas.equals("")) {// 密码未空
            WarnUtils.AlertDialog(this, getString(R.string.act_log_val_password_null), false, null);
        } else if (!Tools.isEmail(email)) {// 格式有误
            WarnUtils.AlertDialog(this, getString(R.string.act_log_val_username_format), false, null);
        } else {
            return true;
        }

        return false;
    }

    /**
     * 本地保存登录信息
     *
     * @param user
     * @param token
     */
    private void saveLoginInfo(String user, String token) {
        // Writes the account and token both to persistent preferences and to the in-memory
        // UserUtils, which the caller reads right after.
        DataPreference.getInstance(self()).saveUserAccount(user);
        DataPreference.getInstance(self()).saveUserToken(token);
        UserUtils.getInstance().setEmail(user);
        UserUtils.getInstance().setToken(token);
    }

    /**
     * 跳转注册界面
     */
    private void toRegister() {
        RegisterActivity.launch(self());
    }

    /**
     * visitor模式体验
     */
    private void visitAsGuest() {
        VisitorActivity.launch(self());
    }

    public static final String ACTION_WECHAT_LOGIN = "ACTION_WECHAT_LOGIN";
    /**
     * Acts only on ACTION_WECHAT_LOGIN with a non-empty "code" extra. A missing extras bundle or
     * an empty code is ignored without any message.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_WECHAT_LOGIN.equals(action)) {
                Bundle extras = intent.getExtras();
                if (null != extras) {
                    String code = extras.getString("code", null);
                    if (!TextUtils.isEmpty(code)) {
                        loginWithWeChat(code);
                    }
                }
            }
        }
    };
    //加载用户协议
    private void loadAgreementData(){
        Map<String, String> params = new HashMap<>();
        // Asks for the agreement in the language from Setting.LANGUAGE. On success the HTML is
        // stored and the dialog opens at once; on failure the error text is shown as a toast.
        params.put("language", Tools.getReqLanguage(Setting.LANGUAGE));
        HttpManager.getAgreement(params, new HttpCallback<AgreementBean>(self()) {
            @Override
            public void onSuccess(AgreementBean result) {
                html = result.rep.data;
                showAgreementDialog();
            }

            @Override
            public void onFail(String err) {
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }
    //显示用户协议
    private void showAgreementDialog(){
        // An empty response opens no dialog and leaves the checkbox state unchanged.
        if(TextUtils.isEmpty(html)){
            return;
        }
        AgreementDialog agreementDialog = new AgreementDialog(self());
        agreementDialog.setHTMLData(html);
        agreementDialog.setOnCancelListener(() -> {
            // Cancelling clears the box, so login is blocked again. Confirming saves acceptance,
            // so the next onCreate locks the box as selected.
            viewHolder.iv_check_box.setSelected(false);
        });

        agreementDialog.setOnConfirmListener(() -> {
            //保存本地
            DataPreference.getInstance(getApplicationContext()).saveAgreement(true);
            viewHolder.iv_check_box.setSelected(true);
        });

        agreementDialog.show();
    }
}
