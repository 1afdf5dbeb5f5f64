package cn.rongcloud.rtc.wrapper.core;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWListener;

/** What the listener impls need of the wrapper: the app's listener and the host engine. */
public interface IRTCEngineForInternal {
    IRCRTCIWListener getListener();

    RCRTCEngine getEngine();
}
