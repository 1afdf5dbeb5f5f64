/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.callback;

public interface IRCRTCResultCallback {
    void onSuccess();
}
