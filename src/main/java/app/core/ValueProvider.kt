/*
 * An abstract integer source whose companion is itself a provider, forwarding to one instance from
 * ProviderFactory.createDefault.
 */
package app.core

import app.platform.defaults.ProviderFactory

abstract class ValueProvider {
    abstract fun getValue(): Int

    // Delegates to the platform's default provider.
    companion object Fallback : ValueProvider() {
        val instance: ValueProvider = ProviderFactory.createDefault()

        override fun getValue(): Int = instance.getValue()
    }
}
