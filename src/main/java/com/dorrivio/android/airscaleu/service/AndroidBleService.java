/*
 * Scans for BLE scales, connects to the first one whose advertised name is known, and relays its
 * data to the app as broadcasts. At startup, initialize obtains the adapter. enableBluetooth then
 * keeps switching the radio on until it is enabled, and starts the scan. Each scan result either
 * forwards raw advertisement bytes for the name in DORRIVIO_DEVICE_NAME or opens a GATT connection.
 * From there the GATT callback takes over: on connect it starts service discovery and stops
 * scanning, on discovery it subscribes to the data characteristic, then to the command one, and
 * on disconnect it closes the handle and scans again. The scan and GATT callbacks share
 * mConnectionState, so only one connection is attempted at a time.
 */
package com.dorrivio.android.airscaleu.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dorrivio.android.airscaleu.utils.LogUtils;
import com.dorrivio.android.airscaleu.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

// 蓝牙连接服务
public class AndroidBleService extends Service {

    private static final String TAG = "蓝牙连接服务";

    // 蓝牙名称检查
    private final String DORRIVIO_DEVICE_NAME = "upower scale";
    /**
     * Matched by contains, which uses exact, case-sensitive equals, so " AirScale BLE" with its
     * leading space is a separate entry from "AirScale BLE". A null device name matches no entry.
     */
    private static final List<String> DEVICE_NAME_LIST = new ArrayList<String>() {
        {
            add("Android scale");
            add("yeshmscale");
            add("AirScale");
            add("AirScale+");
            add("AirScale BLE");
            add(" AirScale BLE");
            add("Airscale");
        }
    };

    // 功能码
    public static final String ACTION_DATA_RECEIVED = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_DATA_RECEIVED";
    /**
     * ACTION_SCAN_RESULT carries eight advertisement bytes in EXTRA_BUFFER_RECEIVED.
     * ACTION_DATA_RECEIVED above carries an eight-byte frame from the data characteristic under
     * the same extra.
     */
    public static final String ACTION_SCAN_RESULT = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_SCAN_RESULT";

    /**
     * Connection events are broadcast with no extras. The heart-beat action fires each time a 0x5
     * byte arrives on the command characteristic.
     */
    public static final String ACTION_EVENT_CONNECTED = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_CONNECTED";
    public static final String ACTION_EVENT_DISCONNECTED = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_DISCONNECTED";
    public static final String ACTION_EVENT_HEART_BEAT = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_HEART_BEAT";
    public static final String ACTION_EVENT_DATA_AVAILABLE = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_DATA_AVAILABLE";
    public static final String ACTION_EVENT_DATA_RECEIVED = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_EVENT_DATA_RECEIVED";

    public static final String ACTION_CONNECTING = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_CONNECTING";
    public static final String ACTION_CONNECTED = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_CONNECTED";
    public static final String ACTION_ERROR = "COM.DORRIVIO.ANDROID.BLUETOOTH.ACTION_ERROR";

    public static final String EXTRA_DATA = "EXTRA_DATA"; // 常用数据
    public static final String EXTRA_BUFFER_RECEIVED = "BLUETOOTH_EXTRA_BUFFER_RECEIVED"; // buffer数据

    /**
     * The scan callback ignores every result unless the state is STATE_DISCONNECTED, which keeps
     * the service to a single connection.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * Message.what codes for mCurrentEventHandler. WorkerThread posts EVENT_DATA_SEND_SUCEED or
     * EVENT_DATA_SEND_FAILED when a batch ends.
     */
    public static final int EVENT_GATT_CONNECTED = 1;
    public static final int EVENT_GATT_DISCONNECTED = 2;
    public static final int EVENT_GATT_SERVICES_DISCOVERED = 3;
    public static final int EVENT_OPEN_PORT_SUCCEED = 4;
    public static final int EVENT_DATA_AVAILABLE = 5;
    public static final int EVENT_DATA_RECEIVED = 6;
    public static final int EVENT_HEART_BEAT_DEBUG = 7;
    public static final int EVENT_DATA_SEND_SUCEED = 8;
    public static final int EVENT_DATA_SEND_FAILED = 9;
    public static final int EVENT_OPEN_PORT_FAILED = 10;

    // 安桌端UUID特征码
    private final UUID SERVICE_UUID = UUID.fromString("0000FFB0-0000-1000-8000-00805f9b34fb");

    /**
     * Both characteristics live under SERVICE_UUID. Notifications from either arrive in
     * onCharacteristicChanged, which tells them apart by UUID.
     */
    private final UUID CMD_LINE_UUID = UUID.fromString("0000FFB1-0000-1000-8000-00805f9b34fb");
    private final UUID DATA_LINE_UUID = UUID.fromString("0000FFB2-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE
     * to it makes the peripheral push characteristic changes.
     */
    private final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;

    /**
     * The single live GATT connection. The scan callback sets it, discovery and all writes use it,
     * and close resets it to null so a later scan can connect again.
     */
    public BluetoothGatt mConnectedBluetoothGatt;

    private List<Handler> mEventHandlers = new ArrayList<>();

    private Handler mCurrentEventHandler;

    private boolean isInitializing = true;

    /**
     * Bound to the thread that constructs the service. It is used only to reschedule
     * enableBluetooth after a delay.
     */
    private Handler mainHandler = new Handler(); // 主线程Handler，用于启动作用

    private WorkerThread workerThread;

    /**
     * Outgoing packets for WorkerThread, sent in list order from index 0. packagesCount holds how
     * many are still to send.
     */
    private ArrayList<byte[]> packages = new ArrayList<byte[]>();

    private int packagesCount = 0;

    /**
     * Counts pending wake-ups so WorkerThread skips wait when a result was signalled before it
     * reached the monitor. Each finished wait takes one away.
     */
    private int wakeTimes = 0; // 唤醒次数

    @Override
    public void onCreate() {
        super.onCreate();

        this.isInitializing = true;
        // The adapter must exist before enableBluetooth runs, since enableBluetooth only logs and
        // returns while mBluetoothAdapter is null.
        initialize();
        this.enableBluetooth();
    }

    // Stops the scan, the pending enable retries and the GATT connection with the service.
    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        stopLeScanCallback();
        close();
        super.onDestroy();
    }

    // 初始化 Bluetooth adapter，通过 BluetoothManager 获取(蓝牙对象只能通过BluetoothManger获取)
    public boolean initialize() {
        LogUtils.i(TAG, "Initializing ");

        // 通过 BluetoothManager 获取 Bluetooth adapter
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtils.e(TAG, "初始化蓝牙失败");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtils.e(TAG, "获取BluetoothAdapter失败");
            return false;
        }

        return true;
    }

    // 开启蓝牙
    public void enableBluetooth() {
        if (mBluetoothAdapter == null) {
            LogUtils.d(TAG, "enableBluetooth", "mBluetoothAdapter null");
        } else {
            // With the radio off, enable is requested and this method reschedules itself every
            // 1200 ms until isEnabled is true, then starts scanning. There is no limit on the
            // retries.
            if (mBluetoothAdapter.isEnabled()) {
                startLeScanCallback();
            } else {
                mBluetoothAdapter.enable();
                mainHandler.postDelayed(() -> enableBluetooth(), 1200); // 重新尝试启动
            }
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> {
        // Once a connection attempt has begun, later advertisements are dropped so no second
        // connectGatt is made.
        if (mConnectionState == STATE_CONNECTING || mConnectionState == STATE_CONNECTED) {
            return;
        }

        String bleName = device.getName();
        if (DORRIVIO_DEVICE_NAME.equals(bleName)) {
            // The hex string has two characters per byte, so characters 22 to 37 are scanRecord
            // bytes 11 to 18. Those 16 hex digits decode back into an 8-byte array.
            byte[] packageBytes = DataDecodeUtil.hexStringToByteArray(DataDecodeUtil.bytesToHex(scanRecord).substring(22, 38));

            // 防重复操作
            if (Tools.isByteArrayEquals(packageBytes, AndroidBleService.this.lastBufByte)) {
                return;
            }
            AndroidBleService.this.lastBufByte = packageBytes;
            Intent localIntent = new Intent(ACTION_SCAN_RESULT);
            localIntent.putExtra(EXTRA_BUFFER_RECEIVED, packageBytes);
            AndroidBleService.this.sendBroadcast(localIntent);

            return;
        }
        // Names outside the list are neither forwarded nor connected.
        if (!DEVICE_NAME_LIST.contains(bleName)) {
            return;
        }

        // The state is set before connectGatt so results that arrive while the connection is
        // pending are ignored.
        mConnectionState = STATE_CONNECTING;
        // From API 23 the LE transport is requested explicitly. autoConnect false makes this a
        // direct, one-time attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mConnectedBluetoothGatt = device.connectGatt(AndroidBleService.this, false, AndroidBleService.this.mGattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mConnectedBluetoothGatt = device.connectGatt(AndroidBleService.this, false, AndroidBleService.this.mGattCallback,
                    BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_CODED_MASK);
        } else {
            mConnectedBluetoothGatt = device.connectGatt(AndroidBleService.this, false, AndroidBleService.this.mGattCallback);
        }
    };

    private void startLeScanCallback() {
        if (mBluetoothAdapter == null) {
            Log.e("startLeScanCallback", "mBluetoothAdapter null");
        } else {
            // Stopping first avoids registering the callback twice when scanning restarts after a
            // disconnect.
            mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
            mBluetoothAdapter.startLeScan(this.mLeScanCallback);
        }
    }

    private void stopLeScanCallback() {
        if (mBluetoothAdapter == null) {
            Log.e("startLeScanCallback", "mBluetoothAdapter null");
        } else {
            mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive AndroidBleBinder and call getService to reach this instance
        // directly.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    // 连接蓝牙服务给UI提供的方法
    public class AndroidBleBinder extends Binder {
        public AndroidBleService getService() {
            return AndroidBleService.this;
        }
    }

    private IBinder binder = new AndroidBleBinder();

    public void close() {
        // Does nothing when no connection is held. Setting the field to null makes writePackage
        // and the notification helpers return false instead of using a closed handle.
        if (mConnectedBluetoothGatt == null) {
            return;
        }
        mConnectedBluetoothGatt.close();
        mConnectedBluetoothGatt = null;
    }

    /**
     * Last frame broadcast from the data characteristic. New frames are compared against it to
     * drop repeats.
     */
    private byte[] receiveBufByte = null;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // 连接状态发生改变
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e("onConnectionState", status + " == " + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // discoverServices is called inside the log string, so this line is what starts
                // discovery. Without it, onServicesDiscovered would never run.
                Log.e(TAG, "Connected to GATT server. Attempting to start service discovery:" + mConnectedBluetoothGatt.discoverServices());

                mConnectionState = STATE_CONNECTED;
                // Scanning stays off while connected and resumes only in the disconnect branch.
                stopLeScanCallback();

                sendBroadcast(new Intent(ACTION_EVENT_CONNECTED));

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.e(TAG, "Disconnected from GATT server.");

                mConnectionState = STATE_DISCONNECTED;

                // Closing the handle, setting it to null and restarting the scan lets the next
                // matching advertisement open a fresh connection.
                close();
                startLeScanCallback();

                sendBroadcast(new Intent(ACTION_EVENT_DISCONNECTED));
            }
        }

        // 如果找到设备服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // 启动通知
            Log.e(TAG, "Starting enable DATA Line Notificaiton");
            // The data characteristic is subscribed here and the command one once that descriptor
            // write ends (onDescriptorWrite). A non-success status leaves the link connected but
            // without notifications.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setACSNotification(DATA_LINE_UUID);
            }
        }

        // 数据中断
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] bufByte = characteristic.getValue();

            if (characteristic.getUuid().equals(CMD_LINE_UUID)) {
                // A first byte of 0x5 on the command characteristic triggers two things: a
                // broadcast, and a write of a single 0x5 back to the same characteristic. Any
                // other command byte is ignored.
                if (bufByte[0] == 0x5) {
                    Log.e(TAG, "heart beat package write back ");
                    sendBroadcast(new Intent(ACTION_EVENT_HEART_BEAT));

                    characteristic.setValue(new byte[] {0x5});
                    mConnectedBluetoothGatt.writeCharacteristic(characteristic);
                }
            } else if (characteristic.getUuid().equals(DATA_LINE_UUID)) {
                byte[] buffer = characteristic.getValue();

                if (buffer == null) {
                    return;
                }

                try {
                    // 包头为 0x55 0xaa
                    byte[] receCharBuf = new byte[8];
                    int offset = 0;
                    // Bytes are appended to receCharBuf in arrival order. The 0x55 and 0xaa
                    // branches store the byte exactly as the else branch does, so the frame is the
                    // first eight bytes of the notification.
                    for (int i = 0; i < buffer.length; i++) {
                        if (offset == 0 && Tools.byte2Int(buffer[i]) == 0x55) {
                            receCharBuf[offset] = buffer[i];
                            offset ++;
                        } else if (offset == 1 && Tools.byte2Int(buffer[i]) == 0xaa) {
                            receCharBuf[offset] = buffer[i];
                            offset ++;
                        } else {
                            receCharBuf[offset] = buffer[i];
                            offset ++;
                        }

                        // After eight bytes, Tools.checkBufferSum decides whether the frame is
                        // broadcast. Either way the loop stops and any later bytes are dropped.
                        if (offset == 8) {
                            if (Tools.checkBufferSum(receCharBuf)) {
                                // A frame equal to the previous one is discarded, so a repeated
                                // reading reaches listeners only once.
                                if (Tools.isByteArrayEquals(receCharBuf, receiveBufByte)) {
                                    return;
                                }
                                receiveBufByte = receCharBuf;

                                Intent localIntent = new Intent(ACTION_DATA_RECEIVED);
                                localIntent.putExtra(EXTRA_BUFFER_RECEIVED, receCharBuf);
                                AndroidBleService.this.sendBroadcast(localIntent);
                            } else {
                                Log.e(TAG, "[ReceiveThread] check num: false");
                            }
                            break;
                        }
                    }

                    // If a frame was just broadcast, receiveBufByte already holds it and this
                    // check returns. A notification shorter than eight bytes, or a frame that
                    // failed its check sum, returns here too and is not broadcast.
                    if (offset < 8 || !Tools.checkBufferSum(receCharBuf) || Tools.isByteArrayEquals(receCharBuf, receiveBufByte)) {
                        return;
                    }
                    receiveBufByte = receCharBuf;

                    Intent localIntent = new Intent(ACTION_DATA_RECEIVED);
                    localIntent.putExtra(EXTRA_BUFFER_RECEIVED, receCharBuf);
                    AndroidBleService.this.sendBroadcast(localIntent);
                } catch (Exception e) {
                    // An exception while parsing is printed and that notification is dropped.
                    e.printStackTrace();
                }
            }
        }

        // 写数据回调
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e(TAG, "onCharacteristicWrite");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        // Receives the result of the descriptor write from setCharacteristicNotification. The
        // status is only logged, and a failed subscription is not retried. GATT takes one
        // descriptor write at a time, so the command characteristic (heart beats) is subscribed
        // after the data one.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.e(TAG, "onDescriptorWrite: status:" + status);
            if (descriptor.getCharacteristic().getUuid().equals(DATA_LINE_UUID)) {
                setACSNotification(CMD_LINE_UUID);
            }
        }
    };

    // 设置中断、通知
    private boolean setACSNotification(UUID charactUuid) { // 通知
        // Looks up the characteristic under SERVICE_UUID and subscribes to it. Returns false when
        // there is no connection, or when the service or characteristic is missing.
        if (mBluetoothAdapter == null || mConnectedBluetoothGatt == null) {
            Log.e(TAG, "BluetoothAdapter未初始化");
            return false;
        }

        BluetoothGattCharacteristic characteristic = getACSCharacteristic(charactUuid);
        if (characteristic == null) {
            Log.e(TAG, "Characteristic is null!");
            Log.e(TAG, "Enable Notification failed!");
            return false;
        }

        return setCharacteristicNotification(characteristic, true);
    }

    /**
     * Subscribing takes two steps. The local call routes changes to mGattCallback, and the
     * descriptor write asks the peripheral to send them. The result says only whether the write
     * was queued.
     */
    private boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mConnectedBluetoothGatt == null) {
            LogUtils.w(TAG, "BluetoothAdapter未初始化");
            return false;
        }

        mConnectedBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(CCC);

        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        return mConnectedBluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Returns null when not connected, when the gatt has no SERVICE_UUID (for example before
     * discovery has finished), or when the characteristic is absent.
     */
    private BluetoothGattCharacteristic getACSCharacteristic(UUID uuid) {
        if (mBluetoothAdapter == null || mConnectedBluetoothGatt == null) {
            LogUtils.w(TAG, "BluetoothAdapter not initialized");
            return null;
        }
        // 上位机服务
        BluetoothGattService ACSService = mConnectedBluetoothGatt.getService(SERVICE_UUID);
        if (ACSService == null) {
            LogUtils.e(TAG, "Service is not found!");
            return null;
        }
        // 特征码
        return ACSService.getCharacteristic(uuid);
    }

    // 上次扫描到的广播数据，用于防重复
    private byte[] lastBufByte = null;

    // 逐包发送数据，每包写入后等待唤醒，失败时最多重发3次
    class WorkerThread extends Thread {

        /**
         * run never sets this to 1 itself, only back to 0 after reading it. So a success must be
         * recorded, and the thread woken, from outside run.
         */
        private int operationResult = 0; // 0 表示未操作，1 表示成功

        /**
         * Counts the retries for the current package. It is reset to 0 only after that package
         * finally succeeds.
         */
        private int repeatSendTimes = 0;

        public int getOperationResult() {
            return operationResult;
        }

        public void setOperationResult(int operationResult) {
            this.operationResult = operationResult;
        }

        @Override
        public void run() {
            // Example: with packagesCount 2, packages[0] is written and the thread waits. A result
            // of 1 moves count to 1 and packagesCount to 1. packages[1] follows the same way, then
            // EVENT_DATA_SEND_SUCEED is posted.
            super.run();

            // Reset at the start so wake-ups left from an earlier batch cannot skip the first
            // wait.
            wakeTimes = 0;
            LogUtils.d(TAG, "There are " + packagesCount + " datas to be sended...");

            int count = 0;
            while (packagesCount > 0) {
                LogUtils.d(TAG, "sending data...count" + count);
                byte[] pkg = packages.get(count);

                writePackage(pkg);

                synchronized (this) {
                    LogUtils.d(TAG, "synchronized...");
                    try {
                        // A wake-up already counted in wakeTimes skips the wait, so a result
                        // signalled before this point is not lost.
                        if (wakeTimes == 0) {
                            LogUtils.d(TAG, "waiting...");
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Each write consumes one wake-up.
                wakeTimes--;

                if (operationResult == 1) {
                    LogUtils.d(TAG, "send succeed");
                    operationResult = 0;
                    packagesCount--;
                    count++;
                    continue;
                }

                LogUtils.d(TAG, "send failed");

                // After the first failure the same package is written up to three more times, each
                // waiting for its own wake-up. A success breaks out early.
                while (repeatSendTimes < 3) {
                    LogUtils.d(TAG, "repeat send data...count" + count);

                    writePackage(pkg);

                    // 等待校验，成功或者失败
                    repeatSendTimes ++;

                    synchronized (this) {
                        try {
                            if (wakeTimes == 0) {
                                LogUtils.d(TAG, "waiting...");
                                this.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    wakeTimes--;

                    if (operationResult == 1) {
                        LogUtils.d(TAG, "repeat succeed");
                        break;
                    }
                }

                // Three failed retries end the whole batch. The remaining packages are not sent,
                // and packagesCount still includes the failed one.
                if (repeatSendTimes == 3 && operationResult == 0) {
                    // 发送失败
                    mCurrentEventHandler.obtainMessage(EVENT_DATA_SEND_FAILED).sendToTarget();
                    return;
                }

                // 如果成功，重置操作标示、重复次数
                repeatSendTimes = 0;
                operationResult = 0;
                packagesCount--;
                count++;
            }

            // Reached only after every package ended with operationResult 1.
            mCurrentEventHandler.obtainMessage(EVENT_DATA_SEND_SUCEED).sendToTarget();
        }
    }

    /**
     * Writes to the data characteristic, not the command one. Returns false without a connection,
     * service or characteristic; otherwise it returns whether the GATT stack accepted the write
     * request.
     */
    private boolean writePackage(byte[] data) {
        LogUtils.d(TAG, "开始写数据");
        BluetoothGattCharacteristic ACSCharact;
        boolean result;
        if (mConnectedBluetoothGatt != null) {
            LogUtils.d(TAG, "开始写数据  result not null");
            BluetoothGattService ACSService = mConnectedBluetoothGatt.getService(SERVICE_UUID);
            if (ACSService == null) {
                LogUtils.e(TAG, "ACSService == null");
                return false;
            }
            LogUtils.d(TAG, "开始写数据 3");
            ACSCharact = ACSService.getCharacteristic(DATA_LINE_UUID);
            if (ACSCharact == null) {
                LogUtils.e(TAG, "characteristic == null");
                return false;
            }

            ACSCharact.setValue(data);
            LogUtils.d(TAG, "数据: " + Arrays.toString(data));
            result = mConnectedBluetoothGatt.writeCharacteristic(ACSCharact); //Helps to check if the write command is successful or not.
        } else {
            result = false;
        }

        return result;
    }
}
