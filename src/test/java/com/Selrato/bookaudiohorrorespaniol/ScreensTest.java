/*
 * Drives SplashActivity, CheckBoxActivity and MainActivity under Robolectric through their
 * branches. The splash branches are a missing or disabled Play services package, removed storage
 * and a denied storage permission. The enter screen covers ads, the exit dialog and going offline.
 * The main screen covers the drawer, the overflow menu, the rating dialog and double-back exit.
 * The Play services result comes from the package manager through the stubbed availability check.
 * The ad stubs never fill and post their failure to the main looper, so ad containers are expected
 * to be hidden once the looper is idled. Helpers share one pattern: start or act, advance the main
 * looper, then inspect the latest dialog, toast or started intent.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash branches, the enter screen, the drawer, menu, rating, back and ads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Package-manager changes made through this application persist into the later steps of the
     * same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    private SplashActivity splash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Advances the main looper by 10 ms so the splash's posted start-up checks run before the
        // caller asserts.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return splash;
    }

    /**
     * Acts on whichever MaterialDialog was shown last, so it must follow the step that shows the
     * intended dialog.
     */
    private void press(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
    }

    private boolean back(android.app.Activity activity) {
        // Returns onKeyDown's result; true means the activity consumed the back key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The drawer slides as the screen draws; Robolectric draws nothing, so its frames are run here. */
    private boolean settledOpen(DrawerLayout drawer) {
        // 60 frames of 16 ms is about 960 ms of looper time; computeScroll each frame moves the
        // drawer on, since nothing else drives it here.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    private String nextStarted(android.app.Activity activity) {
        // Consumes the next started intent, so each call checks a different launch.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void splashBranches() throws Exception {
        // With the package gone the check returns SERVICE_MISSING, which is resolvable, so the
        // splash shows the Play services dialog.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        SplashActivity splash = splash();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Back is consumed and, two seconds later, the splash is still open behind the dialog.
        assertTrue(back(splash));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(splash.isFinishing());

        Device.setUp();
        // A disabled package gives SERVICE_DISABLED, which the stub treats as unresolvable, so the
        // splash shows the error name as a toast and finishes.
        app.getPackageManager().setApplicationEnabledSetting("com.google.android.gms", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        splash = splash();
        assertEquals("SERVICE_DISABLED", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        splash = splash();
        // Declining the storage dialog closes the splash.
        press(DialogAction.NEGATIVE);
        assertTrue(splash.isFinishing());
        // A second splash takes the positive path, which opens memory-card settings.
        ActivityController<SplashActivity> returning = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        press(DialogAction.POSITIVE);
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(returning.get()).getNextStartedActivity().getAction());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Pausing and resuming after storage is mounted imitates coming back from settings, after
        // which the splash proceeds and finishes.
        returning.pause().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(returning.get().isFinishing());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A denied permission with a rationale makes the splash explain first; the positive button
        // then requests the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        splash = splash();
        press(DialogAction.POSITIVE);
        assertEquals(1001, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand with the request code the splash used.
        splash.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Declining the rationale dialog also closes the splash.
        splash = splash();
        press(DialogAction.NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void enterScreenAdsAndExitDialog() throws Exception {
        CheckBoxActivity enter = Robolectric.setupActivity(CheckBoxActivity.class);
        ViewGroup ads = enter.findViewById(R.id.rlAds);
        // The ad view is added while online; after the stub's posted no-fill runs, the container
        // is hidden.
        assertEquals(1, ads.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ads.getVisibility());

        assertTrue(back(enter));
        // The negative button shows either rating or more apps, so its label is read first to
        // choose which link to expect.
        String other = ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).getText().toString();
        press(DialogAction.NEGATIVE);
        assertEquals(other.equals(app.getString(R.string.title_rate_us))
                ? "https://play.google.com/store/apps/details?id=" + app.getPackageName() : "URL_MORE_APPS", nextStarted(enter));
        // A second back reopens the exit dialog, and its positive button closes the screen.
        back(enter);
        press(DialogAction.POSITIVE);
        assertTrue(enter.isFinishing());

        // With no active network no ad view is added at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CheckBoxActivity offline = Robolectric.setupActivity(CheckBoxActivity.class);
        assertEquals(0, ((ViewGroup) offline.findViewById(R.id.rlAds)).getChildCount());
        // Done shows the progress bar, and the screen then finishes and starts MainActivity.
        offline.findViewById(R.id.btnDone).performClick();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.progressBar).getVisibility());
        Device.waitFor(offline::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerMenuRatingAndBack() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen's ad layout is hidden once the no-fill answer has run.
        assertEquals(View.GONE, main.findViewById(R.id.layout_ad).getVisibility());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.my_awesome_toolbar);
        // The toolbar's navigation button is an ImageButton child, so clicking every ImageButton
        // opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settledOpen(drawer));
        // Each of the three drawer app entries opens a store link.
        for (int id : new int[]{R.id.llApp1, R.id.llApp2, R.id.llApp3}) {
            main.findViewById(id).performClick();
            assertTrue(nextStarted(main).startsWith("market://details?id=com."));
        }
        drawer.closeDrawers();
        assertFalse(settledOpen(drawer));

        MenuItem more = toolbar.getMenu().findItem(R.id.action_more);
        // The more action toggles the toolbar menu: the first selection shows it and the second
        // hides it.
        main.onOptionsItemSelected(more);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llToolBarMenu).getVisibility());
        main.onOptionsItemSelected(more);
        assertEquals(View.GONE, main.findViewById(R.id.llToolBarMenu).getVisibility());

        main.findViewById(R.id.tvRating).performClick();
        View rating = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // A satisfactory rating opens an email chooser, and a good rating opens this app's store
        // page.
        rating.findViewById(R.id.satisfactory).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:feedback@mail.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        rating.findViewById(R.id.good).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(main));

        // More apps opens the drawer instead of starting anything.
        main.findViewById(R.id.tvMoreApp).performClick();
        assertTrue(settledOpen(drawer));

        // The first back is consumed and only warns with a toast.
        assertTrue(back(main));
        assertEquals(app.getString(R.string.info_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        // After the wait the next back warns again instead of exiting, and the back right after it
        // closes the screen.
        Thread.sleep(2100);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
