/*
 * Gson payload that pairs a type string with untyped data.
 */
package io.supportvector.libs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MediaInfo(
    @SerializedName("type")
    var type: String,

    @SerializedName("data")
    var data: Any,
)
