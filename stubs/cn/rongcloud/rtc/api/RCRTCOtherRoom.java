/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCOtherRoomEventsListener;

/** A sub room joined with RCRTCEngine.joinOtherRoom. */
public class RCRTCOtherRoom extends RCRTCBaseRoom {
    private IRCRTCOtherRoomEventsListener listener;

    public RCRTCOtherRoom(String roomId) {
        super(roomId);
    }

    public void registerOtherRoomEventsListener(IRCRTCOtherRoomEventsListener listener) {
        this.listener = listener;
    }

    /** The server's part: the listener that events of this room go to. */
    public IRCRTCOtherRoomEventsListener getOtherRoomEventsListener() {
        return listener;
    }
}
