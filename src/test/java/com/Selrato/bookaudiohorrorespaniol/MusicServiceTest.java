/*
 * Drives MusicService only through start intents and reads the outcome from PlayerManager and from
 * the player broadcasts. setUp fills the shared queue with three tracks, ids 1 to 3, and registers
 * a receiver that records each broadcast action. send starts the service with a package-prefixed
 * action and has Device deliver it at once. playAt selects a queued track in PlayerManager before
 * sending PLAY, so the service plays that track.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.Selrato.bookaudiohorrorespaniol.playerservice.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import unnamed.PlayerManager;
import unnamed.SplashNavigator;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MusicService's rules: the queue's ends, shuffle, repeat, completion and stop. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Action suffixes in arrival order with the package name stripped, such as .action.NEXT.
     */
    private final ArrayList<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        ArrayList<Track> queue = new ArrayList<>();
        String[] files = {"el_cuervo", "la_llorona", "la_casa_encantada"};
        for (int i = 0; i < files.length; i++) {
            // Ids 1, 2 and 3 with durations of 3000, 4000 and 5000 ms; each title and file name is
            // the name of a bundled raw clip.
            queue.add(new Track(i + 1, files[i], new Date(), 3000 + 1000 * i, "", "", files[i], false, ""));
        }
        PlayerManager.getInstance().setQueue(queue);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Actions arrive prefixed with the package name, so cutting its length leaves the
                // suffix that the tests compare.
                broadcasts.add(intent.getStringExtra("action").substring(app.getPackageName().length()));
            }
        }, new IntentFilter(app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER"));
    }

    private void send(String action) {
        app.startService(new Intent(app, MusicService.class).setAction(app.getPackageName() + action));
        Device.runService();
    }

    private void playAt(int index) {
        PlayerManager.getInstance().playTrack(PlayerManager.getInstance().getQueue().get(index));
        send(".action.PLAY");
    }

    private long currentId() {
        return PlayerManager.getInstance().getCurrentTrack().getId();
    }

    @Test
    public void nextAndPreviousWrapAtTheQueueEnds() {
        // From the last track (id 3), NEXT wraps to id 1, and PREVIOUS from id 1 wraps back to id
        // 3.
        playAt(2);
        send(".action.NEXT");
        assertEquals(1, currentId());
        assertTrue(PlayerManager.getInstance().isPlaying());
        send(".action.PREVIOUS");
        assertEquals(3, currentId());
        assertTrue(broadcasts.contains(".action.NEXT"));
    }

    @Test
    public void shuffleNextPicksAnotherTrack() {
        SplashNavigator.setShuffleEnabled(app, true);
        HashSet<Long> picked = new HashSet<>();
        // Twenty tries from id 1 must land only on ids 2 and 3 and must reach both, so shuffle
        // never picks the current track again.
        for (int i = 0; i < 20; i++) {
            playAt(0);
            send(".action.NEXT");
            picked.add(currentId());
        }
        assertEquals(new HashSet<>(Arrays.asList(2L, 3L)), picked);
    }

    @Test
    public void completionPlaysTheNextTrackOrRepeats() {
        playAt(0);
        // 3100 ms passes the end of the first clip, whose length Device set from its WAV header,
        // so completion must move on to id 2.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(2, currentId());
        assertTrue(PlayerManager.getInstance().isPlaying());

        SplashNavigator.setRepeatEnabled(app, true);
        // With repeat on, 4100 ms passes the end of the second clip, and the same track, id 2,
        // must start again.
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        assertEquals(2, currentId());
        assertTrue(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void togglePausesAndResumesAndStopReleases() {
        playAt(1);
        // The first toggle pauses, so the last broadcast must be PAUSE; the second toggle resumes.
        send(".action.TOGGLE_PLAYBACK");
        assertEquals(".action.PAUSE", broadcasts.get(broadcasts.size() - 1));
        send(".action.TOGGLE_PLAYBACK");
        assertTrue(PlayerManager.getInstance().isPlaying());
        send(".action.STOP");
        // STOP releases the player, leaving no MediaPlayer, and STOP must be the last broadcast.
        assertNull(PlayerManager.getInstance().getMediaPlayer());
        assertEquals(".action.STOP", broadcasts.get(broadcasts.size() - 1));
    }
}
