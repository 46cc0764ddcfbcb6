/*
 * Relays scale broadcasts to a single OnDeviceCallback on the main thread. The constructor
 * registers two receivers. One decodes scan-result packets with buffer2ScaleData and maps state
 * bits to callbacks. The other decodes connected-data packets with buffer2Data, maps the 7-bit
 * state value, and relays connect and disconnect events. Every callback is posted through mHandler
 * and reads the callback field when it runs, so registerDeviceCallback must be called before any
 * broadcast is handled, and onDestory must be called once when done.
 */
package com.dorrivio.android.airscaleu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrivio.android.airscaleu.bean.ScaleData;
import com.dorrivio.android.airscaleu.utils.LogUtils;

public class YHBluetoothUtil {

    /**
     * These values are matched against the whole 7-bit state that buffer2Data decodes from byte 2,
     * not against single bits.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_WEIGHING = 2;
    public static final int STATE_LOCKED = 3; // 测量结束
    public static final int STATE_FAT_MEASURING = 4; // 测量脂肪
    public static final int ERROR_OVERLOAD = 5;
    public static final int ERROR_LOWPOWER = 6;
    public static final int ERROR_UNST = 7;
    public static final int STATE_POWOFF =  8; // 关机
    public static final int STATE_CHANGEUNIT =  9; // 单位变化（Kg <--> lb);

    private Context mContext;
    private final String TAG = "蓝牙连接服务";

    /**
     * This receiver handles the connected data stream and connection events; a packet shorter than
     * eight bytes decodes to null and is dropped without any callback.
     */
    BroadcastReceiver bluetoothDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_DATA_RECEIVED".equals(action)) {
                // 开始接收数据
                byte[] data = intent.getByteArrayExtra("BLUETOOTH_EXTRA_BUFFER_RECEIVED");
                // A missing or empty buffer is reported as an unknown error rather than ignored.
                if (data == null || data.length == 0) {
                    mHandler.post(() -> callback.onUnknownError());
                } else {
                    ScaleData scaleData = DataDecodeUtil.buffer2Data(data);

                    if(scaleData == null){
                        return;
                    }
                    int state = scaleData.getState();
                    Log.e("Data receive", "onReceive: " + scaleData.getState() + " == " + scaleData.getResistance() + " == " + scaleData.getType() + " == " + scaleData.getWeight());

                    switch (state) {
                        case STATE_CONNECTING: // 设备正在连接蓝牙
                            mHandler.post(() -> callback.onConnecting());
                            break;

                        case STATE_WEIGHING:   // 正常测量状态
                            Log.e("Data receive", "State weighting.");
                            mHandler.post(() -> callback.onStartWeight());
                            break;

                        // A locked reading only logs and sends no callback, whatever the type.
                        case STATE_LOCKED:  // 锁存后的重量，测量结束
                            if(scaleData.getType() == 0){
                                Log.e("Data receive", "Scale state locked.");
                            } else {
                                Log.e("Data receive", "Measuring, please don't leave the scale.");
                            }
                            break;

                        // For type 1, a negative resistance (buffer2Data produces -1) is reported
                        // as an impedance error and no weight is delivered; type 0 goes straight
                        // to onNormalWeight.
                        case STATE_FAT_MEASURING:
                            if(scaleData.getType() == 1){
                                if(scaleData.getResistance() < 0){
                                    mHandler.post(() -> callback.onImpedanceError());
                                    return;
                                }
                                Log.e("Data receive", "Checking fat.");
                            }
                            mHandler.post(() -> callback.onNormalWeight(scaleData));
                            break;

                        case ERROR_OVERLOAD:
                            Log.e("Data receive", "over load");
                            mHandler.post(() -> callback.onWeightOverload());
                            break;

                        case ERROR_LOWPOWER:
                            Log.e("Data receive", "low power");
                            mHandler.post(() -> callback.onLowBattery());
                            break;

                        case ERROR_UNST:
                            Log.e("Data receive", "state unstable");
                            mHandler.post(() -> callback.onUnStable());
                            break;
                        case STATE_POWOFF:
                            Log.e("Data receive", "off power");
                            mHandler.post(() -> callback.onPowerOff());
                            break;

                        // A unit change only logs; no callback reports it.
                        case STATE_CHANGEUNIT:
                            Log.e("Data receive", "state change unit");
                            break;

                        // Any state outside 1..9, including 0, ends here.
                        default:
                            Log.e("Data receive", "Command can not be parsed.");
                            mHandler.post(() -> callback.onUnknownError());
                            break;
                    }

                }
            } else if ("COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_CONNECTED".equals(action)) {
                    mHandler.post(() -> callback.onConnected());
            } else if("COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_DISCONNECTED".equals(action)) {
                mHandler.post(() -> callback.onDisconnected());
            }
        }
    };

    /**
     * This receiver handles scan results only; buffer2ScaleData always gives type 0 and resistance
     * 500, so only state and weight carry data on this path.
     */
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_SCAN_RESULT".equals(action)) {

                byte[] data = intent.getByteArrayExtra("BLUETOOTH_EXTRA_BUFFER_RECEIVED");
                if (data == null || data.length == 0) {
                    mHandler.post(() -> callback.onUnknownError());
                } else {
                    ScaleData scaleData = DataDecodeUtil.buffer2ScaleData(data);

                    if(scaleData == null){
                        LogUtils.d(TAG, "onReceive", "action: " + action + " data null");
                        return ;
                    }

                    int state = scaleData.getState();

                    Log.e(TAG, "onReceive: " + scaleData.getState() + " == " + scaleData.getResistance() + " == " + scaleData.getType() + " == " + scaleData.getWeight());

                    // 低压提醒
                    if ((state & 0x02) == 0x02) {
                        mHandler.post(() -> callback.onLowBattery());
                        // 过载提醒
                    } else if ((state & 0x04) == 0x04) {
                        mHandler.post(() -> callback.onWeightOverload());
                        // 负重量
                    } else if ((state & 0x08) == 0x08) {
                        mHandler.post(() -> callback.onWeightNegative());
                        // 脚底导电差
                    } else if ((state & 0x10) == 0x10) {
                        mHandler.post(() -> callback.onImpedanceError());
                        // 开始测量
                    } else if ((state & 0x20) == 0x20) {
                        mHandler.post(() -> callback.onStartWeight());
                        // 正常测量
                    } else if ((state | 0xDF) == 0xDF) {
                        mHandler.post(() -> callback.onNormalWeight(scaleData));
                    } else {
                        mHandler.post(() -> callback.onUnknownError());
                    }
                }
            }
        }
    };


    OnDeviceCallback callback;
    /**
     * Bound to the main looper, so every callback runs on the main thread after onReceive returns.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Both receivers are live as soon as the object exists, before start or registerDeviceCallback
     * is called.
     */
    public YHBluetoothUtil(Context context) {
        mContext = context;

        IntentFilter filterScan = new IntentFilter();
        filterScan.addAction("COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_SCAN_RESULT");
        registerAppReceiver(bluetoothReceiver, filterScan);


        IntentFilter filterData = new IntentFilter();
        filterData.addAction("COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_DATA_RECEIVED");
        filterData.addAction("COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_CONNECTED");
        filterData.addAction("COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_DISCONNECTED");
        registerAppReceiver(bluetoothDataReceiver, filterData);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Replaces any earlier callback; runnables already queued use the new one, because the field
     * is read when they run.
     */
    public void registerDeviceCallback(OnDeviceCallback callback) {
        this.callback = callback;
    }

    /**
     * Only starts AndroidBleService; the receivers are already registered by the constructor.
     */
    public void start() {
        Intent serviceIntent = new Intent(mContext, AndroidBleService.class);
        mContext.startService(serviceIntent);
    }

    public interface OnDeviceCallback {
        public void onWeightOverload();
        public void onLowBattery();
        public void onWeightNegative();
        public void onNormalWeight(ScaleData data);
        public void onStartWeight();
        public void onImpedanceError();
        public void onUnknownError();
        public void onConnecting();
        public void onConnected();
        public void onUnStable();
        public void onPowerOff();
        public void onDisconnected();
    }

    /**
     * A second call throws IllegalArgumentException, because Android rejects unregistering a
     * receiver that is no longer registered. Callbacks still queued are dropped.
     */
    public void onDestory() {
        mContext.unregisterReceiver(bluetoothReceiver);
        mContext.unregisterReceiver(bluetoothDataReceiver);
        mHandler.removeCallbacksAndMessages(null);
    }
}
