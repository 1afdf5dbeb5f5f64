/*
 * Declares a media player's calls: open a URL, play, pause and destroy it, list its tracks, send
 * video to a view with a scaling mode, and set a volume. It also holds one listener each for
 * events, decoded video frames and played audio frames. The unRegister calls take no argument.
 */
package cn.rongcloud.rtc.media.player.api;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerVideoFrameListener;

import java.util.ArrayList;

/** A media player. The int results are 0 on success, else an RCRTCMediaPlayerError value. */
public interface IRCRTCMediaPlayer {
    int open(String url);

    int play();

    int pause();

    void destroy();

    ArrayList<RCRTCMediaInfo> getStreamInfo();

    /**
     * setRenderMode acts on the view set here.
     */
    void setVideoView(RCRTCBaseView baseView);

    void setRenderMode(RendererCommon.ScalingType scalingType);

    RCRTCBaseView getVideoView();

    /** Volume from 0 to 100. */
    int setVolume(int volume);

    int getVolume();

    void registerEventListener(RCRTCMediaPlayerEventListener listener);

    void unRegisterEventListener();

    void registerVideoFrameListener(RCRTCMediaPlayerVideoFrameListener listener);

    void unRegisterVideoFrameListener();

    void registerAudioFrameListener(RCRTCMediaPlayerAudioFrameListener listener);

    void unRegisterAudioFrameListener();
}
