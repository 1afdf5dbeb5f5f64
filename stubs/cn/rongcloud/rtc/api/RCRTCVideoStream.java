/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.RCRTCVideoStreamEventListener;
import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCStream;

public interface RCRTCVideoStream extends RCRTCStream {
    void setStreamEventListener(RCRTCVideoStreamEventListener listener);

    RCRTCVideoStreamEventListener getStreamEventListener();

    void setVideoView(RCRTCBaseView view);

    RCRTCBaseView getVideoView();

    void mute(boolean mute);

    boolean isMute();
}
