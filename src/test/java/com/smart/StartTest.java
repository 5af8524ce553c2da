/*
 * Drives the app's launch flow through Robolectric: each test builds and sets up SplashActivity or
 * WelcomeActivity, then checks which screen comes next and what was stored or shown along the way.
 * Shared state comes from AppTestBase's server field, the PreferencesHelper singleton and the
 * waitFor, waitForStarted and nextStarted helpers. Because the tests share that state, the test
 * that raises the server's newest version puts it back in a finally block. The guide test sends
 * hand-built touch events to the image switcher through the two private gesture helpers at the
 * end.
 */
package com.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.smart.activity.MainActivity;
import com.smart.activity.SplashActivity;
import com.smart.activity.WelcomeActivity;
import com.smart.helpers.PreferencesHelper;
import com.smart.jiangyou.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchOfAVersionOpensTheGuideAndRemembersTheVersion() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStarted(WelcomeActivity.class);
        // The splash run stored version code 1 in preferences while handing over to the guide.
        assertEquals(Integer.valueOf(1), PreferencesHelper.getInstance().getVersionCode());
    }

    @Test
    public void laterLaunchShowsTheStartImagesThenTheMainScreen() {
        // Saving code 1 before launch makes this run a repeat launch of the same version, so the
        // splash hands over to MainActivity instead of the guide.
        PreferencesHelper.getInstance().saveVersionCode(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForStarted(MainActivity.class);
        ImageView image = splash.findViewById(R.id.splash_bgimage);
        // Checks that a start image was loaded into the splash background view before the
        // hand-over.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewerVersionIsOfferedAndAnyAnswerMovesOn() {
        // Raising the newest version to 2 makes the splash run offer an update; the finally block
        // sets it back to 1 so later tests start from version 1 again.
        server.setNewestVersion(2, "2.0");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only the negative answer is exercised here; declining still leads to the guide.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitForStarted(WelcomeActivity.class);
        } finally {
            server.setNewestVersion(1, "1.0");
        }
    }

    @Test
    public void theGuideSwipesThroughThreePagesAndTheLastTapOpensTheMainScreen() {
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageSwitcher switcher = guide.findViewById(R.id.welcome_images);
        // A tap on the first page must start nothing, because only a tap on the last page opens
        // the main screen.
        tap(switcher, 100);
        assertTrue(shadowOf(guide).getNextStartedActivity() == null);
        for (int i = 0; i < 3; i++) {
            // Each swipe moves right to left by 200 pixels, from x 300 to x 100.
            swipe(switcher, 300, 100);
        }
        tap(switcher, 100);
        assertNotNull(nextStarted(MainActivity.class));
        assertTrue(guide.isFinishing());
    }

    /**
     * Sends a DOWN at fromX and an UP at toX 10 ms later, both at y 100. No MOVE events come
     * between them, so the view must judge the gesture from the down and up positions alone.
     */
    private static void swipe(ImageSwitcher view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static void tap(ImageSwitcher view, float x) {
        // A tap is a zero-length swipe: down and up land at the same x.
        swipe(view, x, x);
    }
}
