/*
 * Drives the app's profile screens end to end with Robolectric against the in-JVM API server that
 * AppTestCase resets before each test. Most tests register an account through the raw API helpers,
 * then sign in through the real activation and login screens, and check what shows on screen, what
 * the server holds afterwards, and sometimes the local database or preferences. Helpers open
 * settings rows from the left menu and work the wheel pickers by their NumberPicker children.
 * Background HTTP answers are awaited with waitUntil, while purely local UI changes are settled by
 * idling the main looper.
 */
package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.ui.AboutActivity;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.ui.SplashActivity;
import com.dorrivio.android.airscaleu.ui.UserEditActivity;
import com.dorrivio.android.airscaleu.ui.UserInfoActivity;
import com.dorrivio.android.airscaleu.ui.VisitorActivity;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

/** Guest, user info, profile editing, settings, password change, about. */
public class ProfileTest extends AppTestCase {
    /**
     * One account shared by all the signed-in tests; each test registers it again because the
     * server is reset before every test.
     */
    private static final String EMAIL = "alice@example.com", PW = "secret1";

    /** Signs in through LoginActivity (agreement confirmed, email and password typed) and starts the main screen. */
    private MainActivity signIn(String password) {
        // Grants location and storage permissions to the application before any screen is created,
        // so the activities find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reads from the inside out: activate the app, check that the splash asked for
        // LoginActivity and start it, log in, then check that MainActivity was asked for and start
        // it.
        return startNext(logIn(startNext(activate(), LoginActivity.class), EMAIL, password), MainActivity.class);
    }

    /** Opens settings from the left menu and taps one of its rows. */
    private static void setting(MainActivity main, int rowId) {
        main.findViewById(R.id.menu_button).performClick();
        main.findViewById(R.id.slide_menu_layout).findViewById(R.id.setting_button).performClick();
        // Idles so that the settings content is laid out inside menu_content before a row in it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_content).findViewById(rowId).performClick();
    }

    /** Sets the newest picker's wheels to the values given, in order, and taps its submit button. */
    private static void pick(int... values) {
        // The submit button is found by its tag; its grandparent holds the wheel container as
        // child 1.
        View submit = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("submit");
        ViewGroup wheels = (ViewGroup) ((ViewGroup) submit.getParent().getParent()).getChildAt(1);
        // Only NumberPicker children use up a value, so other views between the wheels are
        // skipped; values needs at least one entry per wheel or the index runs past the array.
        for (int i = 0, w = 0; i < wheels.getChildCount(); i++) {
            if (wheels.getChildAt(i) instanceof NumberPicker) ((NumberPicker) wheels.getChildAt(i)).setValue(values[w++]);
        }
        submit.performClick();
    }

    /**
     * Posts one record straight to the server with the token; the tests expect its weight of 700
     * to show as "70.0" once synced.
     */
    private static void storeRecordOnServer(String token) {
        api("Record", "SetRecord", Map.of("token", token, "record", Map.of("time", "2024-03-05 08:00:00",
                "weight", 700, "fat", 250, "water", 380, "muscle", 350, "bone", 25, "bmi", 229, "bmr", 16000)));
    }

    /** A guest picks a birthday and a height unit and types a height; the main screen opens with menus shut. */
    @Test
    public void guestEntersMainScreenWithoutMenus() {
        // Only location is granted here, since the guest flow uses no storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = startNext(activate(), LoginActivity.class);
        login.findViewById(R.id.visitor_button).performClick();
        VisitorActivity visitor = startNext(login, VisitorActivity.class);
        visitor.findViewById(R.id.fl_birthday).performClick();
        // Wheels in order year, month, day; the text shown pads the month and day to two digits.
        pick(1990, 5, 20);
        assertEquals("1990/05/20", text(visitor, R.id.tv_birthday));
        visitor.findViewById(R.id.tv_height_unit).performClick();
        // Index 1 on the unit wheel selects feet, as the next assertion checks.
        pick(1);
        assertEquals("ft", text(visitor, R.id.tv_height_unit));
        ((EditText) visitor.findViewById(R.id.height_edit)).setText("5.75");
        visitor.findViewById(R.id.confirm_button).performClick();
        MainActivity main = startNext(visitor, MainActivity.class);
        assertEquals("Guest", text(main, R.id.tv_user_name));
        // 5.75 ft is stored in centimetres: 5.75 × 30.48 = 175.26, within 0.05 of 175.3.
        assertEquals(175.3f, UserUtils.getInstance().getUser().height, 0.05f); // feet
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_button).getVisibility());
        main.findViewById(R.id.menu_button).performClick();
        main.findViewById(R.id.user_manage_button).performClick();
        ViewGroup sliding = main.findViewById(R.id.slideMenu);
        // Children 1 and 2 of the sliding menu are the two side menus; for a guest both stay GONE
        // even after their buttons are tapped.
        assertEquals(View.GONE, sliding.getChildAt(1).getVisibility());
        assertEquals(View.GONE, sliding.getChildAt(2).getVisibility());
    }

    /** A future birthday and a height of 300 or below 0 are refused with an alert. */
    @Test
    public void guestRefusesFutureBirthdayAndOutOfRangeHeight() {
        LoginActivity login = startNext(activate(), LoginActivity.class);
        login.findViewById(R.id.visitor_button).performClick();
        VisitorActivity visitor = startNext(login, VisitorActivity.class);
        TextView birthday = visitor.findViewById(R.id.tv_birthday);
        EditText height = visitor.findViewById(R.id.height_edit);
        // The birthday is written straight into the text view, so the height checks below do not
        // depend on a picker.
        birthday.setText("1990/05/20");
        for (String h : new String[]{"300", "-1"}) {
            height.setText(h);
            visitor.findViewById(R.id.confirm_button).performClick();
            // Both 300 and -1 give the same alert, whose message ends in the upper bound 300.
            assertEquals(visitor.getString(R.string.act_log_msg_height_interval) + " 300", waitForAlert());
        }
        height.setText("175");
        // the wheels stop at today, so the later day is put in the text the picker writes
        birthday.setText(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(System.currentTimeMillis() + 86_400_000L * 2)));
        visitor.findViewById(R.id.confirm_button).performClick();
        assertEquals(visitor.getString(R.string.birthday_error), waitForAlert());
        // After all the refusals no activity was asked for.
        assertEquals(null, shadowOf(visitor).getNextStartedActivity());
    }

    /** Profile and the server's body tags show; a cropped avatar is uploaded and the menu shows it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userInfoShowsProfileAndTagsAndUploadsAvatar() throws Exception {
        // The language preference is stored before any screen is created.
        DataPreference.getInstance(RuntimeEnvironment.getApplication()).saveAppLanguage(Locale.SIMPLIFIED_CHINESE.toString());
        String token = registerWithProfile(EMAIL, PW, "Alice");
        storeRecordOnServer(token);
        MainActivity main = signIn(PW);
        // The record posted above arrives through the app's sync, so the test waits until the main
        // screen shows its weight.
        waitUntil("synced record", () -> "70.0".equals(text(main, R.id.tv_weight_value)));
        main.findViewById(R.id.menu_button).performClick();
        main.findViewById(R.id.user_info_button).performClick();
        UserInfoActivity info = startNext(main, UserInfoActivity.class);
        assertEquals("Alice", text(info, R.id.tv_user_name));
        assertEquals("1990/05/20", text(info, R.id.tv_birthday));
        assertEquals("175.0", text(info, R.id.tv_height));
        assertEquals("68.0", text(info, R.id.tv_goal_weight));
        // The tag texts fill in once the server answers, so the test waits until the last two are
        // non-empty.
        waitUntil("tags", () -> text(info, R.id.tv_bone_desc).length() > 0 && text(info, R.id.tv_water_desc).length() > 0);
        assertEquals("Body fat: high", text(info, R.id.tv_fat_desc));
        assertEquals("Muscle: normal", text(info, R.id.tv_muscle_desc));
        assertEquals("Body water: low", text(info, R.id.tv_water_desc));
        assertEquals("Bone mass: normal", text(info, R.id.tv_bone_desc));

        info.findViewById(R.id.iv_user_photo).performClick();
        // The negative button of the photo dialog leads to the gallery pick intent checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 32×32 solid red PNG in the external cache stands in for the picked photo, so it can
        // later be found by its centre pixel and compared byte for byte.
        File image = new File(info.getExternalCacheDir(), "face.png");
        Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the pick with the file's URI makes the app ask for a crop next.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop app is simulated by copying the image to the output URI the app supplied, so
        // the "cropped" file is byte-identical to the original.
        Files.copy(image.toPath(), new File(output.getPath()).toPath());
        // The menu's avatar view is taken from the main screen, which stays alive behind the info
        // screen.
        ImageView menuPhoto = main.findViewById(R.id.slide_menu_layout).findViewById(R.id.iv_user_photo);
        // The crop result carries no data; the app reads the file at its own output URI.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload and the menu refresh finish asynchronously, so the test waits until the menu
        // avatar's centre pixel is red.
        waitUntil("menu avatar", () -> {
            Bitmap shown = menuPhoto.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) menuPhoto.getDrawable()).getBitmap() : null;
            return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.RED;
        });
        // The server's avatar URL must serve exactly the bytes of the copied file, which proves
        // the cropped file itself was uploaded.
        String url = api("User", "GetAvatar", Map.of("token", UserUtils.getInstance().getToken()))
                .getAsJsonObject("data").get("url").getAsString();
        try (java.io.InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }

    /** Saved edits reach the server, the local database and the listening screens. */
    @Test
    public void editedProfileReachesServerDatabaseAndScreens() {
        registerWithProfile(EMAIL, PW, "Alice");
        MainActivity main = signIn(PW);
        main.findViewById(R.id.menu_button).performClick();
        main.findViewById(R.id.user_info_button).performClick();
        UserInfoActivity info = startNext(main, UserInfoActivity.class);
        info.findViewById(R.id.edit_button).performClick();
        UserEditActivity edit = startNext(info, UserEditActivity.class);
        assertEquals("Alice", text(edit, R.id.name_edit));
        ((EditText) edit.findViewById(R.id.name_edit)).setText("Alicia");
        ((EditText) edit.findViewById(R.id.goal_weight_edit)).setText("61.5");
        edit.findViewById(R.id.save_button).performClick();
        // The edit screen finishes only after the save goes through, so isFinishing marks
        // completion.
        waitUntil("saved", edit::isFinishing);
        JsonObject server = api("User", "GetInfo", Map.of("token", UserUtils.getInstance().getToken())).getAsJsonObject("data");
        assertEquals("Alicia", server.get("name").getAsString());
        assertEquals(61.5f, server.get("goalWeight").getAsFloat(), 0.01f);
        // A fresh DatabaseOperator reads the stored user by email to confirm the local copy
        // changed too.
        assertEquals("Alicia", new DatabaseOperator(edit).getUserByEmail(EMAIL).name);
        // Idles so that updates posted to the info and main screens run before their texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alicia", text(info, R.id.tv_user_name));
        assertEquals("61.5", text(info, R.id.tv_goal_weight));
        assertEquals("Alicia", text(main, R.id.tv_user_name));
        assertEquals("61.5", text(main, R.id.tv_target_weight));
    }

    /** The lb unit shows values in pounds and is saved; dark mode sets and keeps night mode. */
    @Test
    public void settingsUnitAndDarkMode() {
        // The token from registration is reused to post the record.
        storeRecordOnServer(registerWithProfile(EMAIL, PW, "Alice"));
        MainActivity main = signIn(PW);
        waitUntil("synced record", () -> "70.0".equals(text(main, R.id.tv_weight_value)));
        setting(main, R.id.weight_button);
        // Index 1 on the unit wheel selects pounds.
        pick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lb", text(main, R.id.tv_weight_unit_value));
        // 70 kg × 2.2046 = 154.32 gives "154.3"; the goal of 68 kg gives 149.91, shown as "149.9".
        assertEquals("154.3", text(main, R.id.tv_weight_value));
        assertEquals("149.9", text(main, R.id.tv_target_weight));
        assertEquals("lb", DataPreference.getInstance(main).getWeightUnit());

        main.findViewById(R.id.menu_content).findViewById(R.id.user_interface_button).performClick();
        pick(0); // no idle: the recreation AppCompat posts would also reach activities earlier tests left alive
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(DataPreference.getInstance(main).isDarkMode());
        // Switching night mode asks for the splash screen, restarting the app from its launcher.
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Resetting the default mode and re-running Application.onCreate shows that the saved
        // dark-mode preference restores MODE_NIGHT_YES on start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /** Chinese is sent to the server and the restarted main menu shows the Chinese-only entries. */
    @Test
    public void settingsChineseLanguage() {
        registerWithProfile(EMAIL, PW, "Alice");
        MainActivity main = signIn(PW);
        View menu = main.findViewById(R.id.slide_menu_layout);
        // Before the switch the Chinese-only entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.health_analyse_button).getVisibility());
        setting(main, R.id.language_button);
        // Index 1 on the language wheel selects Chinese.
        pick(1);
        // The main screen asks for its own restart only after the change is handled, so the server
        // check runs after this wait.
        waitUntil("restart", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("zh", api("User", "GetInfo", Map.of("token", UserUtils.getInstance().getToken()))
                .getAsJsonObject("data").get("language").getAsString());
        // The restarted main screen is built from the intent the old one sent.
        MainActivity again = startNext(main, MainActivity.class);
        View zhMenu = again.findViewById(R.id.slide_menu_layout);
        for (int id : new int[]{R.id.health_analyse_button, R.id.integral_rank_button, R.id.activity_button}) {
            assertEquals(View.VISIBLE, zhMenu.findViewById(id).getVisibility());
        }
    }

    /** A good change is accepted and the new password logs in on the server. */
    @Test
    public void changedPasswordLogsIn() {
        registerWithProfile(EMAIL, PW, "Alice");
        MainActivity main = signIn(PW);
        setting(main, R.id.update_pas_button);
        // Tapping the row shows the password dialog as the newest alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.old_pas_edit)).setText(PW);
        ((EditText) dialog.findViewById(R.id.new_pas_edit)).setText("better2");
        ((EditText) dialog.findViewById(R.id.new_confirm_pas_edit)).setText("better2");
        dialog.findViewById(R.id.confirm_button).performClick();
        // The dialog closes once the server accepts the change.
        waitUntil("password changed", () -> !dialog.isShowing());
        assertEquals(main.getString(R.string.success_change_password), ShadowToast.getTextOfLatestToast());
        // A login with the new password returns code 0 and one with the old password returns code
        // 3.
        assertEquals(0, api("User", "Login", Map.of("email", EMAIL, "password", "better2")).get("code").getAsInt());
        assertEquals(3, api("User", "Login", Map.of("email", EMAIL, "password", PW)).get("code").getAsInt());
        // The password the app remembers for this email now holds the new one.
        assertEquals("better2", DataPreference.getInstance(main).getPasByEmail(EMAIL));
    }

    /** Empty fields, a mismatch, a short or unchanged password are refused before the server. */
    @Test
    public void passwordDialogRefusesBadInput() {
        registerWithProfile(EMAIL, PW, "Alice");
        MainActivity main = signIn(PW);
        setting(main, R.id.update_pas_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each row holds the old, new and confirm texts and the alert expected for them; "abc" is
        // too short, and the last row reuses the current password as the new one.
        String[][] cases = {{"", "better2", "better2", main.getString(R.string.old_password_cannot_empty)},
                {PW, "", "better2", main.getString(R.string.new_password_cannot_empty)},
                {PW, "better2", "", main.getString(R.string.check_new_password_cannot_empty)},
                {PW, "better2", "better3", main.getString(R.string.new_password_different)},
                {PW, "abc", "abc", main.getString(R.string.act_reg_val_password_length)},
                {PW, PW, PW, main.getString(R.string.old_new_password_same)}};
        for (String[] c : cases) {
            ((EditText) dialog.findViewById(R.id.old_pas_edit)).setText(c[0]);
            ((EditText) dialog.findViewById(R.id.new_pas_edit)).setText(c[1]);
            ((EditText) dialog.findViewById(R.id.new_confirm_pas_edit)).setText(c[2]);
            // The same dialog is reused for every case, which works only if it stays open after
            // each refusal.
            dialog.findViewById(R.id.confirm_button).performClick();
            assertEquals(c[3], waitForAlert());
        }
        assertTrue(dialog.isShowing());
        // The unchanged server password still logs in, so none of the cases reached the server.
        assertEquals(0, api("User", "Login", Map.of("email", EMAIL, "password", PW)).get("code").getAsInt());
    }

    /** The about page shows the activation's name, telephone, address and version. */
    @Test
    public void aboutShowsActivationDetails() {
        activate();
        // AboutActivity is started directly; its texts come from the details stored by activate().
        AboutActivity about = start(AboutActivity.class);
        assertEquals("Example Brand", text(about, R.id.tv_name));
        assertEquals("Tel: 00 00 000 00 00", text(about, R.id.tv_telephone));
        assertEquals("Address: 1 Example Street, Example City", text(about, R.id.tv_address));
        assertEquals("Version: 1.0", text(about, R.id.tv_version));
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_telephone).getVisibility());
    }
}
