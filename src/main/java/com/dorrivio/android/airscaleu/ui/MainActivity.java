/*
 * Drives the main weighing screen: it connects a Bluetooth scale helper to a set of text views,
 * turns each reading into a body-composition record, stores that record locally and uploads it,
 * and keeps the view in step with unit, avatar and profile broadcasts. onCreate builds the views,
 * registers the device callback and the receiver, then settles the location permission before
 * starting the scale helper and loading the user. Scale events then arrive through deviceCallback,
 * which updates the shared mWeightRecord and the ViewHolder views. With a login token the screen
 * also checks the token, fetches the avatar URL, pulls cloud records since the last sync and then
 * pushes local unsynced ones. A 20-second handler timeout guards each weighing, and the
 * inWeightFragment flag makes weighing events reset the display instead of showing new data while
 * the weighing view is hidden.
 */
package com.dorrivio.android.airscaleu.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.CommonResult;
import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.bean.ScaleData;
import com.dorrivio.android.airscaleu.bean.UserAvatarBean;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.service.YHBluetoothUtil;
import com.dorrivio.android.airscaleu.ui.fragment.MenuFragment;
import com.dorrivio.android.airscaleu.ui.fragment.UserManageFragment;
import com.dorrivio.android.airscaleu.utils.AppManager;
import com.dorrivio.android.airscaleu.utils.DateUtils;
import com.dorrivio.android.airscaleu.utils.FormulaConverter;
import com.dorrivio.android.airscaleu.utils.LogUtils;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;
import com.dorrivio.android.airscaleu.vo.ScaleRecordVo;
import com.dorrivio.android.airscaleu.vo.User;
import com.dorrivio.android.airscaleu.widget.BallLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for the weighing screen. The fields below are shared by the scale callback, the
 * broadcast receiver, the lifecycle methods and the ViewHolder click handler.
 */
public class MainActivity extends BaseActivity {
    /**
     * Broadcast actions this screen listens for, registered in onCreate. Other screens can send
     * them to make this one refresh the unit labels, the menu avatar, or the name and goal weight.
     */
    public static final String ACTION_UPDATE_AVATAR    = "ACTION_UPDATE_AVATAR";
    public static final String ACTION_UPDATE_UNIT      = "ACTION_UPDATE_UNIT";
    public static final String ACTION_UPDATE_USER_INFO = "ACTION_UPDATE_USER_INFO";

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. It only has to
     * differ from other request codes this activity handles, such as the one checked in
     * onActivityResult.
     */
    private final int            REQUEST_PERMISSION_CODE = 0x0004;
    /**
     * Created in onCreate after setContentView, because its constructor looks up views. Every UI
     * method dereferences it, so none of them may run before onCreate.
     */
    private       ViewHolder     viewHolder;
    /**
     * Created in onCreate; it schedules and cancels weightTimeOut.
     */
    private       Handler        mHandler                = null;
    /**
     * The record currently shown: either the last stored record for the user or the one just built
     * from a weighing. Unit switches and the metric tips read it, and it stays null until one of
     * those paths sets it.
     */
    private       Record         mWeightRecord;
    /**
     * Created and given deviceCallback in onCreate, but start is only called once the permission
     * step finishes. It is shut down in onDestroy.
     */
    private       YHBluetoothUtil bluetoothUtil;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it reacts only while this activity
     * exists. It dispatches on the action string and ignores any other action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_UPDATE_UNIT.equals(action)) {
                updateUnit();
            } else if (ACTION_UPDATE_AVATAR.equals(action)) {
                if (viewHolder.mMenuFragment != null){
                    viewHolder.mMenuFragment.updateData();
                }
            } else if (ACTION_UPDATE_USER_INFO.equals(action)) {
                updateUserInfo();
            }
        }
    };

    /**
     * Posted for 20 seconds when a weighing starts and removed by every later weighing event, so
     * it fires only if the scale goes silent mid-weighing. It then hides the spinner, puts the
     * last stored record back and returns to the waiting tip.
     */
    Runnable weightTimeOut = () -> {
        Toast.makeText(MainActivity.this.getApplicationContext(),
                getString(R.string.ble_weight_timeout),
                Toast.LENGTH_SHORT).show();
        viewHolder.ball_loading_view.setVisibility(View.GONE);
        restoreLastRecord();
        viewHolder.tv_tip.setText(R.string.ble_wait_weight);
    };


    /**
     * Receives scale events from bluetoothUtil. Weighing events call interrupt first and are
     * dropped when the weighing view is not in front. Connection-state events skip that check and
     * always update the tip. Each event that ends or aborts a weighing removes weightTimeOut, so
     * the timeout toast cannot fire afterwards.
     */
    YHBluetoothUtil.OnDeviceCallback deviceCallback = new YHBluetoothUtil.OnDeviceCallback() {

        /**
         * 是否终止接受蓝牙数据
         */
        public boolean interrupt(){
            Log.e("interrupt", " == " + inWeightFragment);
            // When the weighing view is hidden, the display is also reset to the last stored
            // record and the waiting tip, so a weighing begun before the user left does not leave
            // the spinner running.
            if (!inWeightFragment) {
                resetUserWeight();
                return true;
            }
            return false;
        }

        @Override
        public void onNormalWeight(ScaleData data) {
            if (interrupt()) return;

            // Readings with no data, or with a weight of zero or less, are ignored and leave the
            // timeout running, so a later event or the timeout still ends the weighing.
            if(data == null || data.getWeight()<=0){
                return;
            }

            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);
            viewHolder.tv_tip.setText(R.string.RootViewController_Measuring_Fat);
            // Fat is computed here only as a check. A negative value is treated as an error: the
            // fields are zeroed and the word Error replaces the weight. The record itself is built
            // again in updateAfterWeight. With no user, getFatInfo returns 0 and the reading is
            // accepted.
            float fat = getFatInfo(data.getWeight(), data.getResistance());
            if (fat < 0) {
                resetRecordUI();
                showErrorInUI(R.string.fat_error_tip_text, "Error");
            } else {
                updateAfterWeight(data);
            }
        }

        @Override
        public void onLowBattery() {
            if (interrupt()) return;

            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);
            showErrorInUI(R.string.RootViewController_Error_Low_Power, "Low");
        }

        @Override
        public void onWeightOverload() {
            if (interrupt()) return;

            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);

            // The overload tip names the unit currently chosen, while the weight field shows the
            // generic error word.
            if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) {
                showErrorInUI(R.string.RootViewController_Error_Over_Weight_kg, getString(R.string.RootViewController_Error));
            } else {
                showErrorInUI(R.string.RootViewController_Error_Over_Weight_lb, getString(R.string.RootViewController_Error));
            }
        }

        @Override
        public void onWeightNegative() {
            if (interrupt()) return;

            // A negative reading ends the weighing quietly: the last stored record comes back,
            // with no error message.
            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);
            restoreLastRecord();
        }

        @Override
        public void onImpedanceError() {
            if (interrupt()) return;

            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);
            showErrorInUI(R.string.RootViewController_FatScale_Hint, getString(R.string.RootViewController_Error));
        }

        @Override
        public void onStartWeight() {

            if (interrupt()) return;

            mHandler.removeCallbacks(weightTimeOut);
            // Any earlier timeout is removed first, so repeated start events restart the 20 000 ms
            // window instead of stacking several timeouts.
            mHandler.postDelayed(weightTimeOut, 20000);

            // The body fields are zeroed while weighing. Passing null as error text leaves the
            // weight field alone, so only the tip changes.
            resetRecordUI();
            viewHolder.ball_loading_view.setVisibility(View.VISIBLE);
            showErrorInUI(R.string.RootViewController_FatScale_weighing, null);
        }

        @Override
        public void onUnknownError() {

            if (interrupt()) return;

            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);
            restoreLastRecord();
        }

        @Override
        public void onConnected() {
            // Connection-state events do not call interrupt, so the tip changes even while a menu
            // page covers the weighing view.
            viewHolder.tv_tip.setText(R.string.RootViewController_Have_Connected);
        }

        @Override
        public void onDisconnected() {
            // Losing the link mid-weighing drops the timeout and the spinner, shows the last
            // stored record again, and then waits for a new connection.
            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);
            restoreLastRecord();
            viewHolder.tv_tip.setText(R.string.RootViewController_Wait_Connect);
        }

        @Override
        public void onConnecting() {
            viewHolder.tv_tip.setText(R.string.RootViewController_Wait_Connect);
        }

        @Override
        public void onPowerOff() {
            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);
            restoreLastRecord();
            viewHolder.tv_tip.setText(R.string.RootViewController_Wait_Connect);
        }

        @Override
        public void onUnStable() {
            // An unstable reading is handled like an aborted weighing: the stored record comes
            // back, and only the tip names the problem.
            mHandler.removeCallbacks(weightTimeOut);
            viewHolder.ball_loading_view.setVisibility(View.GONE);
            restoreLastRecord();
            viewHolder.tv_tip.setText(R.string.RootViewController_Error_UnStable);
        }
    };

    /**
     * Starts this screen with a plain intent that carries no extras. Everything shown is read from
     * UserUtils and the database.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * Order matters here. The layout must exist before ViewHolder looks up views, and the handler
     * and callback must be in place before any scale event or permission result can reach them.
     * The receiver is registered before the permission check, so broadcasts are handled even while
     * the permission dialog is open.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewHolder = new ViewHolder();
        mHandler = new Handler();
        bluetoothUtil = new YHBluetoothUtil(this);
        bluetoothUtil.registerDeviceCallback(deviceCallback);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_UNIT);
        filter.addAction(ACTION_UPDATE_AVATAR);
        filter.addAction(ACTION_UPDATE_USER_INFO);
        registerReceiver(receiver, filter);
        checkRequiredPermission();
    }

    private void checkRequiredPermission(){
        // Runtime permission checks exist only from Android 6.0 (API 23). Below that, or when fine
        // location is already granted, the work starts at once; otherwise it starts from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
            } else {
                initBusinessAfterPermission();
            }
        } else {
            initBusinessAfterPermission();
        }
    }

    /**
     * Called on ACTION_UPDATE_USER_INFO. It rereads the user, so a profile edit made elsewhere
     * shows here without waiting for a new weighing, and it does nothing when no user is set. The
     * goal weight is treated as kilograms and converted only for display: in pound mode 70.0 goes
     * through kg2lb before being formatted to one decimal.
     */
    private void updateUserInfo(){
        User user = UserUtils.getInstance().getUser();
        if (user == null) return;
        float goalWeight = user.goalWeight;
        if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) {
            viewHolder.tv_target_weight.setText(String.format("%.1f", goalWeight));
        } else {
            viewHolder.tv_target_weight.setText(String.format("%.1f", FormulaConverter.kg2lb(goalWeight)));
        }
        // A negative goal weight means none is set, so the field is cleared.
        if (goalWeight < 0) {
            viewHolder.tv_target_weight.setText("");
        }

        if (viewHolder.mMenuFragment != null) {
            viewHolder.mMenuFragment.updateData();
        }

        viewHolder.tv_user_name.setText(user.name);
    }

    /**
     * Refreshes the unit labels first, which needs no data, then redraws the goal, bone and weight
     * values from mWeightRecord in the new unit. Without a shown record or a user it stops after
     * the labels, so the numbers keep their old text. Fat, muscle, water and BMI are not redrawn
     * because their text does not depend on the unit.
     */
    private void updateUnit(){
        viewHolder.tv_weight_unit_value.setText(Setting.WEIGHT_UNIT_STRING);
        viewHolder.tv_bone_weight_value.setText(Setting.WEIGHT_UNIT_STRING);

        if(mWeightRecord == null) return;
        User user = UserUtils.getInstance().getUser();
        if (user == null) return;
        float weight = mWeightRecord.weight;
        float goalWeight = user.goalWeight;
        float bone = mWeightRecord.bone;

        if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) {
            viewHolder.tv_target_weight.setText(String.format("%.1f", goalWeight));
            viewHolder.tv_bone_weight.setText(String.format("%.1f", bone));
            viewHolder.tv_weight_value.setText(String.format("%.1f", weight));
        } else {
            viewHolder.tv_target_weight.setText(String.format("%.1f", FormulaConverter.kg2lb(goalWeight)));
            viewHolder.tv_bone_weight.setText(String.format("%.1f",  FormulaConverter.kg2lb(bone)));
            viewHolder.tv_weight_value.setText(String.format("%.1f",  FormulaConverter.kg2lb(weight)));
        }
        if (goalWeight < 0) {
            viewHolder.tv_target_weight.setText("");
        }
    }

    /**
     * Runs once the permission step is done, whether the permission was granted or not. It starts
     * the scale helper, fills in the user's name and goal weight, and then splits on the token. A
     * user with a token gets the avatar, the token check, the last record and a cloud sync. A user
     * without one gets a screen with both menus disabled and only a back button.
     */
    private void initBusinessAfterPermission() {
        bluetoothUtil.start();
        User user = UserUtils.getInstance().getUser();
        if (user != null) {
            viewHolder.tv_user_name.setText(user.name);
            if (user.goalWeight < 0) {
                viewHolder.tv_target_weight.setText("");
            } else {
                viewHolder.tv_target_weight.setText(String.format("%.1f", user.goalWeight));
            }

            if (!TextUtils.isEmpty(UserUtils.getInstance().getToken())) {
                getUserAvatar();
                checkToken();
                // restoreLastRecord runs before the sync so the local record shows at once.
                // syncWeightRecord calls it again if the cloud returns records.
                restoreLastRecord();
                syncWeightRecord(user.email);
            } else {
                viewHolder.menu_button.setVisibility(View.GONE);
                viewHolder.user_manage_button.setVisibility(View.GONE);
                viewHolder.back_button.setVisibility(View.VISIBLE);
                viewHolder.mSlidingMenu.setSlidingEnabled(false);
            }
        }
        // These run with or without a user, so the unit labels and the hidden spinner are set even
        // when nobody is loaded.
        viewHolder.tv_weight_unit_value.setText(Setting.WEIGHT_UNIT_STRING);
        viewHolder.tv_bone_weight_value.setText(Setting.WEIGHT_UNIT_STRING);
        viewHolder.ball_loading_view.setVisibility(View.GONE);
    }

    /**
     * Asks the server for the avatar URL using the saved token. Only a reply with code 0 and data
     * stores the URL on the in-memory user and refreshes the menu; any other reply or a failure
     * leaves the avatar as it was.
     */
    private void getUserAvatar() {
        String token = UserUtils.getInstance().getToken();
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("token", token);

        HttpCallback<UserAvatarBean> cb = new HttpCallback<UserAvatarBean>(getApplicationContext()) {
            @Override
            public void onSuccess(UserAvatarBean bean) {
                if (bean.rep.code == 0 && bean.rep.data != null) {
                    String url = bean.rep.data.url;
                    User user = UserUtils.getInstance().getUser();
                    if (user != null) {
                        user.avatar = url;
                    }
                    updateUserAvatar();
                }
            }

            @Override
            public void onFail(String message) {
            }
        };

        HttpManager.getAvatarImageUrl(reqParams, cb);
    }

    /**
     * Validates the saved token with the server. Any non-zero reply code shows a warning whose
     * callback logs the user out: it clears the user, token and email in UserUtils and the stored
     * account and token, closes the other activities, passes the old email to the login screen and
     * finishes this one. A network failure is ignored, so the session stays as it is.
     */
    private void checkToken() {
        String token = UserUtils.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }

        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("token", token);

        HttpManager.checkToken(reqParams, new HttpCallback<CommonResult>(getApplicationContext()) {
            @Override
            public void onSuccess(CommonResult commonResult) {
                if (commonResult.rep.code != 0) {
                    WarnUtils.AlertDialog(self(), getString(R.string.invalid_token), false, () -> {
                        // The email is read before it is cleared, so it can still be handed to the
                        // login screen.
                        String email = UserUtils.getInstance().getEmail();
                        UserUtils.getInstance().setUser(null);
                        UserUtils.getInstance().setToken(null);
                        UserUtils.getInstance().setEmail(null);

                        DataPreference.getInstance(getApplicationContext()).saveUserAccount("");
                        DataPreference.getInstance(getApplicationContext()).saveUserToken("");
                        // Every activity except this one is closed; this one is finished after the
                        // login screen is launched.
                        AppManager.getInstance().removeAllExpectOne(self());
                        LoginActivity.launch(self(), email, null);
                        finish();
                    });
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }


    /**
     * Downloads records stored on the server since the sync time saved for this email, inserts
     * each into the local database, and then uploads local records not yet sent. The upload runs
     * only after a successful download, so a failed call or a non-zero reply leaves unsynced
     * records for a later start. Here the token comes from DataPreference, while the other calls
     * take it from UserUtils.
     */
    private void syncWeightRecord(String userEmail) {
        String userToken = DataPreference.getInstance(getApplicationContext()).getUserToken();
        if (TextUtils.isEmpty(userToken)) return;
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("token", userToken);
        String since = DataPreference.getInstance(getApplicationContext()).getSyncTimeByEmail(userEmail);
        reqParams.put("since", since);

        HttpCallback<ScaleRecordVo> cb = new HttpCallback<ScaleRecordVo>(getApplicationContext()) {
            @Override
            public void onSuccess(ScaleRecordVo scaleRecordVo) {
                int code = scaleRecordVo.rep.code;
                // A reply without data gives a null list, which skips both the import and the
                // upload.
                List<ScaleRecordVo.CloudRecord> cloudRecords =(scaleRecordVo.rep.data==null)?null: scaleRecordVo.rep.data.records;

                if (code == 0 && cloudRecords != null) {
                    DatabaseOperator mOperator = new DatabaseOperator(self());
                    Date date;
                    float weight;
                    float fat;
                    float water;
                    float muscle;
                    float bone;
                    float bmi;
                    float bmr;
                    for (ScaleRecordVo.CloudRecord record : cloudRecords) {
                        // The server sends each metric in tenths, so each one is scaled by 0.1: a
                        // weight of 685 becomes 68.5, and a bmr of 15200 becomes 1520.0.
                        weight = record.weight * 0.1f;
                        fat = record.fat * 0.1f;
                        water = record.water * 0.1f;
                        muscle = record.muscle * 0.1f;
                        bone = record.bone * 0.1f;
                        bmi = record.bmi * 0.1f;
                        bmr = record.bmr * 0.1f;

                        date = DateUtils.getDateFromString(record.time, "yyyy-MM-dd HH:mm:ss");
                        // Each imported record is tied to the current user's id, and the other
                        // fixed arguments are passed as they stand. This assumes a user is still
                        // set when the reply arrives, because getUser is dereferenced directly.
                        Record r = new Record(0,
                                UserUtils.getInstance().getUser().getId(),
                                date,
                                weight,
                                fat,
                                water,
                                muscle,
                                bone,
                                bmi,
                                bmr,
                                1,
                                record.lng,
                                record.lat,
                                0,
                                record.ip,
                                0,
                                0);

                        mOperator.addRecord(r);
                    }

                    // The display is reloaded only when something was downloaded, since an empty
                    // list cannot change the last record.
                    if (cloudRecords.size() > 0) {
                        restoreLastRecord();
                    }

                    // The sync time is set to now after the download, so the next sync asks only
                    // for records newer than this moment.
                    DataPreference.getInstance(self()).saveSyncTime(
                            UserUtils.getInstance().getEmail(),
                            DateUtils.nowDate());
                    sendUnSyncedRecordToServer();
                }
            }

            @Override
            public void onFail(String message) {
            }
        };

        HttpManager.getScaleRecords(reqParams, cb);
    }

    /**
     * Collects the user's local records that are not yet marked as synced and hands them to the
     * batch upload. Nothing is sent without a user.
     */
    private void sendUnSyncedRecordToServer() {
        User user = UserUtils.getInstance().getUser();
        if (user == null) return;
        DatabaseOperator mOperator = new DatabaseOperator(self());
        ArrayList<Record> records = mOperator.getUnsyncedRecordOfUser(user.getId());
        pushScaleRecordsToCloud(records);
    }

    /**
     * Uploads a batch in one request, with each record converted by recordToHashMap. Only code 0
     * marks every record in the batch as synced, saves them and advances the sync time. Code 1 is
     * only logged, and other codes or a failure leave the records unsynced so they are sent again
     * on a later sync. A null or empty list returns before any request.
     */
    private void pushScaleRecordsToCloud(final ArrayList<Record> records) {
        if (records == null || records.isEmpty()) return;

        String userToken = UserUtils.getInstance().getToken();
        if (TextUtils.isEmpty(userToken)) return;

        List<Map<String, Object>> mapRecords = new ArrayList<>();
        for (Record record : records) {
            mapRecords.add(record.recordToHashMap());
        }

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("token", userToken);
        requestMap.put("records", mapRecords);

        HttpCallback<CommonResult> cb = new HttpCallback<CommonResult>(getApplicationContext()) {
            @Override
            public void onSuccess(CommonResult commonResult) {
                int code = commonResult.rep.code;
                if (code == 0) {
                    DatabaseOperator mOperator = new DatabaseOperator(self());
                    // The same Record objects that were passed in are flagged and written back, so
                    // the local rows and the list agree.
                    for (Record rd : records) {
                        rd.setIsSync(1);
                    }

                    mOperator.updateRecords(records);
                    DataPreference.getInstance(self()).saveSyncTime(
                            UserUtils.getInstance().getEmail(),
                            DateUtils.nowDate());
                } else if (code == 1) {
                    LogUtils.i("MainActivity", "pushScaleRecordsToCloud:  invalid token for push scale records to server.");
                }
            }

            @Override
            public void onFail(String message) {
            }
        };
        HttpManager.setScaleRecords(requestMap, cb);
    }

    /**
     * Reloads the newest stored record for the current user into mWeightRecord and redraws weight,
     * bone, goal and the detail fields from it. Without a user, or with user id 0, the lookup is
     * skipped and mWeightRecord keeps what it held, which may be a record from a weighing. With no
     * record at all, weight and bone show 0.0 in either unit and the weight color stays unchanged.
     */
    private void restoreLastRecord() {
        DatabaseOperator dbOperator = new DatabaseOperator(self());
        float weight = 0;
        float bone = 0;
        float targetWeight= 0;

        User user = UserUtils.getInstance().getUser();
        if(user != null && user.getId() != 0) {
            mWeightRecord = dbOperator.getLastRecord(user.getId());
        }

        if (mWeightRecord != null) {
            weight = mWeightRecord.weight;
            bone = mWeightRecord.bone;
            changeWeightColor(mWeightRecord.bmi);
        }

        if(user != null){
            targetWeight = user.getGoalWeight();
        }

        // Stored values are treated as kilograms, and pound mode converts each one for display: a
        // goal of 70 passes through kg2lb before it is shown with one decimal.
        if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) { //KG
            viewHolder.tv_target_weight.setText(String.format("%.1f", targetWeight));
            viewHolder.tv_bone_weight.setText(String.format("%.1f", bone));
            viewHolder.tv_weight_value.setText(String.format("%.1f", weight));
        } else {
            viewHolder.tv_target_weight.setText(String.format("%.1f", FormulaConverter.kg2lb(targetWeight)));
            viewHolder.tv_bone_weight.setText(String.format("%.1f", FormulaConverter.kg2lb(bone)));
            viewHolder.tv_weight_value.setText(String.format("%.1f", FormulaConverter.kg2lb(weight)));
        }

        if (targetWeight < 0) {
            viewHolder.tv_target_weight.setText("");
        }
        // updateWeightInfo ignores a null record, so with no stored record the fat, muscle, water,
        // BMI and metabolism fields keep their previous text.
        updateWeightInfo(mWeightRecord);
    }

    /**
     * Uploads a single record right after a weighing, together with the token and fixed app,
     * language and client fields. On code 0 the record is flagged as synced and updated in the
     * database. Otherwise it stays unsynced and is picked up by the batch upload after the next
     * successful cloud sync.
     */
    private void pushScaleRecordToCloud(final Record record) {
        if (record == null) return;

        String userToken = UserUtils.getInstance().getToken();
        if (TextUtils.isEmpty(userToken)) return;

        Map<String, Object> mapRecord = record.recordToHashMap();

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("token", userToken);
        requestMap.put("record", mapRecord);
        requestMap.put("app", "AirScaleU");
        requestMap.put("language", Tools.getReqLanguage(Tools.getAppLocale().toString()));
        requestMap.put("client", "Android");


        HttpCallback<CommonResult> cb = new HttpCallback<CommonResult>(getApplicationContext()) {
            @Override
            public void onSuccess(CommonResult commonResult) {
                int code = commonResult.rep.code;
                if (code == 0) {
                    record.setIsSync(1);
                    DatabaseOperator mOperator = new DatabaseOperator(self());
                    mOperator.updateRecord(record);
                }
            }

            @Override
            public void onFail(String message) {

            }
        };

        HttpManager.setScaleRecord(requestMap, cb);
    }

    /**
     * Zeroes every measurement field while a weighing is in progress or after a fat error.
     * mWeightRecord is left alone, so the metric tips still describe the previous record until a
     * new one is made.
     */
    private void resetRecordUI() {
        viewHolder.tv_weight_value.setText("0.0");
        viewHolder.tv_fat_value.setText("0.0");
        viewHolder.tv_musle_value.setText("0.0");
        viewHolder.tv_water_value.setText("0.0");
        viewHolder.tv_bone_weight.setText("0.0");
        viewHolder.tv_bmi_value.setText("0.0");
        viewHolder.tv_metabolism_value.setText("0");
    }


    /**
     * Colors the weight by BMI band: 28 and above red, 24 to below 28 orange, 18.5 to below 24
     * green, and anything lower purple. For example, 22.9 fails the first two checks and turns
     * green. The lower bands read mWeightRecord, so this must be called only while mWeightRecord
     * is set, as both callers ensure.
     */
    private void changeWeightColor(float bmi) {
        if (bmi >= 28) {
            viewHolder.tv_weight_value.setTextColor(getResources().getColor(R.color.color_red));
        } else if (bmi >= 24 && mWeightRecord.bmi < 28) {
            viewHolder.tv_weight_value.setTextColor(getResources().getColor(R.color.color_orange));
        } else if (bmi >= 18.5 && mWeightRecord.bmi < 24) {
            viewHolder.tv_weight_value.setTextColor(getResources().getColor(R.color.color_green));
        } else {
            viewHolder.tv_weight_value.setTextColor(getResources().getColor(R.color.color_purple));
        }
    }

    /**
     * Turns an accepted reading into the shown and saved result. The final weight is written at
     * once and then animated up to, and the reading is checked against the 150 limit before a
     * record is built from the user's profile and the resistance.
     */
    private void updateAfterWeight(ScaleData data) {
        if (data == null) return;

        float weight = data.getWeight();
        int resistance = data.getResistance();
        // Holds the weight in the display unit. The animation needs the converted value so that
        // its frames match the text set just before.
        float animWeight = weight;

        if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) { //如果还是公斤
            viewHolder.tv_weight_value.setText(String.format("%.1f", weight));
        } else { //lb
            animWeight = FormulaConverter.kg2lb(weight);
            viewHolder.tv_weight_value.setText(String.format("%.1f", animWeight));
        }

        runWeightAnimation(animWeight);

        // A weight above 150 (in kg, since ScaleData weight is compared before conversion) shows
        // the overload error instead of building a record; mWeightRecord then keeps its earlier
        // value, which is not saved again below. The animation just started is cancelled so its
        // frames do not overwrite the error text.
        if (weight > 150) {//设置最大体重
            valueAnimator.cancel();
            if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) {
                showErrorInUI(R.string.RootViewController_Error_Over_Weight_kg, getString(R.string.RootViewController_Error));
            } else {
                showErrorInUI(R.string.RootViewController_Error_Over_Weight_lb, getString(R.string.RootViewController_Error));
            }
        } else if(weight <= 0){
            // onNormalWeight already drops readings of zero or less, so this branch only ends with
            // the finished tip.
            viewHolder.tv_tip.setText(R.string.RootViewController_Finished);
        } else {
            // createRecord returns null only when no user is set. In that case the reading is
            // shown but no record is made.
            mWeightRecord = createRecord(weight, resistance);
            if (mWeightRecord != null) {
                changeWeightColor(mWeightRecord.bmi);
                updateWeightInfo(mWeightRecord);
                initPromptTextWithFatAfterWeigh(mWeightRecord.fat);
            } else {
                viewHolder.tv_tip.setText(R.string.RootViewController_Finished);
            }
        }

        // Saving and upload run only for a weighing in range with a user present, i.e. for the
        // record just built above; the overload and zero-weight branches save nothing.
        if (weight > 0 && weight <= 150 && UserUtils.getInstance().getUser() != null) {
            new DatabaseOperator(self()).addRecord(mWeightRecord);
            pushScaleRecordToCloud(mWeightRecord);
        }
    }

    /**
     * Kept so that a new weighing can end the previous animation and the overload branch can
     * cancel the current one.
     */
    private ValueAnimator valueAnimator;
    /**
     * The value last written to the text, shared with the update listener to measure the step
     * since the previous redraw.
     */
    private float lastValue = 0;
    /**
     * Counts the weight text up from two thirds of the target to the target over 1.5 s on a
     * decelerating curve. A running animation is ended first, which jumps it to its last frame.
     * The text changes only after the value has risen by at least a twentieth of one third of the
     * target, or on the final frame. For a target of 66.0, the start is 44.0 and each step is at
     * least 1.1.
     */
    private void runWeightAnimation(float value){
        if(valueAnimator != null)valueAnimator.end();
        float segment = value/3;
        lastValue = 2*segment;
        valueAnimator = ValueAnimator.ofFloat(lastValue, value);
        valueAnimator.setDuration(1500).setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener((ValueAnimator valueAnimator) ->{
            float animatedValue = (float)valueAnimator.getAnimatedValue();
            if(animatedValue - lastValue < segment/20 && animatedValue<value) return;

            viewHolder.tv_weight_value.setText(String.format("%.1f", animatedValue));
            lastValue = animatedValue;
        });
        valueAnimator.start();
    }

    /**
     * Estimates body fat from the reading and the user's height, gender and age, only to decide
     * whether the reading can be shown. With no user it returns 0, which counts as valid. The user
     * must have a birthday, since getTime is called on it.
     */
    private float getFatInfo(float weight, int resistance){
        User user = UserUtils.getInstance().getUser();

        if (user == null) {
            return 0;
        }

        float height = user.height;
        int gender = user.gender;
        Date curDate = new Date();
        Date birthday = user.getBirthday();
        long diff = curDate.getTime() - birthday.getTime();
        // Age in whole years: the millisecond gap is divided by 86 400 000 to get days and by 365
        // to get years, ignoring leap days. A gap of about 10 957 days gives 30, and the final %
        // 365 leaves any value below 365 unchanged.
        int age = (int) (diff / 86400000L / 365L % 365L);

        return FormulaConverter.getFat(weight,
                height,
                age,
                resistance,
                gender);
    }

    /**
     * Builds a full body-composition record for the current user from the weight and resistance.
     * Fat is computed first because water depends on it; muscle, bone, BMI and BMR then come from
     * weight, height, age and gender. The record is dated now and tied to the user's id, and null
     * is returned when no user is set.
     */
    @Nullable
    private Record createRecord(float weight, int resistance) {
        float fat;
        float water;
        float muscle;
        float bone;
        float bmi;
        float bmr;
        User user = UserUtils.getInstance().getUser();

        if (user == null) {
            return null;
        }

        float height = user.height;
        int gender = user.gender;
        Date curDate = new Date();
        Date birthday = user.getBirthday();
        long diff = curDate.getTime() - birthday.getTime();
        int age = (int) (diff / 86400000L / 365L % 365L);

        fat = FormulaConverter.getFat(weight,
                height,
                age,
                resistance,
                gender);
        water = FormulaConverter.getWater(fat, resistance, gender);
        muscle = FormulaConverter.getMuscle(weight, height, age, gender);
        bone = FormulaConverter.getBone(weight, height, age, gender);
        bmi = FormulaConverter.getBmi(weight, height);
        bmr = FormulaConverter.getBmr(weight, height, age, gender);
        // The new record gets id 0, and uid is set afterwards from the user.
        Record record = new Record(0, curDate, weight, fat, water, muscle, bone, bmi, bmr);
        record.uid = user.id;
        return record;
    }


    /**
     * Picks the fat tip by range: below 10 is low, 10 through 21 inclusive is normal, and above 21
     * is high. For example, 21.0 is normal and 21.1 is high. onFatClick uses the same bands.
     */
    private void initPromptTextWithFatAfterWeigh(float fat) {
        if (fat < 10) {
            viewHolder.tv_tip.setText(R.string.scale_fat_message_low);
        } else if (fat >= 10 && fat <= 21) {
            viewHolder.tv_tip.setText(R.string.scale_fat_message_normal);
        } else {
            viewHolder.tv_tip.setText(R.string.scale_fat_message_high);
        }
    }

    /**
     * Shows an error or status in two places. A non-empty errorText replaces the weight number and
     * turns it white, and the tip gets the string resource unless it resolves to empty. A null
     * errorText changes only the tip, as in onStartWeight. The white color stays until
     * changeWeightColor runs again for a record.
     */
    private void showErrorInUI(int stringId, String errorText) {
        if (!TextUtils.isEmpty(errorText)) {
            viewHolder.tv_weight_value.setTextColor(getResources().getColor(R.color.color_white));
            viewHolder.tv_weight_value.setText(errorText);
        }

        if (!TextUtils.isEmpty(getString(stringId))) {
            viewHolder.tv_tip.setText(getString(stringId));
        }
    }

    /**
     * Writes fat, muscle and water as percentages with one decimal, BMI with one decimal, and
     * metabolism rounded to a whole number: a BMR of 1520.6 shows as 1521. Only bone depends on
     * the unit; the main weight field is left to the callers.
     */
    private void updateWeightInfo(Record record) {
        if (record == null) {
            return;
        }

        viewHolder.tv_fat_value.setText(String.format("%.1f", record.getFat()) + "%");
        viewHolder.tv_musle_value.setText(String.format("%.1f", record.getMuscle()) + "%");
        viewHolder.tv_water_value.setText(String.format("%.1f", record.getWater()) + "%");
        viewHolder.tv_bmi_value.setText(String.format("%.1f", record.getBmi()));
        viewHolder.tv_metabolism_value.setText(String.valueOf(Math.round(record.getBmr())));
        if (Setting.WEIGHT_UNIT == Setting.WeightUnit.WEIGHT_UNIT_KG) { //如果还是公斤
            viewHolder.tv_bone_weight.setText(String.format("%.1f", record.getBone()));
        } else { //lb
            viewHolder.tv_bone_weight.setText(String.format("%.1f", FormulaConverter.kg2lb(record.getBone())));
        }
    }

    /**
     * Refreshes the left menu only while its fragment is attached, since the avatar reply may
     * arrive before the fragment is added or after the screen is gone.
     */
    private void updateUserAvatar() {
        if (this.viewHolder.mMenuFragment != null && this.viewHolder.mMenuFragment.isAdded()) {
            this.viewHolder.mMenuFragment.updateData();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_PERMISSION_CODE == requestCode) {
            // Both branches start the Bluetooth work, so a denied permission, or an empty result
            // from an interrupted request, does not block the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                initBusinessAfterPermission();
            } else {
                initBusinessAfterPermission();
            }
        }
    }

    /**
     * True while the weighing view is in front. It is cleared on pause and while a menu page is
     * shown through switchMenuFragment, and set again on resume or when the page is closed. The
     * interrupt check in deviceCallback reads it to drop weighing events.
     */
    private boolean inWeightFragment = true;
    @Override
    protected void onPause() {
        super.onPause();
        inWeightFragment = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inWeightFragment = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bluetooth helper is torn down before the receiver is unregistered; both were set up
        // in onCreate. A pending weighing timeout is dropped with the screen.
        mHandler.removeCallbacks(weightTimeOut);
        bluetoothUtil.onDestory();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Cancels any weighing in progress and puts the stored record back with the waiting tip. It
     * runs when the weighing view is left or returned to, and when interrupt drops an event.
     */
    private void resetUserWeight(){
        mHandler.removeCallbacks(weightTimeOut);
        viewHolder.ball_loading_view.setVisibility(View.GONE);
        viewHolder.tv_tip.setText(R.string.ble_wait_weight);
        restoreLastRecord();
    }


    /**
     * Shows a menu page over the weighing view, or closes it when given null. Closing pops the
     * back stack, hides the container, closes the sliding menu and resets the display. Opening
     * first resets any weighing in progress, then replaces the container contents, and clears
     * inWeightFragment last, so scale events arriving afterwards are dropped by interrupt.
     */
    public void switchMenuFragment(Fragment fragment) {
        if (fragment == null) {
            getSupportFragmentManager().popBackStack();
            viewHolder.menu_content.setVisibility(View.GONE);
            inWeightFragment = true;
            viewHolder.tv_tip.setText(R.string.ble_wait_weight);
            viewHolder.closeMenu();
            resetUserWeight();
            return;
        }
        resetUserWeight();
        viewHolder.ball_loading_view.setVisibility(View.GONE);
        viewHolder.tv_tip.setText(R.string.RootViewController_Measuring_Fat);
        restoreLastRecord();
        viewHolder.menu_content.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_content, fragment);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of losing it if the activity is then recreated.
        transaction.commitAllowingStateLoss();
        viewHolder.closeMenu();
        inWeightFragment = false;
    }

    /**
     * Opens the left sliding menu with animation, the same action as the menu button.
     */
    public void showLeftMenu() {
        this.viewHolder.mSlidingMenu.showMenu(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code reapplies the locale. The result code and data are not checked,
        // so returning from that screen by any means refreshes it.
        if (requestCode == 0x03E9) { //设置语言代码,语言改变
            Tools.setLocale(this);
        }
    }

    /**
     * Uses the same fat bands as initPromptTextWithFatAfterWeigh for the shown record, and does
     * nothing before a record exists.
     */
    private void onFatClick(){
        if(mWeightRecord == null)return;
        float value = mWeightRecord.getFat();

        if (value < 10) {
            viewHolder.tv_tip.setText(R.string.scale_fat_message_low);
        } else if (value >= 10 && value <= 21) {
            viewHolder.tv_tip.setText(R.string.scale_fat_message_normal);
        } else {
            viewHolder.tv_tip.setText(R.string.scale_fat_message_high);
        }
    }

    /**
     * Muscle bands: below 31 is low, 31 through 40 is normal, and above 40 is high, so 40.0 still
     * counts as normal.
     */
    private void onMuscleClick(){
        if(mWeightRecord == null)return;
        float value = mWeightRecord.getMuscle();

        if (value < 31) {
            viewHolder.tv_tip.setText(R.string.scale_muscle_message_low);
        } else if (value >= 31 && value <= 40) {
            viewHolder.tv_tip.setText(R.string.scale_muscle_message_normal);
        } else {
            viewHolder.tv_tip.setText(R.string.scale_muscle_message_high);
        }
    }

    /**
     * Water bands: below 40 is low, 40 through 60 inclusive is normal, and above 60 is high.
     */
    private void onWaterClick(){
        if(mWeightRecord == null)return;
        float value = mWeightRecord.getWater();

        if (value < 40) {
            viewHolder.tv_tip.setText(R.string.scale_water_message_low);
        } else if (value >= 40 && value <= 60) {
            viewHolder.tv_tip.setText(R.string.scale_water_message_normal);
        } else {
            viewHolder.tv_tip.setText(R.string.scale_water_message_high);
        }
    }

    /**
     * Bone is compared in stored kilograms whatever the display unit: below 1.7 is low, 1.7
     * through 3 is normal, and above 3 is high. A bone of 2.9 is normal even when it is shown
     * converted to pounds.
     */
    private void onBoneClick(){
        if(mWeightRecord == null)return;
        float value = mWeightRecord.getBone();

        if (value < 1.7) {
            viewHolder.tv_tip.setText(R.string.scale_bone_message_low);
        } else if (value >= 1.7 && value <= 3) {
            viewHolder.tv_tip.setText(R.string.scale_bone_message_normal);
        } else {
            viewHolder.tv_tip.setText(R.string.scale_bone_message_high);
        }
    }

    private void onBmiClick(){

    }

    private void onMetabolismClick(){

    }

    /**
     * Looks up and configures every view of the screen once, in its constructor, and handles their
     * clicks; the outer class reads its fields directly. It must be built after setContentView.
     */
    class ViewHolder implements View.OnClickListener {
        private SlidingMenu mSlidingMenu;
        private FrameLayout menu_content;
        private BallLoadingIndicatorView ball_loading_view;
        private View menu_button, user_manage_button, back_button;
        private TextView tv_user_name;
        private TextView tv_weight_value;
        private TextView tv_fat_value;
        private TextView tv_target_weight;
        private TextView tv_musle_value;
        private TextView tv_water_value;
        private TextView tv_bone_weight;
        private TextView tv_bmi_value;
        private TextView tv_metabolism_value;
        private TextView tv_tip;
        private TextView tv_weight_unit_value;
        private TextView tv_bone_weight_value;

        private MenuFragment mMenuFragment;
        private UserManageFragment mUserManageFragment;

        public ViewHolder() {
            // The sliding menu is set up before the view lookups, because setContent and the two
            // menu setters inflate the layouts that initContentView and initMenuFragment then
            // search.
            mSlidingMenu = findViewById(R.id.slideMenu);
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            mSlidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
            mSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mSlidingMenu.setFadeDegree(0.35f);
            // The resource offset set above is overridden by 30 % of the screen width, using
            // integer math. On a 1080-pixel-wide screen, 324 pixels of content stay visible while
            // a menu is open.
            mSlidingMenu.setBehindOffset(dm.widthPixels * 30 / 100);
            // LEFT_RIGHT gives a left menu and a secondary right menu, filled by the two menu
            // layouts set below.
            mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
            mSlidingMenu.setContent(R.layout.fragment_main);
            mSlidingMenu.setMenu(R.layout.slide_left_menu_layout);
            mSlidingMenu.setSecondaryMenu(R.layout.slide_right_menu_layout);
            initContentView();
            initMenuFragment();
        }

        private void initContentView() {

            menu_content = findViewById(R.id.menu_content);
            ball_loading_view = findViewById(R.id.ball_loading_view);
            tv_user_name = findViewById(R.id.tv_user_name);
            tv_weight_value = findViewById(R.id.tv_weight_value);
            tv_fat_value = findViewById(R.id.tv_fat_value);
            tv_target_weight = findViewById(R.id.tv_target_weight);
            tv_musle_value = findViewById(R.id.tv_musle_value);
            tv_water_value = findViewById(R.id.tv_water_value);
            tv_bone_weight = findViewById(R.id.tv_bone_weight);
            tv_bmi_value = findViewById(R.id.tv_bmi_value);
            tv_metabolism_value = findViewById(R.id.tv_metabolism_value);
            tv_tip = findViewById(R.id.tv_tip);
            tv_weight_unit_value =findViewById(R.id.tv_weight_unit_value);
            tv_bone_weight_value =findViewById(R.id.tv_bone_weight_value);

            menu_button = findViewById(R.id.menu_button);
            user_manage_button = findViewById(R.id.user_manage_button);
            back_button = findViewById(R.id.back_button);

            menu_button.setOnClickListener(this);
            user_manage_button.setOnClickListener(this);
            back_button.setOnClickListener(this);
            findViewById(R.id.fat_button).setOnClickListener(this);

            findViewById(R.id.muscle_button).setOnClickListener(this);
            findViewById(R.id.water_button).setOnClickListener(this);
            findViewById(R.id.bone_button).setOnClickListener(this);
            findViewById(R.id.bmi_button).setOnClickListener(this);
            findViewById(R.id.metabolism_button).setOnClickListener(this);
        }

        /**
         * Places the menu fragment in the left menu and the user-management fragment in the right
         * one, in a single transaction. mMenuFragment is kept so that broadcasts and the avatar
         * reply can refresh it.
         */
        private void initMenuFragment() {
            this.mMenuFragment = MenuFragment.newInstance();
            this.mUserManageFragment = UserManageFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.slide_menu_layout, this.mMenuFragment);
            transaction.replace(R.id.right_menu_layout, this.mUserManageFragment);
            transaction.commitAllowingStateLoss();
        }

        private void closeMenu() {
            this.mSlidingMenu.showContent(true);
        }

        /**
         * Dispatches on view id. The back button is visible only for a user without a token; it
         * opens the login screen and finishes this one. The metric buttons show the tip for the
         * record currently displayed.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_manage_button:
                    this.mSlidingMenu.showSecondaryMenu(true);
                    break;
                case R.id.menu_button:
                    this.mSlidingMenu.showMenu(true);
                    break;
                case R.id.back_button:
                    LoginActivity.launch(self());
                    finish();
                    break;
                case R.id.fat_button:
                    onFatClick();
                    break;
                case R.id.muscle_button:
                    onMuscleClick();
                    break;
                case R.id.water_button:
                    onWaterClick();
                    break;
                case R.id.bone_button:
                    onBoneClick();
                    break;
                case R.id.bmi_button:
                    onBmiClick();
                    break;
                case R.id.metabolism_button:
                    onMetabolismClick();
                    break;
                default:
                    break;
            }
        }
    }


}
