package unnamed

import android.app.Activity
import android.content.Context
import android.os.Environment
import com.Selrato.bookaudiohorrorespaniol.DBFragmentActivity
import com.google.gson.Gson
import java.io.File

/**
 * Holds the app's storage directory, the track catalogue and the playlists saved there, and shows
 * interstitials for screens that ask.
 */
class AdManager private constructor() {
    /** The tracks FragmentHome builds from music_list.json; playlist song ids resolve against them. */
    var tracks: ArrayList<Track> = ArrayList()
    /**
     * Null means not yet read, which is different from an empty list.
     */
    private var playlists: ArrayList<Playlist>? = null

    /** The app's folder on external storage, made if missing; null where storage is not mounted. */
    val storageDirectory: File?
        get() {
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                return null
            }
            val directory = File(Environment.getExternalStorageDirectory(), "BookAudioHorrorEspaniol")
            // Returns null when the folder is missing and cannot be made.
            return if (directory.isDirectory || directory.mkdirs()) directory else null
        }

    /** Forgets the playlists read so far, so the next load reads them from storage again. */
    fun initialize() {
        playlists = null
    }

    fun getPlaylists(): ArrayList<Playlist>? = playlists

    /** Reads the saved playlists; a missing or unreadable file gives an empty list. */
    fun readPlaylists() {
        playlists = try {
            val file = File(storageDirectory, PLAYLIST_FILE)
            // An empty file makes fromJson return null; the catch turns that into an empty list
            // too.
            ArrayList(Gson().fromJson(file.readText(), Array<Playlist>::class.java).toList())
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /** Resolves each playlist's song ids to the catalogue's tracks, skipping unknown ids. */
    fun readPlaylistTracks() {
        for (playlist in playlists ?: return) {
            // JSON without songIds leaves them null. An empty list is stored back so later
            // removals have a list.
            val songIds = playlist.songIds ?: ArrayList<Long>().also { playlist.songIds = it }
            // The catalogue must be filled before this call, or every playlist resolves to no
            // tracks.
            playlist.tracks = ArrayList(songIds.mapNotNull { id -> tracks.firstOrNull { it.id == id } })
        }
    }

    fun addPlaylist(context: Context, playlist: Playlist) {
        // Reads storage first, so saving does not replace the file with only the new playlist.
        loadedPlaylists().add(playlist)
        savePlaylists()
    }

    fun renamePlaylist(context: Context, playlist: Playlist, name: String) {
        playlist.name = name
        savePlaylists()
    }

    fun deletePlaylist(context: Context, playlist: Playlist) {
        loadedPlaylists().remove(playlist)
        savePlaylists()
    }

    fun removeTrackFromPlaylist(context: Context, track: Track, playlist: Playlist, action: DialogAction?) {
        // Both lists are edited; only songIds is written to the file.
        playlist.tracks?.removeAll { it.id == track.id }
        playlist.songIds?.remove(track.id)
        savePlaylists()
        action?.onAction()
    }

    /** Shows an interstitial through the screen's own interstitial path. */
    fun showInterstitialAd(activity: Activity) {
        (activity as? DBFragmentActivity)?.showInterstitialAd(null)
    }

    private fun loadedPlaylists(): ArrayList<Playlist> {
        if (playlists == null) {
            readPlaylists()
            readPlaylistTracks()
        }
        // Never null here, because readPlaylists always assigns a list.
        return playlists!!
    }

    private fun savePlaylists() {
        // When storage is not mounted, changes stay in memory only.
        val directory = storageDirectory ?: return
        File(directory, PLAYLIST_FILE).writeText(Gson().toJson(playlists))
    }

    companion object {
        private const val PLAYLIST_FILE = "playlists.json"

        /**
         * JvmStatic lets Java call AdManager.getInstance().
         */
        @JvmStatic
        val instance = AdManager()
    }
}
