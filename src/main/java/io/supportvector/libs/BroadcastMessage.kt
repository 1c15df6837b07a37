/*
 * Gson payload with an action and a nested Message under "data".
 */
package io.supportvector.libs

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BroadcastMessage(
    @SerializedName("action")
    var action: String,

    @SerializedName("data")
    var data: Message,
)
