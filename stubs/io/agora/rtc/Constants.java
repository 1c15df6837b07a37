// Stand-in for the Agora RTC SDK's constants, which ship with the native engine that can't run
// here. Only the values the app reads are kept.
package io.agora.rtc;

public class Constants {
    public static final int CONNECTION_STATE_FAILED = 5;
}
