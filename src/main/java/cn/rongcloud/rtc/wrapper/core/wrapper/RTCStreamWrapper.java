/*
 * An immutable record of one user and tag group, built by RTCRoomWrapper.toStreamWrappers. All
 * four fields are set in the constructor and only read after.
 */
package cn.rongcloud.rtc.wrapper.core.wrapper;

import cn.rongcloud.rtc.wrapper.constants.RCRTCIWMediaType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWStreamType;

/** The streams of one user and tag, seen as one stream of audio, video or both. */
public class RTCStreamWrapper {
    private final RCRTCIWStreamType type;
    private final String userId;
    private final String tag;
    /**
     * Can be null: toMediaType returns null for media other than audio and video, and a group made
     * only of such streams keeps that null.
     */
    private final RCRTCIWMediaType media;

    public RTCStreamWrapper(RCRTCIWStreamType type, String userId, String tag, RCRTCIWMediaType media) {
        this.type = type;
        this.userId = userId;
        this.tag = tag;
        this.media = media;
    }

    public RCRTCIWStreamType getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getTag() {
        return tag;
    }

    public RCRTCIWMediaType getMedia() {
        return media;
    }
}
