/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Joins rooms at once, as a server that accepts every join would. */
public class RCRTCEngine {
    private static final RCRTCEngine INSTANCE = new RCRTCEngine();

    private String localUserId;
    private RCRTCRoom room;
    private final Map<String, RCRTCOtherRoom> otherRooms = new ConcurrentHashMap<>();
    private IRCRTCStatusReportListener statusReportListener;

    public static RCRTCEngine getInstance() {
        return INSTANCE;
    }

    /** The id of the local user in the rooms joined from now on. */
    public void setLocalUserId(String userId) {
        this.localUserId = userId;
    }

    public void joinRoom(String roomId, IRCRTCResultDataCallback<RCRTCRoom> callback) {
        room = new RCRTCRoom(roomId, new RCRTCLocalUser(localUserId));
        callback.onSuccess(room);
    }

    public RCRTCRoom getRoom() {
        return room;
    }

    public void joinOtherRoom(String roomId, IRCRTCResultDataCallback<RCRTCOtherRoom> callback) {
        RCRTCOtherRoom otherRoom = new RCRTCOtherRoom(roomId);
        otherRooms.put(roomId, otherRoom);
        callback.onSuccess(otherRoom);
    }

    /** The sub room of that id, or null once it is left. */
    public RCRTCOtherRoom getOtherRoom(String roomId) {
        return otherRooms.get(roomId);
    }

    public void leaveOtherRoom(String roomId, boolean notifyFinished, IRCRTCResultCallback callback) {
        otherRooms.remove(roomId);
        if (callback != null) callback.onSuccess();
    }

    public void registerStatusReportListener(IRCRTCStatusReportListener listener) {
        this.statusReportListener = listener;
    }

    /** The server's part: the listener that status reports go to. */
    public IRCRTCStatusReportListener getStatusReportListener() {
        return statusReportListener;
    }
}
