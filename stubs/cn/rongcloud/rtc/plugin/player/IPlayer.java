/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.plugin.player;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;

/** The host's player plug-in, loaded and called by the host SDK. */
public interface IPlayer {
    void prepare(String path, RCRTCBaseView videoView, int videoFps, int startOnPrepared, IPlayerPrepareListener prepareListener);

    void switchPlaybackAddress(String path, int videoFps, IPlayerPrepareListener prepareListener);

    void release();

    void start();

    void restore(String newPath, IPlayerPrepareListener prepareListener);

    void pause();

    void quitLooper();
}
