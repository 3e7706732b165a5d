/*
 * Wraps the JSON "items" array of tracks, which Gson leaves null when the key is absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class MusicList(
    @SerializedName("items") val items: List<Music>?)
