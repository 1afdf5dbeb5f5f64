package cn.rongcloud.rtc.media.player.api.callback;

import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerVideoFrame;

/** Sees each video frame that the player decodes, as a texture. */
public interface RCRTCMediaPlayerVideoFrameListener {
    void onVideoFrame(RCRTCMediaPlayerVideoFrame frame);
}
