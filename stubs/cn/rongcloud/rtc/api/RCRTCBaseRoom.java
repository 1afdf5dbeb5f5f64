/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RCRTCBaseRoom {
    private final String roomId;
    private final Map<String, RCRTCRemoteUser> remoteUsers = new ConcurrentHashMap<>();

    public RCRTCBaseRoom(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    /** The remote user of that id in this room, or null. */
    public RCRTCRemoteUser getRemoteUser(String userId) {
        return userId == null ? null : remoteUsers.get(userId);
    }

    /** The server's part: a remote user is in this room. */
    public void addRemoteUser(RCRTCRemoteUser user) {
        remoteUsers.put(user.getUserId(), user);
    }
}
