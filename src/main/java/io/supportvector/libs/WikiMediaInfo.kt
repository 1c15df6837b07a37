/*
 * Gson payload that holds a url and a string of info.
 */
package io.supportvector.libs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WikiMediaInfo(
    @SerializedName("url")
    var url: String,

    @SerializedName("info")
    var info: String,
)
