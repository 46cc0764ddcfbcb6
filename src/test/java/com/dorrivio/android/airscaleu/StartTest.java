/*
 * Robolectric tests for the splash screen's activation. Activation is done once: a wrong code
 * leaves the splash on its code entry, while activate() leads on to LoginActivity, and a later
 * launch shows the normal content instead of the activate button.
 */
package com.dorrivio.android.airscaleu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrivio.android.airscaleu.data.DataPreference;
import com.dorrivio.android.airscaleu.ui.LoginActivity;
import com.dorrivio.android.airscaleu.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The first launch asks for activation; a built-in code activates, a wrong one does not. */
public class StartTest extends AppTestCase {

    /**
     * A six-digit code that doesn't match is rejected.
     */
    @Test
    public void firstLaunchShowsActivationAndStaysUntilACodeMatches() {
        SplashActivity splash = start(SplashActivity.class);
        assertNotNull(splash.findViewById(R.id.activate_button));
        EditText code = splash.findViewById(R.id.edit_text);
        // Each digit is mirrored into its own cell, so the sixth cell shows "6".
        code.setText("123456");
        assertEquals("6", ((TextView) splash.findViewById(R.id.tv_6)).getText().toString());
        splash.findViewById(R.id.activate_button).performClick();
        // 5 s of main-looper time lets the activation check finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The rejected code is cleared from both the field and the digit cells, and no activity
        // starts.
        assertEquals("", code.getText().toString());
        assertEquals("", ((TextView) splash.findViewById(R.id.tv_1)).getText().toString());
        assertTrue(!DataPreference.getInstance(splash).isActivated());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void builtInCodeActivatesAndLeadsToLogin() {
        SplashActivity splash = activate();
        startNext(splash, LoginActivity.class);
        // A second launch reads the saved activation and shows fl_content instead of the code
        // entry.
        SplashActivity again = start(SplashActivity.class);
        assertNotNull(again.findViewById(R.id.fl_content));
        assertNull(again.findViewById(R.id.activate_button));
    }

    /** The loading dialog that the activate button shows draws its turning balls. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void activationShowsTheLoadingIndicator() {
        SplashActivity splash = start(SplashActivity.class);
        ((EditText) splash.findViewById(R.id.edit_text)).setText("201917");
        splash.findViewById(R.id.activate_button).performClick();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        View avi = loading.findViewById(R.id.avi);
        // Measuring and laying out the indicator at 120 × 120 gives it a size to draw into the
        // bitmap.
        avi.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        avi.layout(0, 0, 120, 120);
        Bitmap shot = Bitmap.createBitmap(avi.getWidth(), avi.getHeight(), Bitmap.Config.ARGB_8888);
        avi.draw(new Canvas(shot));
        int drawn = 0;
        // The count covers every pixel with non-zero alpha; any such pixel means the indicator
        // drew something.
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (Color.alpha(shot.getPixel(x, y)) > 0) drawn++;
            }
        }
        assertTrue("indicator drew nothing", drawn > 0);
    }
}
