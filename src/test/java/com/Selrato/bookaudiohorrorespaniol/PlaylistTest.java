/*
 * Covers playlists in two ways: through the playlist tab of the main screen, and through
 * AdManager's read, resolve and remove calls on their own. Before each test, Device prepares
 * storage and setUp writes playlists.json into AdManager's storage directory with one playlist, id
 * 5 named Favoritas, holding song ids 1 and 3. The screen test checks the file after each change.
 * It then re-initialises AdManager to confirm that a fresh start reads the same playlists back.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AdManager;
import unnamed.Playlist;
import unnamed.PlayerManager;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playlist screen and the rules of keeping playlists in the storage directory. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private MainActivity activity;
    private File saved;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // This is the same file the app reads and writes, so tests can seed it and check what was
        // saved.
        saved = new File(AdManager.getInstance().getStorageDirectory(), "playlists.json");
        Files.writeString(saved.toPath(), "[{\"id\":5,\"name\":\"Favoritas\",\"songIds\":[1,3]}]");
    }

    private ListView openPlaylistTab() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The tab's list and its adapter may appear only after posted or background work, so the
        // looper is idled until both exist.
        Device.waitFor(() -> activity.findViewById(R.id.list_playlist) != null
                && ((ListView) activity.findViewById(R.id.list_playlist)).getAdapter() != null);
        return activity.findViewById(R.id.list_playlist);
    }

    private View row(int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Builds a fresh row view on each call, so clicks reach the adapter's listeners without
        // the list being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private String name(int listId, int position, int textId) {
        return ((TextView) row(listId, position).findViewById(textId)).getText().toString();
    }

    private void answerPlaylistDialog(String name) {
        // The latest dialog must be a MaterialDialog whose custom view is the name field.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView()).setText(name);
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
    }

    @Test
    public void playlistScreenCreatesRenamesDeletesOpensAndPlays() throws Exception {
        ListView playlists = openPlaylistTab();
        assertEquals(1, playlists.getAdapter().getCount());

        activity.findViewById(R.id.header_playlist).performClick();
        // An empty name is refused with the error toast and adds nothing.
        answerPlaylistDialog("");
        assertEquals(activity.getString(R.string.info_playlistname_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, playlists.getAdapter().getCount());
        activity.findViewById(R.id.header_playlist).performClick();
        answerPlaylistDialog("Noche");
        activity.findViewById(R.id.header_playlist).performClick();
        answerPlaylistDialog("Vacia");
        // Two valid names bring the count to 3, and the new playlists follow Favoritas: Noche at
        // 1, Vacia at 2.
        assertEquals(3, playlists.getAdapter().getCount());

        row(R.id.list_playlist, 1).findViewById(R.id.btn_edit_playlist).performClick();
        answerPlaylistDialog("Noche oscura");
        assertEquals("Noche oscura", name(R.id.list_playlist, 1, R.id.tv_playlist_name));

        // Deleting needs the confirm dialog's positive button, and the file is rewritten at once,
        // still holding Vacia.
        row(R.id.list_playlist, 1).findViewById(R.id.btn_delete_playlist).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertEquals(2, playlists.getAdapter().getCount());
        assertTrue(Files.readString(saved.toPath()).contains("Vacia"));

        row(R.id.list_playlist, 1).findViewById(R.id.btn_play_playlist).performClick();
        // Vacia has no songs, so play only shows the no-song toast.
        assertEquals(activity.getString(R.string.info_nosong_playlist), ShadowToast.getTextOfLatestToast());

        // Opening and leaving Vacia, then remaking the tab view, checks that the tab works with a
        // new view; the list is fetched again because the old view is gone.
        row(R.id.list_playlist, 1).performClick();
        activity.findViewById(R.id.btn_back).performClick();
        Device.remakeTabView(activity);
        playlists = activity.findViewById(R.id.list_playlist);
        row(R.id.list_playlist, 0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_detail_playlist).getVisibility());
        // Detail rows follow the saved id order 1, 3, so row 1 is La casa encantada, id 3.
        assertEquals("La casa encantada", name(R.id.list_detail_playlist, 1, R.id.tv_track_name));
        row(R.id.list_detail_playlist, 1).performClick();
        Device.runService();
        assertEquals(3, PlayerManager.getInstance().getCurrentTrack().getId());
        assertTrue(PlayerManager.getInstance().isPlaying());

        // Removing El cuervo leaves one row and rewrites songIds as [3].
        row(R.id.list_detail_playlist, 0).findViewById(R.id.btn_remove).performClick();
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_detail_playlist)).getAdapter().getCount());
        assertTrue(Files.readString(saved.toPath()).contains("\"songIds\":[3]"));
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(View.VISIBLE, playlists.getVisibility());

        // Playing Favoritas now starts its only track in the full player.
        row(R.id.list_playlist, 0).findViewById(R.id.btn_play_playlist).performClick();
        Device.runService();
        assertEquals("La casa encantada", ((TextView) activity.findViewById(R.id.tv_song)).getText().toString());

        // a new start reads the same playlists back from storage
        AdManager.getInstance().initialize();
        ListView again = openPlaylistTab();
        assertEquals(2, again.getAdapter().getCount());
        assertEquals("Vacia", name(R.id.list_playlist, 1, R.id.tv_playlist_name));
        assertEquals("1", name(R.id.list_playlist, 0, R.id.tv_playlist_count));
    }

    @Test
    public void storageRules() throws Exception {
        AdManager manager = AdManager.getInstance();
        ArrayList<Track> catalogue = new ArrayList<>();
        catalogue.add(new Track(1, "El cuervo", new Date(), 3000, "", "", "el_cuervo", false, ""));
        catalogue.add(new Track(3, "La casa encantada", new Date(), 5000, "", "", "la_casa_encantada", false, ""));
        manager.setTracks(catalogue);
        // Id 99 matches no catalogue track, so resolving skips it and gives two tracks, yet the id
        // stays in the saved list.
        Files.writeString(saved.toPath(), "[{\"id\":5,\"name\":\"Favoritas\",\"songIds\":[1,3,99]}]");
        manager.readPlaylists();
        manager.readPlaylistTracks();
        Playlist playlist = manager.getPlaylists().get(0);
        assertEquals(2, playlist.getTracks().size());

        final boolean[] done = {false};
        // The callback must have run by the time the call returns, and the file keeps 99 next to 3
        // once id 1 is removed.
        manager.removeTrackFromPlaylist(RuntimeEnvironment.getApplication(), catalogue.get(0), playlist, () -> done[0] = true);
        assertTrue(done[0]);
        assertEquals(1, playlist.getTracks().size());
        assertTrue(Files.readString(saved.toPath()).contains("\"songIds\":[3,99]"));

        // Unreadable JSON and a missing file both leave an empty playlist list rather than
        // failing.
        Files.writeString(saved.toPath(), "not json");
        manager.readPlaylists();
        assertEquals(0, manager.getPlaylists().size());
        saved.delete();
        manager.readPlaylists();
        assertEquals(0, manager.getPlaylists().size());

        // Without mounted storage there is no storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(manager.getStorageDirectory());
    }
}
