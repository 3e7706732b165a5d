package unnamed;

import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * Holds the play queue, the current track and the MediaPlayer that MusicService plays it with.
 */
public class PlayerManager {
    private static PlayerManager instance;
    private ArrayList<Track> queue = new ArrayList<>();
    private Track currentTrack;
    private MediaPlayer mediaPlayer;

    /**
     * Synchronized so that two threads cannot create two instances. The other members are not
     * synchronized.
     */
    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public ArrayList<Track> getQueue() {
        // Returns the live list, not a copy; it may be null after setQueue(null).
        return queue;
    }

    public void setQueue(ArrayList<Track> queue) {
        this.queue = queue;
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Makes track the current one; false when there is nothing to play.
     */
    public boolean playTrack(Track track) {
        if (track == null) {
            return false;
        }
        // Only the track is recorded; MusicService makes the MediaPlayer.
        currentTrack = track;
        return true;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * A track is loaded in the player, playing or paused.
     */
    public boolean isActive() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Releases the MediaPlayer and forgets the current track.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so a released player is never reused and isActive turns false.
            mediaPlayer = null;
        }
        // A later toggle then has no track to play.
        currentTrack = null;
    }
}
