package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.SplashActivity;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.google.gson.JsonObject;
import com.scalevendor.api.VendorApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the app's tests: the vendor API stand-in runs in this JVM and the app is pointed at it;
 * each test starts from a fresh server and a signed-out session, and passes the activation screen
 * with the built-in code the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final VendorApiServer SERVER = VendorApiServer.start(0);
    private static final OkHttpClient HTTP = new OkHttpClient();
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    static {
        System.setProperty("airscale.api.url", SERVER.baseUrl());
    }

    @Before
    public void resetState() {
        SERVER.reset();
        UserUtils.getInstance().setUser(null);
        UserUtils.getInstance().setEmail(null);
        UserUtils.getInstance().setToken(null);
        UserUtils.getInstance().setTempUser(null);
        Setting.WEIGHT_UNIT = Setting.WeightUnit.WEIGHT_UNIT_KG;
        Setting.WEIGHT_UNIT_STRING = Setting.WeightUnitString.WEIGHT_UNIT_KG;
        Setting.LANGUAGE = "";
        Setting.isChinese = false;
    }

    /** Lets answers still on their way land in this test, then destroys the screens it started. */
    @After
    public void closeScreens() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<?> c : mStarted) {
            try {
                c.destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the app itself
            }
        }
    }

    /** Starts the launcher screen and enters a built-in activation code; returns the splash. */
    protected SplashActivity activate() {
        SplashActivity splash = start(SplashActivity.class);
        ((EditText) splash.findViewById(R.id.edit_text)).setText("201917");
        splash.findViewById(R.id.activate_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(true, DataPreference.getInstance(splash).isActivated());
        return splash;
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        mStarted.add(controller);
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Recreates a screen this test started, as a rotation does; returns the new instance. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T screen) {
        for (ActivityController<?> c : mStarted) if (c.get() == screen) return (T) c.recreate().get();
        throw new AssertionError("not started by this test");
    }

    /** Starts the activity that {@code from} asked for, checking its class. */
    protected <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    /** Ticks the agreement in its dialog, types the account and taps log in; returns once the next screen is asked for. */
    protected static LoginActivity logIn(LoginActivity login, String email, String password) {
        login.findViewById(R.id.iv_check_box).performClick();
        waitUntil("agreement", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_button) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_button).performClick();
        ((EditText) login.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.pas_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive on OkHttp's threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The message of the newest framework alert, once one that is not the loading dialog shows. */
    protected static String waitForAlert() {
        waitUntil("an alert", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage() != null && shadowOf(d).getMessage().length() > 0;
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Posts one request to the API stand-in as the app does and returns its "rep" object. */
    protected static JsonObject api(String object, String action, Map<String, ?> data) {
        Map<String, Object> req = new LinkedHashMap<>();
        req.put("product", "AirScale");
        req.put("object", object);
        req.put("action", action);
        req.put("data", data);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.put("version", "1.0");
        req.put("timestamp", timestamp);
        req.put("signature", Tools.md5(timestamp));
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("req", Tools.gson.toJson(req)).build();
        try (Response r = HTTP.newCall(new Request.Builder().url(SERVER.baseUrl()).post(body).build()).execute()) {
            return Tools.gson.fromJson(r.body().string(), JsonObject.class).getAsJsonObject("rep");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an account on the server with a complete profile; returns a fresh token. */
    protected static String registerWithProfile(String email, String password, String name) {
        api("User", "Register", Map.of("email", email, "password", Tools.md5(password)));
        String token = api("User", "Login", Map.of("email", email, "password", password))
                .getAsJsonObject("data").get("token").getAsString();
        api("User", "SetInfo", Map.of("token", token, "name", name, "gender", "1", "birthday", "1990-05-20",
                "height", "175.0", "goalWeight", "68.0", "language", "en"));
        return token;
    }
}
