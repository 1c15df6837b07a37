// Stand-in for the Agora RTC SDK's user info model, which ships with the native engine that can't
// run here.
package io.agora.rtc.models;

public class UserInfo {
    /**
     * Only uid is kept; the SDK's UserInfo also carries userAccount.
     */
    public int uid;
}
