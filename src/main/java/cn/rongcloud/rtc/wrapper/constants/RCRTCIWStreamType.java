/*
 * Set by RTCRoomWrapper.toStreamWrappers from the host type: DEFAULT gives NORMAL, LIVE gives
 * LIVE, and anything else CUSTOM.
 */
package cn.rongcloud.rtc.wrapper.constants;

public enum RCRTCIWStreamType {
    NORMAL, LIVE, CUSTOM
}
