/*
 * Holds one track parsed by Gson; id and hasLyric are declared non-null, while the text fields may
 * be null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Music(
    @SerializedName("id")val id:Int,
    @SerializedName("name")val name:String?,
    @SerializedName("hasLyric")val hasLyric : Boolean,
    @SerializedName("lyric") val lyric:String?,
    @SerializedName("fileName")val fileName:String?)
