/*
 * Describes the media player's output as a video stream that carries no state of its own. Only the
 * tag, the CDN type and the APPLICATION media type have values; the other getters return null or
 * false, and the setters and mute do nothing.
 */
package cn.rongcloud.rtc.media.player.impl;

import cn.rongcloud.rtc.api.RCRTCVideoStream;
import cn.rongcloud.rtc.api.callback.RCRTCVideoStreamEventListener;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;

public final class RCRTCMediaPlayerInputStream implements RCRTCVideoStream {
    /**
     * The fixed tag returned by getTag, the same for every instance.
     */
    private static final String TAG_MEDIA_PLAYER = "RongCloudMediaPlayer";

    @Override
    public String getStreamId() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getTag() {
        return TAG_MEDIA_PLAYER;
    }

    @Override
    public RCRTCStream.RCRTCType getType() {
        return RCRTCStream.RCRTCType.CDN;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return RCRTCMediaType.APPLICATION;
    }

    /**
     * The listener is dropped and never stored, so getStreamEventListener always returns null.
     */
    @Override
    public void setStreamEventListener(RCRTCVideoStreamEventListener rcrtcVideoStreamEventListener) {

    }


    @Override
    public RCRTCVideoStreamEventListener getStreamEventListener() {
        return null;
    }

    @Override
    public void setVideoView(RCRTCBaseView rcrtcBaseView) {

    }

    @Override
    public RCRTCBaseView getVideoView() {
        return null;
    }

    @Override
    public RCRTCResourceState getResourceState() {
        return null;
    }

    @Override
    public void mute(boolean mute) {

    }

    @Override
    public boolean isMute() {
        return false;
    }

}
