/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;

/** The room joined with RCRTCEngine.joinRoom. */
public class RCRTCRoom extends RCRTCBaseRoom {
    private final RCRTCLocalUser localUser;
    private IRCRTCRoomEventsListener listener;

    public RCRTCRoom(String roomId, RCRTCLocalUser localUser) {
        super(roomId);
        this.localUser = localUser;
    }

    public RCRTCLocalUser getLocalUser() {
        return localUser;
    }

    public void registerRoomListener(IRCRTCRoomEventsListener listener) {
        this.listener = listener;
    }

    /** The server's part: the listener that events of this room go to. */
    public IRCRTCRoomEventsListener getRoomListener() {
        return listener;
    }
}
