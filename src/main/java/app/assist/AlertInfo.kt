package app.assist

/**
 * A dialog the session asks the screen to show. A simple alert has only the default button.
 */
class AlertInfo(
    val title: String,
    val content: String,
    val simple: Boolean,
    val cancelText: String = "",
    val defaultText: String,
    val action: () -> Unit,
    val cancel: () -> Unit = {},
)
