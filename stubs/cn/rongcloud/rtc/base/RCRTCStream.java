/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.base;

public interface RCRTCStream {
    enum RCRTCType { DEFAULT, CUSTOMIZED, SCREEN_SHARE, CDN, LIVE }

    String getStreamId();

    String getUserId();

    String getTag();

    RCRTCType getType();

    RCRTCMediaType getMediaType();

    RCRTCResourceState getResourceState();
}
