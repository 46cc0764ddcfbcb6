/*
 * Runs as one JUnit test on a simulated 360 by 640 dp xhdpi screen. The static block publishes the
 * server's base URL as a system property when the class loads, before start() launches anything.
 * start() then finds the launcher activity by intent query, advances the main looper in small
 * steps, follows at most one started activity, dumps visible texts and pixels, and finally stops
 * the server.
 */
package com.dorrivio.android.airscaleu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scalevendor.api.VendorApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start: runs the app under Robolectric, which stands in for the phone. It starts the vendor API
 * stand-in, points the app at it, starts the manifest's LAUNCHER activity, lets the splash delay pass,
 * follows the screen the splash opens, prints it with its texts and saves target/start/screen.png.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private static final VendorApiServer SERVER = VendorApiServer.start(0);

    static {
        System.setProperty("airscale.api.url", SERVER.baseUrl());
    }

    @Test
    public void start() throws Exception {
        // Restricting the query to this package keeps other apps' launcher entries out of the
        // result.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first match is taken; an empty list makes get(0) throw and fails the run.
        main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        Activity shown = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                .setup().get();
        // Forty rounds give 4 s of looper time but only 2 s of real sleep; the sleep lets work on
        // other threads finish between rounds, and a splash delay longer than 4 s would not yet
        // have fired.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Only one hop is followed; a start made by the followed screen itself is not pursued.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Showing: " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        File out = new File("target/start");
        out.mkdirs();
        // The bitmap matches the decor view, for example 720 by 1280 pixels for a full-screen
        // window, since xhdpi draws two pixels per dp.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: " + new File(out, "screen.png").getAbsolutePath());
        SERVER.stop();
    }

    /**
     * Walks the tree depth first; an invisible or gone view ends the walk for its whole subtree,
     * and empty TextViews, including buttons and edit fields, print nothing.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
