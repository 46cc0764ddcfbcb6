package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Jobs 1 and 2: the first launch asks for activation; a built-in code activates, a wrong one does not. */
public class StartTest extends AppTestCase {

    @Test
    public void firstLaunchShowsActivationAndStaysUntilACodeMatches() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.activate_button));
        EditText code = splash.findViewById(R.id.edit_text);
        code.setText("123456");
        assertEquals("6", ((TextView) splash.findViewById(R.id.tv_6)).getText().toString());
        splash.findViewById(R.id.activate_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", code.getText().toString());
        assertEquals("", ((TextView) splash.findViewById(R.id.tv_1)).getText().toString());
        assertTrue(!DataPreference.getInstance(splash).isActivated());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void builtInCodeActivatesAndLeadsToLogin() {
        SplashActivity splash = activate();
        startNext(splash, LoginActivity.class);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(again.findViewById(R.id.fl_content));
        assertNull(again.findViewById(R.id.activate_button));
    }
}
