/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api;

public class RCRTCRemoteUser {
    private final String userId;

    public RCRTCRemoteUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "RCRTCRemoteUser{" + userId + "}";
    }
}
