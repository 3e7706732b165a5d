package unnamed;

import android.net.Uri;

import java.io.File;
import java.util.Date;

/**
 * One audiobook track, played from the raw resource named by fileName.
 */
public class Track implements AudioItem {
    private long id;
    private String title;
    private Date date;
    private long duration;
    private String songName;
    private String imageUri;
    private String fileName;
    private boolean hasLyric;
    private String lyric;

    public Track(long id, String title, Date date, long duration, String songName, String imageUri,
                 String fileName, boolean hasLyric, String lyric) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.duration = duration;
        this.songName = songName;
        this.imageUri = imageUri;
        this.fileName = fileName;
        this.hasLyric = hasLyric;
        this.lyric = lyric;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Falls back to the title where no separate song name is given.
     */
    public String getSongName() {
        // Both null and "" fall back to the title.
        return StringUtils.isEmpty(songName) ? title : songName;
    }

    public Date getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getImageUri() {
        // An empty or null string gives null rather than an empty Uri.
        return StringUtils.isEmpty(imageUri) ? null : Uri.parse(imageUri);
    }

    public boolean hasLyric() {
        return hasLyric;
    }

    public String getLyric() {
        return lyric;
    }

    /**
     * The raw resource name that MusicService looks up.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * The copy of the track's audio in the storage directory, written by TrackAdapter before it is
     * used as a ringtone or notification sound.
     */
    public String getPath() {
        // Points into the storage folder; for example, fileName "a1" gives
        // .../BookAudioHorrorEspaniol/a1.wav.
        return new File(AdManager.getInstance().getStorageDirectory(), fileName + ".wav").getAbsolutePath();
    }
}
