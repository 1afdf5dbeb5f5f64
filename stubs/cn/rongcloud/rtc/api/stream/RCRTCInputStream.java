/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;

/** A stream that a remote user publishes. */
public class RCRTCInputStream implements RCRTCStream {
    private final String userId;
    private final String tag;
    private final RCRTCType type;
    private final RCRTCMediaType mediaType;
    private final RCRTCResourceState resourceState;

    public RCRTCInputStream(String userId, String tag, RCRTCType type, RCRTCMediaType mediaType, RCRTCResourceState resourceState) {
        this.userId = userId;
        this.tag = tag;
        this.type = type;
        this.mediaType = mediaType;
        this.resourceState = resourceState;
    }

    @Override
    public String getStreamId() {
        return userId + "_" + tag;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public RCRTCType getType() {
        return type;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return mediaType;
    }

    @Override
    public RCRTCResourceState getResourceState() {
        return resourceState;
    }

    @Override
    public String toString() {
        return "RCRTCInputStream{" + getStreamId() + ", " + type + ", " + mediaType + ", " + resourceState + "}";
    }
}
