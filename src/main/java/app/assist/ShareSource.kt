/*
 * The choices for the main view, each with the integer id that setMain carries.
 */
package app.assist

enum class ShareSource(val sourceId: Int) {
    REMOTE(1),
    LOCAL(2),
    WHITEBOARD(3),
    SCREEN(4),
    NONE(5);

    companion object {
        val ALL = values()
    }
}
