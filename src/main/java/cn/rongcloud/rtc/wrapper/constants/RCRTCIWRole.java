/*
 * RCRTCIWrapper.toRole maps BROADCASTER to itself and every other host role to AUDIENCE.
 */
package cn.rongcloud.rtc.wrapper.constants;

public enum RCRTCIWRole {
    BROADCASTER, AUDIENCE
}
