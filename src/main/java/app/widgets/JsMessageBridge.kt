/*
 * Parses JSON messages from a page's script into a map; a "link" message opens its data.url
 * through a browsable view intent, and failures to start it are printed.
 */
package app.widgets

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import com.google.gson.Gson

class JsMessageBridge(var context: Context) {

    @JavascriptInterface
    fun handleMessage(json: String) {
        println("receive message from js: $json")
        val gson = Gson()
        val message =  gson.fromJson(json, Map::class.java)
        val type = message["type"]
        // data must be a JSON object and, for links, url a string; otherwise these casts throw
        // outside the try.
        val data = message["data"] as Map<*, *>

        if (type == "link") {
            val url = data["url"] as String
            if (url.isNotEmpty()) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing component and selector leaves only action, category and data to
                    // pick the handling app.
                    intent.component = null
                    intent.selector = null
                    intent.data = Uri.parse(url)
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }


}
