package com.Selrato.bookaudiohorrorespaniol;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.Selrato.bookaudiohorrorespaniol.playerservice.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import unnamed.AdManager;
import unnamed.PlayerManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone the app runs on: Play services installed, storage mounted and granted, and the
 * audio decoder's answers for each bundled track, read from its WAV header.
 */
public final class Device {
    private static ServiceController<MusicService> service;

    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = null;
        PlayerManager.getInstance().releasePlayer();
        AdManager.getInstance().initialize();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(gms);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Field field : R.raw.class.getFields()) {
            int resId = field.getInt(null);
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + resId);
            DataSource source = DataSource.toDataSource(app, uri);
            int durationMs = wavDurationMs(app.getResources().openRawResource(resId));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
    }

    /** Runs the intents the app sent to MusicService on one service, as Android would. */
    public static void runService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PCM WAV: the data after the 44-byte header, over the byte rate at offset 28. */
    private static int wavDurationMs(InputStream input) throws Exception {
        byte[] bytes = input.readAllBytes();
        int byteRate = (bytes[28] & 0xff) | (bytes[29] & 0xff) << 8 | (bytes[30] & 0xff) << 16 | (bytes[31] & 0xff) << 24;
        return (int) ((bytes.length - 44) * 1000L / byteRate);
    }

    /** Destroys the shown tab's view and makes it again, as when the tab leaves the screen and returns. */
    public static void remakeTabView(FragmentActivity activity) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment tab = fragments.findFragmentById(R.id.contentContainer);
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
    }

    /** Runs the main looper until condition holds, letting background tasks finish meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
