/*
 * Formats an object's identity for debug output.
 */
package runtime.debug

object DebugStrings {
    /**
     * The identity hash code in hex, as in the default Object.toString.
     */
    fun hexAddress(obj: Any): String = Integer.toHexString(System.identityHashCode(obj))
}
