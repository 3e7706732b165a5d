/*
 * Walks the launch path in one test. After Device sets up the fake phone, it checks that push
 * messaging is already initialised and lets the splash run. It then follows the splash's intent to
 * the enter screen, clicks Done, follows the next intent to the main screen and checks its track
 * list. Each screen is built from the intent its predecessor recorded, so a change in that order
 * or in a target class fails the matching assertEquals.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and goes through splash and the enter screen to the track
 * list, printing each screen reached (jobs 1 to 3).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesTheTrackList() throws Exception {
        Device.setUp();
        System.out.println("push initialised: " + OneSignal.isInitialized() + " (" + OneSignal.getInFocusDisplayOption() + ")");
        // No activity has been built yet, so initialisation must already have happened when the
        // application started.
        assertTrue(OneSignal.isInitialized());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        System.out.println("screen: " + splash.getClass().getSimpleName());
        // Advances the main looper's clock by one second, so the splash's delayed step must fire
        // within that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CheckBoxActivity.class.getName(), next.getComponent().getClassName());

        // Built from the recorded intent so that any extras the splash put there reach the enter
        // screen.
        CheckBoxActivity enter = Robolectric.buildActivity(CheckBoxActivity.class, next).setup().get();
        System.out.println("screen: " + enter.getClass().getSimpleName());
        enter.findViewById(R.id.btnDone).performClick();
        // Done may finish through posted or background work, so the looper is idled until the
        // activity finishes or waitFor gives up.
        Device.waitFor(() -> enter.isFinishing());
        Intent main = shadowOf(enter).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Lets work posted during setup, such as filling the list, run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + mainActivity.getClass().getSimpleName());
        ListView list = mainActivity.findViewById(R.id.list_tracks);
        // Exactly the three bundled tracks are expected.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.tv_track_name)).getText().toString();
            String duration = ((TextView) row.findViewById(R.id.tv_track_duration)).getText().toString();
            System.out.println("  track: " + title + "  " + duration);
        }
        // The no-result label must stay hidden once tracks are shown.
        assertEquals(View.GONE, mainActivity.findViewById(R.id.tv_no_result).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // The first clip lasts between 3000 and 3999 ms by its WAV header, which the adapter
        // formats as 00:03.
        assertEquals("00:03", ((TextView) row.findViewById(R.id.tv_track_duration)).getText().toString());
    }
}
