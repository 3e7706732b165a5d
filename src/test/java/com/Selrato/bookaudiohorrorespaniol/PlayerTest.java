/*
 * Checks the main screen's players against MusicService. Tapping a track row plays it and fills
 * both the full player and the mini player. The controls of both players drive the service, and
 * the shuffle and repeat boxes keep their state across starts. Every action that may send an
 * intent to the service is followed by Device.runService, because a started service runs only when
 * the test delivers its intents. PlayerManager is a shared instance, so a fresh MainActivity in
 * the same test sees the track already loaded.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A track row plays in MusicService, and the player's controls work. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * A row view is built fresh from the adapter, so its click runs the listener the screen set
     * without the list being laid out or scrolled.
     */
    private void tapRow(int position) {
        ListView list = activity.findViewById(R.id.list_tracks);
        list.getAdapter().getView(position, null, list).performClick();
        Device.runService();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Device.runService();
    }

    @Test
    public void tappingATrackPlaysItInTheFullAndMiniPlayer() {
        // The tab's view is destroyed and made again first, so row taps must still reach the
        // player afterwards.
        Device.remakeTabView(activity);
        tapRow(0);
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.layout_listen_music));
        assertEquals(View.VISIBLE, visibility(R.id.layout_child_listen));
        // The first track fills the song name in three views, shows 00:03 from its clip and has a
        // lyric; the second track has none, so the lyric block hides.
        assertEquals("El cuervo", text(R.id.tv_username));
        assertEquals("El cuervo", text(R.id.tv_song));
        assertEquals("El cuervo", text(R.id.tv_small_song));
        assertEquals(activity.getString(R.string.title_just_now), text(R.id.tv_time));
        assertEquals("00:03", text(R.id.tv_duration));
        assertEquals(View.VISIBLE, visibility(R.id.llLyric));
        assertTrue(text(R.id.tvLyric).startsWith("Era una noche"));

        tapRow(1);
        assertEquals("La llorona", text(R.id.tv_song));
        assertEquals(View.GONE, visibility(R.id.llLyric));
    }

    @Test
    public void controlsDriveTheService() {
        tapRow(0);
        // btn_play pauses and must swap its background to the play icon; the mini player's button
        // then resumes the same playback.
        click(R.id.btn_play);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(activity.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId());
        click(R.id.btn_small_play);
        assertTrue(PlayerManager.getInstance().isPlaying());

        // Next and previous from either player step through the queue order El cuervo, La llorona,
        // La casa encantada.
        click(R.id.btn_next);
        assertEquals("La llorona", text(R.id.tv_song));
        click(R.id.btn_small_next);
        assertEquals("La casa encantada", text(R.id.tv_song));
        click(R.id.btn_prev);
        assertEquals("La llorona", text(R.id.tv_song));

        // the clock and the slider follow the position broadcasts
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After 2 s of La llorona the clock reads 00:02 and the slider reads 50; both depend on
        // the clip length read from its WAV header.
        assertEquals("00:02", text(R.id.tv_current_time));
        assertEquals(50, ((com.Selrato.bookaudiohorrorespaniol.view.SliderView) activity.findViewById(R.id.seekBar1)).getProgress());

        // dragging the slider to its start seeks there
        View slider = activity.findViewById(R.id.seekBar1);
        long now = SystemClock.uptimeMillis();
        // A press and release at x 0, half way down, moves the slider to its start, and the seek
        // it sends must leave the position under 500 ms.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, slider.getHeight() / 2f, 0));
        Device.runService();
        assertTrue(PlayerManager.getInstance().getMediaPlayer().getCurrentPosition() < 500);

        // Closing the full player keeps the mini player. Tapping the mini player reopens it, and
        // Back is consumed to close it again rather than finishing the activity.
        click(R.id.btn_close);
        assertEquals(View.GONE, visibility(R.id.layout_listen_music));
        assertEquals(View.VISIBLE, visibility(R.id.layout_child_listen));
        activity.findViewById(R.id.layout_child_listen).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.layout_listen_music));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, visibility(R.id.layout_listen_music));
        assertFalse(activity.isFinishing());

        // reopening the screen restores the mini player without starting audio
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loaded track comes from PlayerManager's shared state, not from a new play request.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.layout_child_listen).getVisibility());
        assertEquals("La llorona", ((TextView) reopened.findViewById(R.id.tv_small_song)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The mini player's close hides it and releases the player entirely.
        click(R.id.btn_small_close);
        assertEquals(View.GONE, visibility(R.id.layout_child_listen));
        assertNull(PlayerManager.getInstance().getMediaPlayer());
    }

    @Test
    public void shuffleAndRepeatAreSavedAndShownOnTheNextStart() {
        // Each click toggles and stores its box. A new activity reads both back as checked, and
        // unchecking repeat is stored the same way.
        activity.findViewById(R.id.cb_shuffle).performClick();
        activity.findViewById(R.id.cb_repeat).performClick();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CheckBox) next.findViewById(R.id.cb_shuffle)).isChecked());
        assertTrue(((CheckBox) next.findViewById(R.id.cb_repeat)).isChecked());
        next.findViewById(R.id.cb_repeat).performClick();
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((CheckBox) third.findViewById(R.id.cb_repeat)).isChecked());
    }
}
