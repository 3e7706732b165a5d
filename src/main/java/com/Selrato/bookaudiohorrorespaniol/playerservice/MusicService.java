/*
 * Handles playback as a started service: each incoming action is matched by its suffix after the
 * package name and becomes play, pause or resume, skip, seek or stop on the shared PlayerManager
 * state. play swaps in a new MediaPlayer, prepares it asynchronously and starts it once ready.
 * After that, a main-thread Runnable broadcasts the position every second while the player plays.
 * At the end of a track, playback either repeats the track or skips forward, reading repeat and
 * shuffle each time.
 */
package com.Selrato.bookaudiohorrorespaniol.playerservice;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Random;

import unnamed.PlayerManager;
import unnamed.SplashNavigator;
import unnamed.Track;

/**
 * Plays PlayerManager's current track from its raw resource and moves through the queue. Actions
 * arrive as the package name followed by .action.X; the state goes back to the screens as the
 * .action.ACTION_BROADCAST_PLAYER broadcast, whose "action" extra names what happened.
 */
public class MusicService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Reposts itself every 1000 ms only while the player is playing, so a pause or stop ends the
     * loop; onPrepared and togglePlayback post it again.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = PlayerManager.getInstance().getMediaPlayer();
            if (player != null && player.isPlaying()) {
                broadcast(".action.UPDATE_POS", player.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // Null intents, missing actions and actions not prefixed by the package name are ignored.
        if (action == null || !action.startsWith(getPackageName())) {
            return START_NOT_STICKY;
        }
        switch (action.substring(getPackageName().length())) {
            case ".action.PLAY":
                play(PlayerManager.getInstance().getCurrentTrack());
                break;
            case ".action.TOGGLE_PLAYBACK":
                togglePlayback();
                break;
            case ".action.NEXT":
                skip(1);
                break;
            case ".action.PREVIOUS":
                skip(-1);
                break;
            case ".action.ACTION_SEEK":
                MediaPlayer player = PlayerManager.getInstance().getMediaPlayer();
                if (player != null) {
                    player.seekTo(intent.getIntExtra("pos", 0));
                }
                break;
            case ".action.STOP":
                stop();
                break;
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until a new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(positionUpdater);
        super.onDestroy();
    }

    private void play(Track track) {
        PlayerManager manager = PlayerManager.getInstance();
        // A null track makes playTrack return false, which leaves the current player untouched.
        if (!manager.playTrack(track)) {
            return;
        }
        // The old player is released before the new one is stored, so two players never play at
        // once.
        if (manager.getMediaPlayer() != null) {
            manager.getMediaPlayer().release();
        }
        MediaPlayer player = new MediaPlayer();
        manager.setMediaPlayer(player);
        // The track's fileName is looked up as a raw resource name, and the resulting id forms the
        // android.resource URI.
        int resId = getResources().getIdentifier(track.getFileName(), "raw", getPackageName());
        try {
            player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + resId));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    broadcast(".action.PLAY", -1);
                    handler.post(positionUpdater);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Repeat plays the same track again; otherwise the queue goes on.
                    if (SplashNavigator.isRepeatEnabled(MusicService.this)) {
                        play(PlayerManager.getInstance().getCurrentTrack());
                    } else {
                        skip(1);
                    }
                }
            });
            // Preparation does not block; start, the PLAY broadcast and position updates wait for
            // onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while setting up the source ends playback and the service through stop.
            stop();
        }
    }

    private void togglePlayback() {
        MediaPlayer player = PlayerManager.getInstance().getMediaPlayer();
        if (player == null) {
            play(PlayerManager.getInstance().getCurrentTrack());
        } else if (player.isPlaying()) {
            player.pause();
            broadcast(".action.PAUSE", -1);
        } else {
            player.start();
            broadcast(".action.PLAY", -1);
            handler.post(positionUpdater);
        }
    }

    /**
     * Moves step places through the queue, wrapping at its ends; forward moves go to a random other
     * track while shuffle is ticked.
     */
    private void skip(int step) {
        ArrayList<Track> queue = PlayerManager.getInstance().getQueue();
        if (queue == null || queue.isEmpty()) {
            return;
        }
        Track current = PlayerManager.getInstance().getCurrentTrack();
        // Index stays 0 when there is no current track or it is not in the queue; with duplicate
        // ids the last match wins.
        int index = 0;
        for (int i = 0; i < queue.size(); i++) {
            if (current != null && queue.get(i).getId() == current.getId()) {
                index = i;
            }
        }
        // Adding size before the modulo keeps backward steps non-negative: with index 0, step -1
        // and size 5, (0 - 1 + 5) % 5 = 4, the last track.
        int next = (index + step + queue.size()) % queue.size();
        if (step > 0 && queue.size() > 1 && SplashNavigator.isShuffleEnabled(this)) {
            // Adds an offset of 1 to size-1, so shuffle never picks the current track again: with
            // size 4 and index 2, the result is 3, 0 or 1.
            next = (index + 1 + random.nextInt(queue.size() - 1)) % queue.size();
        }
        broadcast(".action.NEXT", -1);
        play(queue.get(next));
    }

    private void stop() {
        handler.removeCallbacks(positionUpdater);
        // This also clears the current track, so a later PLAY finds nothing to play until a track
        // is set.
        PlayerManager.getInstance().releasePlayer();
        broadcast(".action.STOP", -1);
        stopSelf();
    }

    private void broadcast(String action, int position) {
        Intent intent = new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        intent.putExtra("action", getPackageName() + action);
        // pos is -1 for events that carry no position; only UPDATE_POS sends a real one.
        intent.putExtra("pos", position);
        sendBroadcast(intent);
    }
}
