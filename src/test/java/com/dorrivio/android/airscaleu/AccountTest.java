/*
 * Exercises the account screens through their real views: tests type into fields, click buttons,
 * wait with waitUntil for results that arrive later, and assert on the alerts, toasts, started
 * activities and DataPreference values left behind. alertOf is the shared step for any action that
 * ends in an alert: it clicks, waits for a showing alert with a message, optionally checks its
 * button contrast, presses OK and drains the main looper. setUp grants fine location and clears
 * queued starts before each test, and the two tests that set checkButtons run with native graphics
 * so real pixels can be checked.
 */
package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivio.android.airscale.wxapi.WXEntryActivity;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.ui.RegisterActivity;
import com.dorrivio.android.airscaleu.ui.UserEditActivity;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import androidx.appcompat.app.AppCompatDelegate;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Agreement, register, log in, password reset, WeChat sign-in, log out; then their error paths. */
public class AccountTest extends AppTestCase {
    private Application app;

    @Before
    public void setUp() {
        activate();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so fine-location permission checks in the screens
        // under test succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clears start intents queued earlier so each test's start queries see only the starts it
        // caused.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * setText replaces the field's text, so looped cases reuse the same fields without clearing
     * them.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Set by the tests run with native graphics: alertOf then checks that the alert's buttons can be read. */
    private boolean checkButtons;

    /** Clicks the view, returns the alert it leads to (not the loading dialog) and closes it with OK. */
    private String alertOf(View button) {
        button.performClick();
        // isShowing rules out the previous alert, which stays the latest until a new one appears
        // but was already closed by its own OK; the message check passes over any dialog without
        // one.
        waitUntil("an alert", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage().length() > 0;
        });
        if (checkButtons) assertButtonsReadable(ShadowAlertDialog.getLatestAlertDialog());
        // Read before OK is pressed, since the click dismisses the alert.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // OK also runs whatever confirm action the alert carries; the logout test relies on this
        // to finish logging out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so work posted by the click has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Draws the alert: each shown button's label has pixels that stand out 2.5:1 or more from the card behind it. */
    private static void assertButtonsReadable(AlertDialog d) {
        View root = d.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels exist only under native graphics mode, which is why the tests that set
        // checkButtons also request it.
        root.draw(new Canvas(shot));
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button b = d.getButton(which);
            // A hidden button is skipped, such as Cancel on an alert shown without withCancel.
            if (!b.isShown()) continue;
            int[] at = new int[2];
            // Window coordinates match the bitmap because the bitmap is a drawing of the window's
            // root view.
            b.getLocationInWindow(at);
            // The pixel one step in from the button's top-left corner is taken as the card color.
            float card = Color.luminance(shot.getPixel(at[0] + 1, at[1] + 1));
            double best = 1;
            for (int x = at[0]; x < at[0] + b.getWidth(); x++) {
                for (int y = at[1]; y < at[1] + b.getHeight(); y++) {
                    float l = Color.luminance(shot.getPixel(x, y));
                    // Contrast ratio as in WCAG: white against black gives 1.05 / 0.05 = 21, and
                    // luminance 0.2 against white gives 1.05 / 0.25 = 4.2; best starts at 1,
                    // meaning no contrast, and keeps the highest ratio of any pixel.
                    best = Math.max(best, (Math.max(l, card) + 0.05) / (Math.min(l, card) + 0.05));
                }
            }
            // The message names the button label and the best ratio found, so a failure shows how
            // far short it fell.
            assertTrue(b.getText() + ": contrast " + best, best >= 2.5);
        }
    }

    private LoginActivity agreedLogin() {
        // Stored before the screen starts, so the screen opens with the agreement already
        // accepted.
        DataPreference.getInstance(app).saveAgreement(true);
        return start(LoginActivity.class);
    }

    private static void login(LoginActivity login, String email, String pas) {
        type(login, R.id.email_edit_text, email);
        type(login, R.id.pas_edit_text, pas);
        // Only clicks; callers wait for the outcome themselves.
        login.findViewById(R.id.login_button).performClick();
    }

    private <T extends Activity> T awaitNext(Activity from, Class<T> cls) {
        // peek leaves the started intent queued, for startNext to take.
        waitUntil(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return startNext(from, cls);
    }

    private static Dialog awaitDialog(int viewId) {
        // Requiring the view id passes over other showing dialogs, such as a loading dialog, that
        // may be the latest.
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The check box loads and shows the agreement; cancel leaves it clear, confirm ticks it for good. */
    @Test
    public void agreementConfirmIsRememberedAndCancelLeavesBoxClear() {
        LoginActivity login = start(LoginActivity.class);
        View box = login.findViewById(R.id.iv_check_box);
        // The agreement dialog is awaited rather than read right after the click, because its
        // content may arrive later.
        box.performClick();
        Dialog dialog = awaitDialog(R.id.tv_content);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("User Agreement"));
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(box.isSelected());
        assertFalse(DataPreference.getInstance(app).isAgreement());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        box.performClick();
        Dialog second = awaitDialog(R.id.tv_content);
        // A reference comparison: a second click builds a new dialog instead of reopening the
        // first.
        assertTrue(second != dialog);
        second.findViewById(R.id.confirm_button).performClick();
        assertTrue(box.isSelected());
        assertTrue(DataPreference.getInstance(app).isAgreement());
        // A fresh login screen reads the stored flag: the box starts ticked and disabled, so it
        // cannot be unticked.
        View again = start(LoginActivity.class).findViewById(R.id.iv_check_box);
        assertTrue(again.isSelected());
        assertFalse(again.isEnabled());
    }

    /** Register and log in (incomplete profile, in dark mode): a new account is created and logging in with it opens the profile editor. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerCreatesAccountThatLogsInToProfileEditor() {
        checkButtons = true;
        // Night mode is set before any screen starts, so the contrast check runs against
        // dark-theme alerts.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        LoginActivity login = agreedLogin();
        login.findViewById(R.id.register_button).performClick();
        // Takes the intent queued by the register click.
        RegisterActivity reg = startNext(login, RegisterActivity.class);
        type(reg, R.id.email_edit_text, "new@example.com");
        type(reg, R.id.pas_edit_text, "secret1");
        assertEquals(reg.getString(R.string.register_success), alertOf(reg.findViewById(R.id.register_button)));
        // The register screen is finishing once the success alert has been dismissed.
        assertTrue(reg.isFinishing());

        // The login screen from before registering is still the one used to log in.
        login(login, "new@example.com", "secret1");
        Intent next = awaitNext(login, UserEditActivity.class).getIntent();
        assertEquals("new@example.com", next.getStringExtra("email"));
        assertEquals(login.getString(R.string.improve_user_info_tip), ShadowToast.getTextOfLatestToast());
        // An incomplete profile leads to the editor without a stored token.
        assertTrue(DataPreference.getInstance(app).getUserToken().isEmpty());
    }

    /** Local checks and the server's taken-email and bad-format codes each give their alert. */
    @Test
    public void registerRefusesTakenEmailShortPasswordAndBadInput() {
        // Seeds the account whose email the last case reuses, so that case is refused as already
        // existing.
        registerWithProfile("taken@example.com", "secret1", "Tom");
        // Without a stored agreement, register would stop at the agreement toast, as the last test
        // shows.
        DataPreference.getInstance(app).saveAgreement(true);
        RegisterActivity reg = start(RegisterActivity.class);
        View button = reg.findViewById(R.id.register_button);
        // Passwords of 5 and 17 characters both get the length alert while the 7-character one
        // passes; the address without a dot in its domain gets the plain format alert, while the
        // double-dot one gets a separate format-error alert.
        String[][] cases = {
                {"", "secret1", reg.getString(R.string.act_reg_val_username_null)},
                {"a@example.com", "", reg.getString(R.string.act_reg_val_password_null)},
                {"a@example.com", "12345", reg.getString(R.string.act_reg_val_password_length)},
                {"a@example.com", "12345678901234567", reg.getString(R.string.act_reg_val_password_length)},
                {"a@example", "secret1", reg.getString(R.string.act_log_val_username_format)},
                {"a@b..com", "secret1", reg.getString(R.string.act_reg_txt_email_format_error)},
                {"taken@example.com", "secret1", reg.getString(R.string.act_reg_txt_email_exist)}};
        for (String[] c : cases) {
            type(reg, R.id.email_edit_text, c[0]);
            type(reg, R.id.pas_edit_text, c[1]);
            // The case's email and password prefix the assertion message, so a failure names its
            // case.
            assertEquals(c[0] + "/" + c[1], c[2], alertOf(button));
        }
        // No refusal closes the register screen.
        assertFalse(reg.isFinishing());
    }

    /** A complete profile logs in to the main screen showing name and goal weight, with the session saved. */
    @Test
    public void loginWithCompleteProfileShowsNameAndGoalOnMain() {
        registerWithProfile("ann@example.com", "secret1", "Ann");
        LoginActivity login = agreedLogin();
        login(login, "ann@example.com", "secret1");
        MainActivity main = awaitNext(login, MainActivity.class);
        // The login screen finishes once the main screen is open.
        assertTrue(login.isFinishing());
        assertEquals("Ann", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("68.0", ((TextView) main.findViewById(R.id.tv_target_weight)).getText().toString());
        assertEquals("ann@example.com", DataPreference.getInstance(app).getUserAccount());
        // The stored token matches the one held in memory, so the saved session is the live one.
        assertEquals(UserUtils.getInstance().getToken(), DataPreference.getInstance(app).getUserToken());
        // The password is saved under its email.
        assertEquals("secret1", DataPreference.getInstance(app).getPasByEmail("ann@example.com"));
    }

    /** Empty fields, a bad format, a wrong password and an unknown email each give their alert. */
    @Test
    public void loginAlertsForEmptyFieldWrongPasswordAndUnknownEmail() {
        registerWithProfile("ann@example.com", "secret1", "Ann");
        LoginActivity login = agreedLogin();
        View button = login.findViewById(R.id.login_button);
        // The first three cases are refused for their input; the last two have well-formed input
        // and are refused for the account.
        String[][] cases = {
                {"", "secret1", login.getString(R.string.act_log_val_username_null)},
                {"ann@example.com", "", login.getString(R.string.act_log_val_password_null)},
                {"ann@example", "secret1", login.getString(R.string.act_log_val_username_format)},
                {"ann@example.com", "wrong12", login.getString(R.string.act_log_txt_wrong_password)},
                {"bob@example.com", "secret1", login.getString(R.string.act_log_txt_email_not_exist)}};
        for (String[] c : cases) {
            type(login, R.id.email_edit_text, c[0]);
            type(login, R.id.pas_edit_text, c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], alertOf(button));
        }
        // None of the five attempts starts a screen or leaves a token behind.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UserUtils.getInstance().getToken());
    }

    /** A known email is reset (the old password then fails); an unknown one is told it does not exist. */
    @Test
    public void resetPasswordKnownEmailIsResetUnknownIsTold() {
        registerWithProfile("ann@example.com", "secret1", "Ann");
        LoginActivity login = agreedLogin();
        login.findViewById(R.id.forget_pas_button).performClick();
        Dialog dialog = awaitDialog(R.id.email_edit);
        ((EditText) dialog.findViewById(R.id.email_edit)).setText("nobody@example.com");
        // An unknown email keeps the dialog open for another try.
        assertEquals(login.getString(R.string.act_log_txt_email_not_exist), alertOf(dialog.findViewById(R.id.confirm_button)));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.email_edit)).setText("ann@example.com");
        assertEquals(login.getString(R.string.reset_pas_sent), alertOf(dialog.findViewById(R.id.confirm_button)));
        // Only a successful reset closes the dialog.
        assertFalse(dialog.isShowing());

        type(login, R.id.email_edit_text, "ann@example.com");
        type(login, R.id.pas_edit_text, "secret1");
        // The old password is now refused, showing that the reset changed it.
        assertEquals(login.getString(R.string.act_log_txt_wrong_password), alertOf(login.findViewById(R.id.login_button)));
    }

    /** Delivers a SendAuth answer to WXEntryActivity in the WeChat SDK's own intent format. */
    private void deliverWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        // Serializes the answer into the SDK's bundle form.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        args.launchMode = 1;
        // send must succeed for the delivery to count; the intent it starts is then read from the
        // app's queue.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // WXEntryActivity handles the answer and finishes at once.
        assertTrue(start(WXEntryActivity.class, intent).isFinishing());
    }

    /** WXEntryActivity broadcasts WeChat's code; LoginActivity signs the new WeChat user in to the profile editor. */
    @Test
    public void weChatResponseSignsNewWeChatUserIn() {
        LoginActivity login = agreedLogin();
        // ERR_OK with a code is the answer a completed sign-in delivers.
        deliverWeChat(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        Intent next = awaitNext(login, UserEditActivity.class).getIntent();
        // The generated account email is _wx followed by 32 lowercase hex digits.
        assertTrue(next.getStringExtra("email").matches("_wx[0-9a-f]{32}"));
        // The temporary user gets gender 1, male in the profile's encoding.
        assertEquals(1, UserUtils.getInstance().getTempUser().gender);
        assertFalse(next.getStringExtra("token").isEmpty());
    }

    /** A closed login screen unregisters its WeChat receiver, so recreated screens do not pile receivers up. */
    @Test
    public void closedLoginScreenLeavesNoReceiver() {
        // The count before the screen exists must equal the count after it is destroyed, so every
        // receiver it registers is also unregistered.
        int before = shadowOf(app).getRegisteredReceivers().size();
        Robolectric.buildActivity(LoginActivity.class).setup().destroy();
        assertEquals(before, shadowOf(app).getRegisteredReceivers().size());
    }

    /** The setting page's logout (reached from the main menu) clears the session and opens login with the email. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logoutFromSettingClearsSessionAndFillsLoginEmail() {
        checkButtons = true;
        registerWithProfile("ann@example.com", "secret1", "Ann");
        LoginActivity login = agreedLogin();
        login(login, "ann@example.com", "secret1");
        MainActivity main = awaitNext(login, MainActivity.class);
        main.findViewById(R.id.menu_button).performClick();
        main.findViewById(R.id.setting_button).performClick();
        // Runs the UI work posted by the menu clicks so the setting page's views exist before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        View logout = main.findViewById(R.id.logout_button);
        assertTrue(logout.isShown());
        // Pressing OK on this alert confirms the logout.
        assertEquals(main.getString(R.string.fra_set_txt_logout), alertOf(logout));
        // In-memory session values become null, while the stored ones become empty strings.
        assertNull(UserUtils.getInstance().getToken());
        assertNull(UserUtils.getInstance().getUser());
        assertEquals("", DataPreference.getInstance(app).getUserToken());
        assertEquals("", DataPreference.getInstance(app).getUserAccount());
        assertTrue(main.isFinishing());
        // The login screen started by logout is built from the queued intent.
        LoginActivity again = startNext(main, LoginActivity.class);
        assertEquals("ann@example.com", ((EditText) again.findViewById(R.id.email_edit_text)).getText().toString());
    }

    /** Error paths: no sign-in without the agreement; a cancelled WeChat answer and bad reset emails reach no account. */
    @Test
    public void unagreedLoginCancelledWeChatAndBadResetEmailsAreRefused() {
        registerWithProfile("ann@example.com", "secret1", "Ann");
        // Started without a stored agreement.
        LoginActivity login = start(LoginActivity.class);
        for (int id : new int[]{R.id.login_button, R.id.other_login_button}) {
            // Valid credentials are typed first so the refusal can only come from the missing
            // agreement, not from the input.
            login(login, "ann@example.com", "secret1");
            // Reset before each click so the latest toast comes from this click, not the previous
            // round.
            ShadowToast.reset();
            login.findViewById(id).performClick();
            assertEquals(login.getString(R.string.check_agreement_tip), ShadowToast.getTextOfLatestToast());
        }
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.email_edit_text, "x@example.com");
        type(reg, R.id.pas_edit_text, "secret1");
        ShadowToast.reset();
        reg.findViewById(R.id.register_button).performClick();
        assertEquals(reg.getString(R.string.check_agreement_tip), ShadowToast.getTextOfLatestToast());

        deliverWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, "wx-code-2");
        // A cancelled answer must not broadcast the WeChat sign-in action at all.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> LoginActivity.ACTION_WECHAT_LOGIN.equals(i.getAction())));
        // The login screen starts nothing in response.
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.forget_pas_button).performClick();
        Dialog dialog = awaitDialog(R.id.email_edit);
        ((EditText) dialog.findViewById(R.id.email_edit)).setText("");
        assertEquals(login.getString(R.string.act_log_val_username_null), alertOf(dialog.findViewById(R.id.confirm_button)));
        ((EditText) dialog.findViewById(R.id.email_edit)).setText("ann@");
        assertEquals(login.getString(R.string.act_log_val_username_format), alertOf(dialog.findViewById(R.id.confirm_button)));
        // Neither bad email closes the dialog.
        assertTrue(dialog.isShowing());
    }
}
