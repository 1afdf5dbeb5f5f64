/*
 * AUDIO_VIDEO is what RTCRoomWrapper gives a user and tag group whose streams differ in media.
 */
package cn.rongcloud.rtc.wrapper.constants;

public enum RCRTCIWMediaType {
    AUDIO, VIDEO, AUDIO_VIDEO
}
