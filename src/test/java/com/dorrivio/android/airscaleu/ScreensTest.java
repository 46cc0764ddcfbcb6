/*
 * Robolectric tests that drive the signed-in app's screens: the sliding menus, the week and month
 * charts, BMI analysis and advice, rankings, friend search, the events page, and two chart widgets
 * on their own. signIn must run first, because it sets mMain and mLeft, which openPage and the
 * other helpers read, and it makes Ann the current user whose id addRecord uses. A typical test
 * calls signIn, then stores records with addRecord, then uses openPage to swap the fragment in
 * menu_content and reads values back through text and child. Registration, activation, login,
 * server calls, waiting and alerts come from AppTestCase.
 */
package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.http.ApiUrl;
import com.dorrivio.android.airscaleu.ui.ActivityUI;
import com.dorrivio.android.airscaleu.ui.AddFriendActivity;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.MainActivity;
import com.dorrivio.android.airscaleu.ui.UserInfoActivity;
import com.dorrivio.android.airscaleu.ui.fragment.AnalystFragment;
import com.dorrivio.android.airscaleu.ui.fragment.HealthyChartFragment;
import com.dorrivio.android.airscaleu.ui.fragment.MonthChartFragment;
import com.dorrivio.android.airscaleu.ui.fragment.RankFragment;
import com.dorrivio.android.airscaleu.ui.fragment.SettingFragment;
import com.dorrivio.android.airscaleu.ui.fragment.WeekChartFragment;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.vo.User;
import com.dorrivio.android.airscaleu.widget.MonthChartView;
import com.dorrivio.android.airscaleu.widget.WeightAnimator;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Menus and accounts, charts, analysis, rankings and the events page of a signed-in user. */
public class ScreensTest extends AppTestCase {
    /**
     * Ann's credentials: signIn registers and logs in with them, and the ended-session test
     * expects the email to be carried back to login.
     */
    private static final String EMAIL = "ann@example.com", PW = "secret1";
    /**
     * The order is muscle, water, bone, fat, weight, and the expected-value arrays follow it: with
     * a record of fat 18.2, water 55.1, muscle 35.3, bone 2.8 and weight 70.5, the read-outs are
     * "35.3", "55.1", "2.8", "18.2", "70.5".
     */
    private static final int[] MEASURES = {R.id.muscle_button, R.id.water_button, R.id.bone_button,
            R.id.fat_button, R.id.weight_button};
    /**
     * The same application serves as context for the preferences, the database and the permission
     * shadow.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by signIn and replaced by recreate when a test rotates the screen.
     */
    private MainActivity mMain;
    /**
     * The SlidingMenu's child 1, the left menu; openPage checks its visibility before and after an
     * entry is tapped.
     */
    private View mLeft;

    /** Ann (complete profile, Chinese app language) signs in through the login screen; returns the main screen. */
    private MainActivity signIn() {
        // Ann has a complete profile, so login leads straight to MainActivity rather than to a
        // profile step.
        registerWithProfile(EMAIL, PW, "Ann");
        // The language is saved before MainActivity starts, so the screens start out in Chinese;
        // the rules dialog text asserted later is the Chinese one.
        DataPreference.getInstance(mApp).saveAppLanguage(Locale.SIMPLIFIED_CHINESE.toString());
        // The location permission is granted before the main screen is created, so it is already
        // in place when that screen starts.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The chain is: splash activation, then LoginActivity, then the credentials entered, then
        // MainActivity; each startNext takes the activity the previous one started.
        mMain = startNext(logIn(startNext(activate(), LoginActivity.class), EMAIL, PW), MainActivity.class);
        // A never-synced email reads back as the epoch in "yyyy-MM-dd HH:mm:ss" form, "1970-…" or
        // "1969-…" depending on the time zone, so the wait ends once the first sync has saved a
        // real time.
        waitUntil("first sync", () -> !DataPreference.getInstance(mApp).getSyncTimeByEmail(EMAIL).startsWith("19"));
        // Child 0 holds the main content with the menu and user buttons, child 1 is the left menu
        // and child 2 is the right user menu.
        mLeft = ((SlidingMenu) mMain.findViewById(R.id.slideMenu)).getChildAt(1);
        return mMain;
    }

    /** Opens the left menu with the main screen's menu button and taps one of its entries. */
    private Fragment openPage(int entry) {
        ((SlidingMenu) mMain.findViewById(R.id.slideMenu)).getChildAt(0).findViewById(R.id.menu_button).performClick();
        // The menu button must have opened the left menu, or tapping the entry would test nothing.
        assertEquals(View.VISIBLE, mLeft.getVisibility());
        mLeft.findViewById(entry).performClick();
        // 50 ms on the paused main looper lets the fragment transaction started by the entry
        // finish.
        idle(50);
        // For entries that start an activity or hide menu_content, this returns whatever fragment
        // is still in place, and callers ignore it.
        return mMain.getSupportFragmentManager().findFragmentById(R.id.menu_content);
    }

    /**
     * Adds the months first, then sets the day of the month if it is positive, then adds the days,
     * and pins the time to 12:00:00 so the record sits well inside its day. For example, day(0,
     * -1, 10) is the 10th of last month at noon, and day(-1, 0, 0) is yesterday at noon.
     */
    private Date day(int addDays, int addMonths, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, addMonths);
        if (dayOfMonth > 0) c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.add(Calendar.DATE, addDays);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    /**
     * Uses the current user's id, so it works only after signIn. The record's isSync argument is
     * 1, so the sync logic does not treat these local records as unsynced.
     */
    private void addRecord(Date time, float weight, float fat, float water, float muscle, float bone, float bmi) {
        int uid = UserUtils.getInstance().getUser().getId();
        new DatabaseOperator(mApp).addRecord(new Record(0, uid, time, weight, fat, water, muscle, bone, bmi,
                1600, 1, 0, 0, 0, "", 0, 0));
    }

    /**
     * Robolectric's main looper is paused; this advances its clock and runs every task due in that
     * span, so UI work posted with delays happens here.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns null while the dialog is missing or closed, which lets waitUntil poll for a dialog's
     * content.
     */
    private static View find(Dialog d, int id) {
        return d == null || !d.isShowing() ? null : d.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * idle(0) runs whatever the click posted for immediate execution before the caller asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Takes the next started intent off Robolectric's queue, so a second call sees the following
     * start.
     */
    private static String startedClass(MainActivity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Reads only the row views the RecyclerView has attached after a 50 ms layout pass, each as
     * "name points", for example "Bob 20".
     */
    private static List<String> rows(RecyclerView list) {
        idle(50);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.tv_user_name) + " " + text(list.getChildAt(i), R.id.tv_point));
        }
        return rows;
    }

    /**
     * The chart page holds its week and month charts as child fragments; if none has the class,
     * the test fails and the message names it.
     */
    private static <T> T child(Fragment parent, Class<T> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Depth-first, so wheels come in layout order: the month test relies on index 0 being the year
     * and index 1 the month.
     */
    private static void collectWheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWheels(((ViewGroup) v).getChildAt(i), out);
    }

    /** The left menu opens each page; the right menu lists the stored users and switching fills login. */
    @Test
    public void menusOpenPagesAndSwitchAccounts() {
        // Bob exists only in the local database with a saved password, which is enough for the
        // right menu to list him and prefill login.
        new DatabaseOperator(mApp).addUser(new User(0, "bob@example.com", null, "Bob", 2, new Date(0), 160, 55));
        DataPreference.getInstance(mApp).saveUserPas("bob@example.com", "bobpass1");
        signIn();
        // This array and pages pair by index: each entry must show its fragment in menu_content
        // and close the left menu.
        int[] entries = {R.id.health_chart_button, R.id.health_analyse_button, R.id.integral_rank_button, R.id.setting_button};
        Class<?>[] pages = {HealthyChartFragment.class, AnalystFragment.class, RankFragment.class, SettingFragment.class};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(pages[i], openPage(entries[i]).getClass());
            assertEquals(View.GONE, mLeft.getVisibility());
            assertEquals(View.VISIBLE, mMain.findViewById(R.id.menu_content).getVisibility());
        }
        assertEquals("Ann", text(mLeft, R.id.tv_user_name));
        // The weight entry goes back to the main view by hiding menu_content.
        openPage(R.id.weight_button);
        assertEquals(View.GONE, mMain.findViewById(R.id.menu_content).getVisibility());
        openPage(R.id.user_info_button);
        assertEquals(UserInfoActivity.class.getName(), startedClass(mMain));
        openPage(R.id.activity_button);
        assertEquals(ActivityUI.class.getName(), startedClass(mMain));

        SlidingMenu slide = mMain.findViewById(R.id.slideMenu);
        // The user button on the main content opens the right menu (child 2).
        slide.getChildAt(0).findViewById(R.id.user_manage_button).performClick();
        assertEquals(View.VISIBLE, slide.getChildAt(2).getVisibility());
        LinearLayout users = slide.getChildAt(2).findViewById(R.id.ll_user_layout);
        // Ann, the current user, comes first and Bob second.
        assertEquals(2, users.getChildCount());
        assertEquals("Ann", text(users.getChildAt(0), R.id.tv_user_name));
        assertEquals("Bob", text(users.getChildAt(1), R.id.tv_user_name));
        // Tapping another user's row starts login with that email and the password saved for it.
        users.getChildAt(1).performClick();
        LoginActivity login = startNext(mMain, LoginActivity.class);
        assertEquals("bob@example.com", text(login, R.id.email_edit_text));
        assertEquals("bobpass1", text(login, R.id.pas_edit_text));
    }

    /** Week and month charts show each stored measurement; picking a month and a day updates the read-out. */
    @Test
    public void chartsShowStoredValuesAndFollowPickedMonthAndDay() {
        signIn();
        // Day indexes run 0 for Sunday to 6 for Saturday. other is yesterday, or Monday when today
        // is Sunday, so it stays in the same Sunday-first week. For example, on Wednesday today is
        // 3, other is 2, and the record lands at day(-1).
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, other = today == 0 ? 1 : today - 1;
        // This day is 10, or 11 when today is the 10th, so it never equals today's day of the
        // month.
        int lastDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
        addRecord(day(other - today, 0, 0), 71.2f, 19.0f, 54.0f, 34.0f, 2.9f, 23.2f);
        addRecord(day(0, 0, 0), 70.5f, 18.2f, 55.1f, 35.3f, 2.8f, 23.0f);
        addRecord(day(0, -1, lastDay), 72.4f, 20.1f, 53.2f, 33.1f, 3.0f, 23.6f); // stored last, as a sync down does
        Fragment charts = openPage(R.id.health_chart_button);
        View week = child(charts, WeekChartFragment.class).getView();
        // The read-outs of today's record in MEASURES order.
        String[] values = {"35.3", "55.1", "2.8", "18.2", "70.5"};
        assertEquals("70.5", text(week, R.id.tv_cur_weight_val));
        // The weight view also shows a goal row; here it reads 68.0.
        assertEquals("68.0", text(week, R.id.tv_target_weight_val));
        for (int i = 0; i < MEASURES.length; i++) {
            click(charts.getView(), MEASURES[i]);
            assertEquals(values[i], text(week, R.id.tv_cur_weight_val));
        }
        ((LinearLayout) week.findViewById(R.id.week_layout)).getChildAt(other).performClick();
        assertEquals("71.2", text(week, R.id.tv_cur_weight_val));

        ((ViewPager) charts.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        idle(150);
        MonthChartFragment monthPage = child(charts, MonthChartFragment.class);
        View month = monthPage.getView();
        assertEquals("70.5", text(month, R.id.tv_cur_weight_val));
        for (int i = 0; i < MEASURES.length; i++) {
            click(charts.getView(), MEASURES[i]);
            assertEquals(values[i], text(month, R.id.tv_cur_weight_val));
        }
        // The month button opens a picker dialog whose wheels are collected from its decor view.
        click(month, R.id.month_button);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(picker.getWindow().getDecorView(), wheels);
        Calendar last = Calendar.getInstance();
        last.setTime(day(0, -1, lastDay));
        wheels.get(0).setValue(last.get(Calendar.YEAR));
        // The month wheel is 1-based while Calendar.MONTH is 0-based.
        wheels.get(1).setValue(last.get(Calendar.MONTH) + 1);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
        idle(50);
        // The month label must match the fragment's own text for the picked month.
        assertEquals(monthPage.getMonthStr(last.get(Calendar.MONTH) + 1), text(month, R.id.tv_month));
        ((LinearLayout) month.findViewById(R.id.month_layout)).getChildAt(lastDay - 1).performClick();
        assertEquals("72.4", text(month, R.id.tv_cur_weight_val));
    }

    /** The last record's BMI band image and the server's diet and sport advice show; the tabs switch them. */
    @Test
    public void analysisShowsBmiBandAndAdviceTabs() {
        signIn();
        addRecord(day(0, 0, 0), 70.5f, 18.2f, 55.1f, 35.3f, 2.8f, 23.0f);
        View page = openPage(R.id.health_analyse_button).getView();
        // The BMI read-out has one decimal, so 23.0f shows as "23.0".
        assertEquals("23.0", text(page, R.id.tv_bmi));
        assertEquals(R.mipmap.bmi_normal, shadowOf(((ImageView) page.findViewById(R.id.iv_bmi)).getDrawable()).getCreatedFromResId());
        // The advice arrives from the server after the page opens, so the test waits for non-empty
        // tip text.
        waitUntil("advice", () -> !text(page, R.id.tv_tip).isEmpty());
        String diet = text(page, R.id.tv_tip);
        assertTrue(diet, diet.startsWith("Keep your balanced diet") && diet.contains("Body fat is normal"));
        // The sport tab replaces the tip and marks its own button as selected; the diet tab brings
        // back the same diet text.
        click(page, R.id.sport_suggest_button);
        assertTrue(text(page, R.id.tv_tip).startsWith("Keep 150 minutes of moderate exercise"));
        assertTrue(page.findViewById(R.id.sport_suggest_button).isSelected());
        click(page, R.id.eat_suggest_button);
        assertEquals(diet, text(page, R.id.tv_tip));
    }

    /** The fat advice follows the user's gender: 25 % is high for a man of 36, not for a woman. */
    @Test
    public void fatAdviceFollowsGender() {
        signIn();
        addRecord(day(0, 0, 0), 70.5f, 25f, 55.1f, 35.3f, 2.8f, 23.0f);
        // Gender 1 is checked first, then 0; the in-memory user is changed before the page
        // reopens, so each opening asks for advice with the new gender.
        for (int gender : new int[]{1, 0}) {
            UserUtils.getInstance().getUser().gender = gender;
            View page = openPage(R.id.health_analyse_button).getView();
            waitUntil("advice", () -> !text(page, R.id.tv_tip).isEmpty());
            // Only gender 1 must get the high-fat line for the same 25 % record.
            assertEquals(text(page, R.id.tv_tip), gender == 1, text(page, R.id.tv_tip).contains("Body fat is high"));
        }
    }

    /** World and friends ranks, the rules dialog and the friend search show the server's data. */
    @Test
    public void rankingsRulesAndFriendSearch() {
        signIn();
        // Bob and Cara are registered on the server, and Bob's token is used to post records
        // directly.
        String bob = registerWithProfile("bob@example.com", "secret2", "Bob");
        registerWithProfile("cara@example.com", "secret3", "Cara");
        // Two records for Bob; the expected points fit the rules dialog's rates: 10 per weigh
        // record gives Bob 2 × 10 = 20, and 5 per login day gives Ann 5.
        api("Record", "SetRecords", Map.of("token", bob, "records", List.of(
                Map.of("time", "2024-01-02 08:00:00", "weight", 800), Map.of("time", "2024-01-03 08:00:00", "weight", 790))));
        View page = openPage(R.id.integral_rank_button).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitUntil("world ranks", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Bob 20", "Ann 5", "Cara 0"), rows(list));
        // Ann has no friends added, so the friends tab lists only her own row.
        click(page, R.id.rank_friend_button);
        waitUntil("friend ranks", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Ann 5"), rows(list));

        click(page, R.id.rule_button);
        // The rules dialog fills its message from a server answer, so the test polls until the
        // message view exists in a showing dialog.
        waitUntil("rules", () -> find(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_message) != null);
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        // The rules text is asserted in the app language set by signIn.
        assertEquals("每条称重记录    10\n每个登录日    5\n", ((TextView) rules.findViewById(R.id.dialog_message)).getText().toString());
        rules.findViewById(R.id.btn_close).performClick();
        assertTrue(!rules.isShowing());

        click(page, R.id.add_friend_button);
        AddFriendActivity search = startNext(mMain, AddFriendActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("bo");
        search.findViewById(R.id.search_button).performClick();
        RecyclerView found = search.findViewById(R.id.recyclerView);
        waitUntil("search", () -> found.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Bob 20"), rows(found));
    }

    /** The events page loads the events URL. */
    @Test
    public void eventsPageLoadsEventsUrl() {
        signIn();
        openPage(R.id.activity_button);
        ActivityUI events = startNext(mMain, ActivityUI.class);
        // The shadow WebView records the last URL passed to it.
        assertEquals(ApiUrl.ACTIVITY_URL, shadowOf((WebView) events.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** AnalystFragment's BMI bands at their limits; a zero weight shows BMI 0, the lowest band and the server's error. */
    @Test
    public void bmiBandLimitsAndZeroWeight() {
        signIn();
        // The BMI values pair with the images in bands by index and test both sides of each limit:
        // 16.4 is little low and 16.5 normal, 24.9 normal and 25 little high, 29.9 little high and
        // 30 very high. The last pair, 23 with zero weight, must show the lowest band.
        float[] bmis = {16.4f, 16.5f, 24.9f, 25f, 29.9f, 30f, 23f};
        int[] bands = {R.mipmap.bmi_little_low, R.mipmap.bmi_normal, R.mipmap.bmi_normal, R.mipmap.bmi_little_high,
                R.mipmap.bmi_little_high, R.mipmap.bmi_very_high, R.mipmap.bmi_little_low};
        for (int i = 0; i < bmis.length; i++) {
            // Only the last iteration stores a zero weight.
            float weight = i == bmis.length - 1 ? 0 : 70;
            // Each record is one minute later than the one before, so it is the newest and the
            // analysis page uses it.
            addRecord(new Date(day(0, 0, 0).getTime() + i * 60_000L), weight, 18, 55, 35, 2.8f, bmis[i]);
            View page = openPage(R.id.health_analyse_button).getView();
            assertEquals("bmi " + bmis[i], bands[i], shadowOf(((ImageView) page.findViewById(R.id.iv_bmi)).getDrawable()).getCreatedFromResId());
            // A zero weight shows a plain "0" instead of the formatted BMI; String.format uses the
            // default locale's decimal sign.
            assertEquals(weight == 0 ? "0" : String.format("%.1f", bmis[i]), text(page, R.id.tv_bmi));
            // No advice comes for the zero weight; the server answers with an error, which the
            // final assertion reads from the alert.
            if (weight > 0) waitUntil("advice", () -> !text(page, R.id.tv_tip).isEmpty());
        }
        assertEquals(mMain.getString(R.string.act_log_txt_server_error), waitForAlert());
    }

    /** In pounds the charts convert weight, bone and goal; the goal row shows for weight only; an empty day reads 0.0. */
    @Test
    public void chartsInPoundsAndEmptyDays() {
        // The unit is saved before sign-in, so the charts are created in pounds.
        DataPreference.getInstance(mApp).saveWeightUnit("lb");
        signIn();
        addRecord(day(0, 0, 0), 70.5f, 18.2f, 55.1f, 35.3f, 2.8f, 23.0f);
        Fragment charts = openPage(R.id.health_chart_button);
        View week = child(charts, WeekChartFragment.class).getView();
        // 70.5 kg × 2.2046 = 155.43, shown as "155.4"; the 68 kg goal gives 149.91, shown as
        // "149.9".
        assertEquals("155.4", text(week, R.id.tv_cur_weight_val));
        assertEquals("149.9 lb lb", text(week, R.id.tv_target_weight_val) + " " + text(week, R.id.tv_target_unit)
                + " " + text(week, R.id.tv_weight_unit));
        click(charts.getView(), R.id.bone_button);
        // Bone is a mass and is converted too: 2.8 × 2.2046 = 6.17, shown as "6.2".
        assertEquals("6.2 lb", text(week, R.id.tv_cur_weight_val) + " " + text(week, R.id.tv_weight_unit));
        assertEquals(View.INVISIBLE, week.findViewById(R.id.target_weight_layout).getVisibility());
        click(charts.getView(), R.id.muscle_button);
        // Muscle is a percentage, so it stays 35.3 with a "%" unit.
        assertEquals("35.3 %", text(week, R.id.tv_cur_weight_val) + " " + text(week, R.id.tv_weight_unit));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        ((LinearLayout) week.findViewById(R.id.week_layout)).getChildAt(today == 0 ? 1 : today - 1).performClick();
        assertEquals("0.0", text(week, R.id.tv_cur_weight_val));
    }

    /** The current user's row comes first, dimmed others after it, and tapping it opens nothing; "add" opens an empty login with back. */
    @Test
    public void rightMenuCurrentRowAndAddUser() {
        // A second, locally stored user makes a dimmed row appear after the current one.
        new DatabaseOperator(mApp).addUser(new User(0, "bob@example.com", null, "Bob", 2, new Date(0), 160, 55));
        signIn();
        View right = ((SlidingMenu) mMain.findViewById(R.id.slideMenu)).getChildAt(2);
        LinearLayout users = right.findViewById(R.id.ll_user_layout);
        assertEquals("Ann", text(users.getChildAt(0), R.id.tv_user_name));
        // The current user's gender icon is fully opaque; the others' icons are at half alpha.
        assertEquals(1f, users.getChildAt(0).findViewById(R.id.iv_gender).getAlpha(), 0);
        assertEquals(0.5f, users.getChildAt(1).findViewById(R.id.iv_gender).getAlpha(), 0);
        users.getChildAt(0).performClick();
        // Tapping the current user's own row starts no activity.
        assertNull(shadowOf(mMain).getNextStartedActivity());
        right.findViewById(R.id.add_user_button).performClick();
        LoginActivity login = startNext(mMain, LoginActivity.class);
        // Adding a user opens login with both fields empty and a back button to return.
        assertEquals("", text(login, R.id.email_edit_text) + text(login, R.id.pas_edit_text));
        assertEquals(View.VISIBLE, login.findViewById(R.id.back_button).getVisibility());
    }

    /** The week runs Sunday to Saturday and holds today whatever day the locale starts weeks on; after a rotation the buttons drive the restored pages. */
    @Test
    public void weekHoldsTodayInAnyLocaleAndChartsSurviveRecreate() {
        signIn();
        addRecord(day(0, 0, 0), 70.5f, 18.2f, 55.1f, 35.3f, 2.8f, 23.0f);
        // This is Sunday-first like the week row, so it stays valid whatever the default locale
        // says.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        Locale was = Locale.getDefault();
        try {
            for (Locale weekStart : new Locale[]{Locale.UK, new Locale("en", "EG")}) { // Monday, Saturday
                // Changing the default locale changes Calendar's first day of the week, which the
                // week row must not follow.
                Locale.setDefault(weekStart);
                View week = child(openPage(R.id.health_chart_button), WeekChartFragment.class).getView();
                // The child at today's Sunday-based index must be the selected cell.
                assertTrue(weekStart.toString(), ((LinearLayout) week.findViewById(R.id.week_layout)).getChildAt(today).isSelected());
                assertEquals("70.5", text(week, R.id.tv_cur_weight_val));
            }
        } finally {
            // The default locale is JVM-wide and is restored so that later tests are unaffected.
            Locale.setDefault(was);
        }
        // After recreation, the fragment manager restores the chart page; 150 ms lets the restored
        // views come up.
        mMain = recreate(mMain);
        idle(150);
        Fragment charts = mMain.getSupportFragmentManager().findFragmentById(R.id.menu_content);
        click(charts.getView(), R.id.muscle_button);
        // The measure buttons must drive the restored week fragment, not one from before the
        // rotation.
        assertEquals("35.3", text(child(charts, WeekChartFragment.class).getView(), R.id.tv_cur_weight_val));
    }

    /** An answer for the rank tab the user has left fills nothing; answers for pages already left (rules, analysis, language) do not crash. */
    @Test
    public void lateAnswersForATabOrAPageLeft() throws InterruptedException {
        signIn();
        registerWithProfile("bob@example.com", "secret2", "Bob");
        addRecord(day(0, 0, 0), 0, 18, 55, 35, 2.8f, 23f); // the server answers a zero weight with an error
        View page = openPage(R.id.integral_rank_button).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Ann and Bob make two world rows.
        waitUntil("world ranks", () -> list.getAdapter().getItemCount() == 2);
        synchronized (SERVER) { // the server answers nothing while the test holds it
            click(page, R.id.rank_friend_button);
        }
        // The friends' answer is released after the block ends; the loop waits up to 10 s for it
        // to reach the main looper.
        for (long end = System.currentTimeMillis() + 10_000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) Thread.sleep(10); // the friends' answer is queued
        synchronized (SERVER) {
            // The idle(0) inside click runs the queued friends' answer after the switch back, and
            // the world list must stay empty.
            click(page, R.id.rank_all_button);
            assertEquals(0, list.getAdapter().getItemCount());
            // Each of these requests is held by the server until the block ends, so their answers
            // arrive after the test has left their pages.
            click(page, R.id.rule_button);
            openPage(R.id.health_analyse_button);
            click(openPage(R.id.setting_button).getView(), R.id.language_button);
            // The language dialog's submit button is found by its tag.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("submit").performClick();
            openPage(R.id.health_chart_button);
        }
        // The late answers' loading dialogs must all close, and the app must keep running.
        waitUntil("late answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Submitting the language dialog left the language at "en".
        assertEquals("en", Setting.LANGUAGE);
        assertTrue(!mMain.isFinishing());
    }

    /** A shorter month leaves no dots of the longer one, no data none at all; the bar animator stops when detached and goes on when attached again. */
    @Test
    public void monthChartDotsAndBarAnimatorDetach() {
        // A standalone view measured and laid out at 1200 × 600, so it draws without an activity.
        MonthChartView chart = new MonthChartView(mApp);
        chart.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1200, 600);
        // A 31-day month with data only on its last day; the next draw must leave no trace of it.
        List<Float> days = new ArrayList<>(Collections.nCopies(31, 0f));
        days.set(30, 70f);
        chart.updateData(days, 68, 30, 1);
        chart.draw(new Canvas());
        days = new ArrayList<>(Collections.nCopies(30, 0f));
        days.set(0, 70f);
        chart.updateData(days, 68, 0, 1);
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        // The 30-day month has one valued day, so exactly one circle is drawn on a fresh canvas.
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
        chart.updateData(new ArrayList<>(), 0, 0, 2);
        // With an empty list, the read-out for the first day is "0.0".
        assertEquals("0.0", chart.getItemData(0));

        // The animator needs a real window to be attached to and detached from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        host.setContentView(root);
        WeightAnimator bars = new WeightAnimator(host);
        root.addView(bars);
        bars.start();
        idle(2500);
        // After 2.5 s the animator has three bars.
        assertEquals(3, bars.getChildCount());
        root.removeView(bars);
        idle(3000);
        // While detached, three more seconds add no bar.
        assertEquals(3, bars.getChildCount());
        root.addView(bars);
        idle(10);
        // Reattaching starts it again, and within 10 ms a fourth bar appears.
        assertEquals(4, bars.getChildCount());
    }

    /** A friend search without a match lists nobody; an ended session on the rank page logs out and opens login with the email. */
    @Test
    public void friendSearchMissAndEndedSession() {
        signIn();
        View page = openPage(R.id.integral_rank_button).getView();
        click(page, R.id.add_friend_button);
        AddFriendActivity search = startNext(mMain, AddFriendActivity.class);
        RecyclerView found = search.findViewById(R.id.recyclerView);
        // "an" matches Ann; "zz" matches nobody and must clear the list.
        for (String text : new String[]{"an", "zz"}) {
            ((EditText) search.findViewById(R.id.search_edit)).setText(text);
            search.findViewById(R.id.search_button).performClick();
            // Each search shows a loading alert; the result is read once it has closed.
            waitUntil("search", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(text.equals("an") ? List.of("Ann 5") : List.of(), rows(found));
        }
        // After reset the server no longer accepts Ann's token, and the next rank request ends her
        // session.
        SERVER.reset();
        click(page, R.id.rank_friend_button);
        assertEquals(mMain.getString(R.string.invalid_token), waitForAlert());
        // Confirming the invalid-token alert logs out: it clears the token in memory and in the
        // preferences, finishes the main screen and starts login with the email.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra("email"));
        assertNull(UserUtils.getInstance().getToken());
        assertEquals("", DataPreference.getInstance(mApp).getUserToken());
        assertTrue(mMain.isFinishing());
    }
}
