package app.assist

/**
 * Per-session settings; it holds none yet.
 */
class SessionSettings
