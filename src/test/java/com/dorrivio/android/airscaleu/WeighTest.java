/*
 * Checks weighing end to end: signIn registers an account on the server and logs in through
 * LoginActivity, openMainWithScale starts MainActivity and the AndroidBleService it asks for, and
 * scale frames then reach that service either as a scan record or as a GATT notification. Each
 * weighing test then reads the main screen's texts, the local database and the server's records.
 * Calls must follow signIn, openMainWithScale, connectAirScale, then notify, because signIn sets
 * mToken, openMainWithScale sets mService, and both later steps read mService's GATT connection.
 * The other tests cover two-way record sync, an unknown token, the tip buttons, service teardown
 * and BlePort serialization.
 */
package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;

import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseHelper;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.service.AndroidBleService;
import com.dorrivio.android.airscaleu.service.BlePort;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.utils.DateUtils;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Weighing through the Bluetooth service, record sync, and the tips of the last record. */
public class WeighTest extends AppTestCase {
    /**
     * The account signIn registers; the invalid-token test expects this email to be filled in
     * again on the new login screen.
     */
    private static final String EMAIL = "ann@example.com", PAS = "secret12";
    /**
     * The service and characteristic UUIDs that connectAirScale builds into the GATT service it
     * offers the app.
     */
    private static final UUID SERVICE = UUID.fromString("0000FFB0-0000-1000-8000-00805f9b34fb");
    private static final UUID CMD = UUID.fromString("0000FFB1-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA = UUID.fromString("0000FFB2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it turns notifications on.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Set by signIn and used by serverRecords and direct api calls, so those need signIn first.
     */
    private String mToken;
    /**
     * Set only by openMainWithScale; connectAirScale and notify read its mConnectedBluetoothGatt,
     * so both need that method to have run.
     */
    private AndroidBleService mService;

    /** Signs in through LoginActivity (agreement confirmed in its dialog); the main screen is asked for, not yet started. */
    private LoginActivity signIn() {
        // The profile is complete, so the login hands on to MainActivity, which is the class
        // startNext checks for.
        mToken = registerWithProfile(EMAIL, PAS, "Ann");
        LoginActivity login = logIn(startNext(activate(), LoginActivity.class), EMAIL, PAS);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the main screen starts, so it can start the scale service; the
        // empty-permission test denies location again afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        return login;
    }

    private static int uid() {
        // Reads the signed-in user's id from the session; with no user signed in this throws a
        // NullPointerException.
        return UserUtils.getInstance().getUser().getId();
    }

    /** An 8-byte scale frame 0x55 0xAA state weight(lo,hi, tenths of kg) resistance(lo,hi) sum. */
    private static byte[] frame(int state, int weightTenths, int resistance) {
        // The byte casts keep the low 8 bits, e.g. 700 tenths = 0x2BC gives lo 0xBC and hi 0x02.
        byte[] f = {0x55, (byte) 0xAA, (byte) state, (byte) weightTenths, (byte) (weightTenths >> 8),
                (byte) resistance, (byte) (resistance >> 8), 0};
        int sum = 0;
        // The check is the low 8 bits of the sum of bytes 0..6, as Tools.checkBufferSum expects;
        // frame(0, 700, 0) sums 0x55+0xAA+0+0xBC+0x02 = 445 = 0x1BD, so f[7] is 0xBD.
        for (int i = 0; i < 7; i++) sum += f[i] & 0xff;
        f[7] = (byte) sum;
        return f;
    }

    private static BluetoothDevice scale(String name, String address) {
        // The name is set on the shadow so the service sees it through getName, which is how
        // "AirScale" and "upower scale" are told apart here.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** Opens the main screen and runs the service it asks for until that scans. */
    private MainActivity openMainWithScale(LoginActivity login) {
        // startNext fails unless the login screen asked for MainActivity.
        MainActivity main = startNext(login, MainActivity.class);
        // The service is built from the Intent MainActivity sent and only created, so this test
        // holds the instance and can read its GATT field.
        mService = Robolectric.buildService(AndroidBleService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300)); // the radio is switched on, then the scan starts
        return main;
    }

    private static BluetoothAdapter.LeScanCallback scanCallback() {
        BluetoothManager m = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // The callback the service registered when it began its scan; calling it reports a device
        // to the app.
        return shadowOf(m.getAdapter()).getSingleLeScanCallback();
    }

    /** Connects the "AirScale" (command and data characteristics) through the scan callback and GATT, returning the data one. */
    private BluetoothGattCharacteristic connectAirScale() {
        BluetoothDevice device = scale("AirScale", "00:11:22:33:44:66");
        // The test reads mConnectedBluetoothGatt right after this call, so the service must open
        // the connection during onLeScan; the scan record bytes are not used for this device.
        scanCallback().onLeScan(device, -50, new byte[31]);
        BluetoothGatt gatt = mService.mConnectedBluetoothGatt;
        // Data carries notifications only; cmd allows notify and write. Each gets a CCC descriptor
        // so the app can subscribe to both, which the first weighing test checks.
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(data);
        BluetoothGattCharacteristic cmd = new BluetoothGattCharacteristic(CMD,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        cmd.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(cmd);
        // Added before the connection is reported, so the discovery the app runs on connect finds
        // this service.
        shadowOf(gatt).addDiscoverableService(s);
        shadowOf(gatt).notifyConnection(device.getAddress());
        return data;
    }

    private void notify(BluetoothGattCharacteristic data, byte[] frame) {
        BluetoothGatt gatt = mService.mConnectedBluetoothGatt;
        // The value is set and the app's own GATT callback is called directly; the 2 s idle lets
        // the screen updates and delayed work the frame posts run.
        data.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private JsonArray serverRecords() {
        // Weights come back in tenths of a kg, e.g. 700 for 70.0 kg, which is why serverHasWeight
        // compares integers.
        return api("Record", "GetRecordSince", Map.of("token", mToken)).getAsJsonObject("data").getAsJsonArray("records");
    }

    private boolean serverHasWeight(int tenths) {
        JsonArray records = serverRecords();
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getAsJsonObject().get("weight").getAsInt() == tenths) return true;
        }
        return false;
    }

    /** An "upower scale" advertisement and an "AirScale" GATT frame each show, store and upload a weighing. */
    @Test
    public void advertisementAndGattFrameShowStoreAndUploadTheWeighing() {
        MainActivity main = openMainWithScale(signIn());
        // Advertisement: frame at scan-record bytes 11..18, state 0 = finished, 70.0 kg (resistance fixed at 500).
        byte[] adv = new byte[31];
        System.arraycopy(frame(0, 700, 0), 0, adv, 11, 8);
        scanCallback().onLeScan(scale("upower scale", "00:11:22:33:44:55"), -50, adv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Muscle and BMR depend on age, which changes with today's date, so they are checked
        // further down against this stored record rather than fixed numbers.
        Record stored = new DatabaseOperator(main).getLastRecord(uid());
        assertEquals(70.0f, stored.weight, 0.01f);
        assertEquals("70.0", text(main, R.id.tv_weight_value));
        // Fat does not use age: index 175²/500 = 61.25, FFM 57.33, fat (70-57.33)/70 = 18.1 %;
        // water 81.9 × 0.73 = 59.8 %, bone 2.8 kg, BMI 70/1.75² = 22.86 shown as 22.9.
        assertEquals("18.1%", text(main, R.id.tv_fat_value));
        assertEquals("59.8%", text(main, R.id.tv_water_value));
        assertEquals("2.8", text(main, R.id.tv_bone_weight));
        assertEquals("22.9", text(main, R.id.tv_bmi_value));
        assertEquals(String.format("%.1f%%", stored.muscle), text(main, R.id.tv_musle_value));
        assertEquals(String.valueOf(Math.round(stored.bmr)), text(main, R.id.tv_metabolism_value));
        assertEquals(main.getString(R.string.scale_fat_message_normal), text(main, R.id.tv_tip));
        // Both parts are needed: the record reaching the server, and the local copy flagged as
        // synced.
        waitUntil("upload of 70.0 kg, marked synced", () -> serverHasWeight(700)
                && new DatabaseOperator(main).getUnsyncedRecordOfUser(uid()) == null);
        // GATT: type 1, state 4 (fat measured), 80.0 kg, 480 ohm.
        BluetoothGattCharacteristic data = connectAirScale();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the GATT connection is up, the tip shows the connected message.
        assertEquals(main.getString(R.string.RootViewController_Have_Connected), text(main, R.id.tv_tip));
        // Notifications must be enabled on both characteristics, not just the data one.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, data.getDescriptor(CCC).getValue());
        assertArrayEquals("heart beats subscribed", BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                data.getService().getCharacteristic(CMD).getDescriptor(CCC).getValue());
        // 0x84 is type bit 1 with state 4. Weight is 800 tenths = 80.0 kg and resistance is 480
        // ohms, which is inside the usable range.
        notify(data, frame(0x84, 800, 480));
        assertEquals("80.0", text(main, R.id.tv_weight_value));
        // Index 30625/480 = 63.80; FFM -10.68+41.47+20.8+9.6 = 61.19; fat (80-61.19)/80 = 23.5 %.
        // Water 76.5 × 0.73 = 55.8 %, bone (32.56+46.725-19.2) × 0.05 = 3.0 kg, and BMI 80/3.0625
        // = 26.1.
        assertEquals("23.5%", text(main, R.id.tv_fat_value));
        assertEquals("55.8%", text(main, R.id.tv_water_value));
        assertEquals("3.0", text(main, R.id.tv_bone_weight));
        assertEquals("26.1", text(main, R.id.tv_bmi_value));
        assertEquals(main.getString(R.string.scale_fat_message_high), text(main, R.id.tv_tip));
        // The day record for today is this weighing, so the 80.0 kg record replaced the 70.0 kg
        // one as the latest of the day.
        assertEquals(80.0f, new DatabaseOperator(main).getDayRecord(String.valueOf(uid()),
                DateUtils.getStringFromDate(new Date(), "yyyy-MM-dd")).weight, 0.01f);
        waitUntil("upload of 80.0 kg", () -> serverHasWeight(800));
    }

    /** A type-1 frame with too low a resistance and a type-0 frame with too high a one show the fat errors, storing nothing. */
    @Test
    public void badImpedanceFramesShowTheFatErrors() {
        MainActivity main = openMainWithScale(signIn());
        BluetoothGattCharacteristic data = connectAirScale();
        // Type 1 with 150 ohms is below the 200 the decoder accepts for that type, so the
        // resistance decodes to -1, as RulesTest checks.
        notify(data, frame(0x84, 700, 150));
        assertEquals(main.getString(R.string.RootViewController_FatScale_Hint), text(main, R.id.tv_tip));
        assertEquals(main.getString(R.string.RootViewController_Error), text(main, R.id.tv_weight_value));
        // Type 0 with 1200 ohms is above the 1000 limit for that type, so it also decodes to -1.
        notify(data, frame(0x04, 700, 1200));
        assertEquals(main.getString(R.string.fat_error_tip_text), text(main, R.id.tv_tip));
        assertEquals("Error", text(main, R.id.tv_weight_value));
        // Neither frame left a record behind.
        assertNull(new DatabaseOperator(main).getLastRecord(uid()));
    }

    /** A GATT frame that fails its check sum, or a notification shorter than a frame, shows and stores nothing. */
    @Test
    public void badSumAndShortGattFramesAreDropped() {
        MainActivity main = openMainWithScale(signIn());
        BluetoothGattCharacteristic data = connectAirScale();
        shadowOf(Looper.getMainLooper()).idle();
        // The texts are read after connecting, so the comparisons below catch any change caused by
        // the two bad frames.
        String weight = text(main, R.id.tv_weight_value), tip = text(main, R.id.tv_tip);
        byte[] badSum = frame(0x84, 800, 480);
        // Raising the check byte by one makes its sum test fail.
        badSum[7]++;
        notify(data, badSum);
        // Five bytes is shorter than the 8-byte frame.
        notify(data, Arrays.copyOf(frame(0x84, 800, 480), 5));
        assertEquals(weight, text(main, R.id.tv_weight_value));
        assertEquals(tip, text(main, R.id.tv_tip));
        assertNull(new DatabaseOperator(main).getLastRecord(uid()));
    }

    /** A 160 kg fat frame after a 70 kg one shows the overload and does not store the 70 kg record a second time. */
    @Test
    public void overloadFrameStoresNothingAgain() {
        MainActivity main = openMainWithScale(signIn());
        BluetoothGattCharacteristic data = connectAirScale();
        // The 70 kg weighing must be stored and uploaded before the overload frame arrives.
        notify(data, frame(0x04, 700, 500));
        waitUntil("upload of 70.0 kg", () -> serverHasWeight(700));
        // 1600 tenths is 160 kg.
        notify(data, frame(0x04, 1600, 500));
        assertEquals(main.getString(R.string.RootViewController_Error_Over_Weight_kg), text(main, R.id.tv_tip));
        // One row in the record table: the 70 kg record, not written again.
        assertEquals(1, DatabaseUtils.queryNumEntries(new DatabaseHelper(main).getReadableDatabase(), DatabaseHelper.RECORD_TABLE));
    }

    /** An interrupted location request (empty result) still starts the scale service and shows the user. */
    @Test
    public void emptyPermissionResultStillStartsTheScale() {
        LoginActivity login = signIn();
        // signIn granted location, so it is denied again here before the main screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startNext(login, MainActivity.class);
        // Empty arrays are what an interrupted permission request delivers; the screen must still
        // go on.
        main.onRequestPermissionsResult(0x0004, new String[0], new int[0]);
        // The name comes from the profile registerWithProfile set.
        assertEquals("Ann", text(main, R.id.tv_user_name));
        assertEquals(AndroidBleService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Server records come down into the local database and local unsynced ones go up and are marked synced. */
    @Test
    public void openingTheMainScreenSyncsRecordsBothWays() {
        LoginActivity login = signIn();
        // The server keeps tenths, so weight 655 is 65.5 kg and fat 205 is 20.5 %.
        api("Record", "SetRecords", Map.of("token", mToken, "records", List.of(Map.of("time", "2024-03-02 08:00:00",
                "weight", 655, "fat", 205, "water", 580, "muscle", 350, "bone", 28, "bmi", 214, "bmr", 15000))));
        DatabaseOperator db = new DatabaseOperator(login);
        // A local unsynced record a day older than the server's, so after sync the newest local
        // record is the downloaded one.
        db.addRecord(new Record(0, uid(), DateUtils.getDateFromString("2024-03-01 08:00:00", "yyyy-MM-dd HH:mm:ss"),
                66.0f, 21f, 57f, 34f, 2.9f, 21.6f, 1510f, 0, 0, 0, 0, "", 0, 0));
        MainActivity main = startNext(login, MainActivity.class);
        // Both directions must finish: 66.0 kg (660) on the server and no unsynced records left
        // locally.
        waitUntil("both ways synced", () -> serverHasWeight(660) && db.getUnsyncedRecordOfUser(uid()) == null);
        Record last = db.getLastRecord(uid());
        assertEquals(65.5f, last.weight, 0.01f);
        assertEquals(20.5f, last.fat, 0.01f);
        assertEquals(1, last.isSync);
        assertEquals("65.5", text(main, R.id.tv_weight_value));
        // Two records: the uploaded one and the server's own, with the downloaded record not sent
        // back as a copy.
        assertEquals(2, serverRecords().size());
    }

    /** A token the server does not know logs the user out to LoginActivity with the email filled in. */
    @Test
    public void invalidTokenSendsUserBackToLogin() {
        LoginActivity login = signIn();
        // Resetting the server leaves the app holding a token the server no longer knows.
        SERVER.reset();
        MainActivity main = startNext(login, MainActivity.class);
        assertEquals(main.getString(R.string.invalid_token), waitForAlert());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the alert runs the logout and opens the login screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoginActivity again = startNext(main, LoginActivity.class);
        assertEquals(EMAIL, ((EditText) again.findViewById(R.id.email_edit_text)).getText().toString());
        // Logout empties the saved token and the session token, while the email is kept for the
        // login field.
        assertEquals("", DataPreference.getInstance(main).getUserToken());
        assertNull(UserUtils.getInstance().getToken());
        assertTrue(main.isFinishing());
    }

    /** Fat, muscle, water and bone buttons show the tip for the band of the last record. */
    @Test
    public void tipButtonsShowTheBandOfTheLastRecord() {
        LoginActivity login = signIn();
        // fat 25 % high, muscle 35 % normal, water 38 % low, bone 3.5 kg high
        new DatabaseOperator(login).addRecord(new Record(0, uid(), new Date(),
                72f, 25f, 38f, 35f, 3.5f, 23.5f, 1600f, 1, 0, 0, 0, "", 0, 0));
        MainActivity main = startNext(login, MainActivity.class);
        // Each pair is a button id and the tip string expected after tapping it.
        int[][] cases = {{R.id.fat_button, R.string.scale_fat_message_high}, {R.id.muscle_button, R.string.scale_muscle_message_normal},
                {R.id.water_button, R.string.scale_water_message_low}, {R.id.bone_button, R.string.scale_bone_message_high}};
        for (int[] c : cases) {
            main.findViewById(c[0]).performClick();
            assertEquals(main.getString(c[1]), text(main, R.id.tv_tip));
        }
    }

    /** The service stops with its radio retries, its scan and its GATT connection. */
    @Test
    public void destroyedServiceLeavesNoRetryScanOrConnection() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Robolectric.buildService(AndroidBleService.class).create().destroy(); // radio off: a retry was pending
        // Idles past any retry delay, so a retry still pending after destroy would have registered
        // a scan by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // With the radio on, the second service scans at once and connects to the reported device.
        adapter.enable();
        ServiceController<AndroidBleService> service = Robolectric.buildService(AndroidBleService.class).create();
        scanCallback().onLeScan(scale("AirScale", "00:11:22:33:44:77"), -50, new byte[31]);
        BluetoothGatt gatt = service.get().mConnectedBluetoothGatt;
        // Destroying it must remove the scan callback and close that GATT connection.
        service.destroy();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** A BlePort goes through Java serialization and comes back with the same device. */
    @Test
    public void blePortSerializesWithItsDevice() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The BlePort wraps the device, which must survive writing and reading back.
        new ObjectOutputStream(bytes).writeObject(new BlePort(scale("AirScale", "00:11:22:33:44:88")));
        BlePort back = (BlePort) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("00:11:22:33:44:88", back._device.getAddress());
    }
}
