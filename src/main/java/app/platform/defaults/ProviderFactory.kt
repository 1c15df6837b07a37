/*
 * Supplies the default ValueProvider.
 */
package app.platform.defaults

import android.os.Build
import app.core.ValueProvider

object ProviderFactory {
    /**
     * Returns a provider whose value is the platform's API level.
     */
    fun createDefault(): ValueProvider = object : ValueProvider() {
        // Read again on every call, e.g. 30 on an Android 11 device.
        override fun getValue(): Int = Build.VERSION.SDK_INT
    }
}
