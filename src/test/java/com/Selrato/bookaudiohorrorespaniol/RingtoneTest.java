/*
 * Tests that tapping a track's ringtone or notification button in MainActivity either sends the
 * user to the write-settings screen or writes the track's audio into a media store and makes it
 * the default sound. The media store is the in-memory MediaStoreProvider, registered under the
 * media authority before the activity is built. Its rows list is the state both the activity and
 * the assertions share. A row's id is its list position plus one: insert hands out that id, query
 * and update resolve it, and defaultRow maps the default sound's Uri back to the row.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A track's audio becomes the default ringtone or notification sound. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    private MainActivity activity;
    private final MediaStoreProvider mediaStore = new MediaStoreProvider();

    /** Plays the device's media store: audio rows kept in memory. */
    static class MediaStoreProvider extends ContentProvider {
        /**
         * Row at index i has id i + 1; rows are never removed because delete does nothing.
         */
        final ArrayList<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With no projection the cursor carries the path, title and both sound flags.
            String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
                    MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < rows.size(); i++) {
                // A Uri ending in the id selects that row, e.g. .../media/2 matches index 1.
                boolean byId = uri.getLastPathSegment().equals(String.valueOf(i + 1));
                // Otherwise a row matches when the first selection argument equals its stored file
                // path; the selection text itself is ignored.
                if (byId || (args != null && args[0].equals(rows.get(i).getAsString(MediaStore.MediaColumns.DATA)))) {
                    Object[] values = new Object[columns.length];
                    for (int c = 0; c < columns.length; c++) {
                        // _ID is never stored in the row, so it is computed from the position.
                        values[c] = columns[c].equals(MediaStore.Audio.Media._ID) ? i + 1 : rows.get(i).get(columns[c]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/x-wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The new id equals the new size, so the first insert yields .../1, which query and
            // update resolve back to index 0.
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Treats the first argument as the 1-based id and merges the new values into that row;
            // the selection text is ignored.
            rows.get(Integer.parseInt(args[0]) - 1).putAll(values);
            return 1;
        }
    }

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Registered before the activity is built so every media-store call the activity makes
        // lands in this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void allowWriteSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the write-settings app-op for this app's uid and package: MODE_ERRORED makes the
        // check fail, MODE_ALLOWED lets it pass.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    private void tapRowButton(int position, int buttonId) {
        ListView list = activity.findViewById(R.id.list_tracks);
        // Asks the adapter for a fresh row view and clicks its button, so the test does not depend
        // on the ListView having laid out any children.
        list.getAdapter().getView(position, null, list).findViewById(buttonId).performClick();
    }

    private ContentValues defaultRow(int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, type);
        // parseId gives the 1-based id, so one is subtracted to index rows, e.g. .../media/1 reads
        // rows.get(0).
        return mediaStore.rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Test
    public void withoutWriteSettingsTheDialogLeadsToThatSetting() {
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        tapRowButton(0, R.id.btn_ringtone);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        // On the denied path nothing may be written to the media store.
        assertEquals(0, mediaStore.rows.size());
    }

    @Test
    public void trackBecomesRingtoneAndNotificationUpdatingItsIndexedRow() {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        tapRowButton(1, R.id.btn_ringtone);
        assertEquals(activity.getString(R.string.info_set_ringtone_successfully), ShadowToast.getTextOfLatestToast());
        ContentValues ringtone = defaultRow(RingtoneManager.TYPE_RINGTONE);
        File file = new File(ringtone.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(file.isFile() && file.length() > 44);
        assertEquals("La llorona", ringtone.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(ringtone.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(ringtone.getAsString(MediaStore.MediaColumns.MIME_TYPE).startsWith("audio/"));

        tapRowButton(1, R.id.btn_notification);
        assertEquals(activity.getString(R.string.info_set_notification_successfully), ShadowToast.getTextOfLatestToast());
        // Still one row: the notification step found the existing row by its file path and updated
        // it instead of inserting a second copy.
        assertEquals(1, mediaStore.rows.size());
        assertTrue(defaultRow(RingtoneManager.TYPE_NOTIFICATION).getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
    }
}
