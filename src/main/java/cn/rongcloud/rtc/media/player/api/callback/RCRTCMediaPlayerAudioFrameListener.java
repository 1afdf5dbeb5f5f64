package cn.rongcloud.rtc.media.player.api.callback;

import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerAudioFrame;

/** Hears the PCM that the player plays. */
public interface RCRTCMediaPlayerAudioFrameListener {
    void onAudioFrame(RCRTCMediaPlayerAudioFrame frame);
}
