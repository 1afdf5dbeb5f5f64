package cn.rongcloud.rtc.media.player.api.callback;

import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;

/** The events of a media player. */
public interface RCRTCMediaPlayerEventListener {
    void onOpened();

    void onPlaying();

    void onPaused();

    /** The end of the media was played. */
    void onCompleted();

    void onError(RCRTCMediaPlayerError error);
}
