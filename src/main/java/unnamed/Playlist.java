/*
 * A model that Gson turns into JSON. id, name and songIds are saved, while tracks is rebuilt from
 * songIds after each read.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A named list of song ids, saved as JSON; tracks are resolved from the ids after reading.
 */
public class Playlist {
    private long id;
    private String name;
    private ArrayList<Long> songIds = new ArrayList<>();
    /**
     * Transient, so Gson skips it when saving and loading; AdManager.readPlaylistTracks fills it
     * from songIds.
     */
    private transient ArrayList<Track> tracks = new ArrayList<>();

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Long> getSongIds() {
        return songIds;
    }

    public void setSongIds(ArrayList<Long> songIds) {
        this.songIds = songIds;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }
}
