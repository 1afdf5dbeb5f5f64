/*
 * Joins a main room and then sub rooms through the engine singleton, and once each join succeeds,
 * wires the joined room to the listener impls that pass its events on. joinRoom stores the result
 * in one RTCRoomWrapper field. joinSubRoom reads that field and adds each sub room to it, so it
 * does nothing until a joinRoom callback has run. getListener and getEngine are the
 * IRTCEngineForInternal side the impls call back through. toMediaType is also used by
 * RTCRoomWrapper when it groups streams.
 */
package cn.rongcloud.rtc.wrapper;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RCRTCLiveRole;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWMediaType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRole;
import cn.rongcloud.rtc.wrapper.core.IRTCEngineForInternal;
import cn.rongcloud.rtc.wrapper.core.listenerimp.IRCRTCStatusReportListenerImpl;
import cn.rongcloud.rtc.wrapper.core.listenerimp.RCRTCSubRoomEventsListenerImpl;
import cn.rongcloud.rtc.wrapper.core.listenerimp.RTCRoomEventsListenerImp;
import cn.rongcloud.rtc.wrapper.core.wrapper.RTCRoomWrapper;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWListener;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWStatsListener;
import cn.rongcloud.rtc.wrapper.utils.RCWrapperLog;

/**
 * Joins rooms through the host engine and registers the listener impls on them, so that their
 * events reach the app's two listeners.
 */
public class RCRTCIWrapper implements IRTCEngineForInternal {
    private final IRCRTCIWListener listener;
    private final IRCRTCIWStatsListener statsListener;
    /**
     * Set only in the joinRoom success callback and replaced by each later success; null until
     * then, which joinSubRoom checks.
     */
    private RTCRoomWrapper room;

    public RCRTCIWrapper(IRCRTCIWListener listener, IRCRTCIWStatsListener statsListener) {
        this.listener = listener;
        this.statsListener = statsListener;
    }

    @Override
    public IRCRTCIWListener getListener() {
        return listener;
    }

    @Override
    public RCRTCEngine getEngine() {
        // Always the engine singleton, not an instance held by this wrapper, so each call here and
        // in the impls reaches the same engine.
        return RCRTCEngine.getInstance();
    }

    public void joinRoom(String roomId) {
        RCWrapperLog.logL("joinRoom", "roomId", roomId);
        getEngine().joinRoom(roomId, new IRCRTCResultDataCallback<RCRTCRoom>() {
            @Override
            public void onSuccess(RCRTCRoom rtcRoom) {
                // The wrapper is built before registering because both listener impls get this
                // same object, and later sub rooms are added to it.
                room = new RTCRoomWrapper(rtcRoom);
                rtcRoom.registerRoomListener(new RTCRoomEventsListenerImp(RCRTCIWrapper.this, room));
                // Status reports are registered on the engine rather than on the room, with the
                // same room wrapper so stats can be matched to main or sub room users.
                getEngine().registerStatusReportListener(new IRCRTCStatusReportListenerImpl(room, statsListener));
            }
        });
    }

    /** A sub room is joined beside the room, so joinRoom comes first. */
    public void joinSubRoom(String roomId) {
        RCWrapperLog.logL("joinSubRoom", "roomId", roomId);
        // Sub rooms are stored inside the main room's wrapper, so without a finished joinRoom
        // there is nowhere to put one.
        if (room == null) {
            RCWrapperLog.logE("joinSubRoom", "[joinSubRoom] --> RCRTCRoom is Null");
            return;
        }
        getEngine().joinOtherRoom(roomId, new IRCRTCResultDataCallback<RCRTCOtherRoom>() {
            @Override
            public void onSuccess(RCRTCOtherRoom subRoom) {
                // Keyed by its room id, which lets RTCRoomWrapper.getRemoteUserRoom search this
                // sub room's users too.
                room.addSubRoom(subRoom);
                subRoom.registerOtherRoomEventsListener(new RCRTCSubRoomEventsListenerImpl(RCRTCIWrapper.this));
            }
        });
    }

    /** AUDIO and VIDEO keep their names; other media have no wrapper type. */
    public static RCRTCIWMediaType toMediaType(RCRTCMediaType mediaType) {
        // Compared by identity, so a null argument falls through to return null instead of
        // throwing. For example, AUDIO gives AUDIO, and any other type gives null.
        if (mediaType == RCRTCMediaType.AUDIO) return RCRTCIWMediaType.AUDIO;
        if (mediaType == RCRTCMediaType.VIDEO) return RCRTCIWMediaType.VIDEO;
        return null;
    }

    public static RCRTCIWRole toRole(RCRTCLiveRole role) {
        // Any role other than BROADCASTER, null included, maps to AUDIENCE.
        return role == RCRTCLiveRole.BROADCASTER ? RCRTCIWRole.BROADCASTER : RCRTCIWRole.AUDIENCE;
    }
}
