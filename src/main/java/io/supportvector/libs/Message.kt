/*
 * Gson payload that holds a name and a string of data.
 */
package io.supportvector.libs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Message(
    @SerializedName("name")
    var name: String,

    @SerializedName("data")
    var data: String,
)
