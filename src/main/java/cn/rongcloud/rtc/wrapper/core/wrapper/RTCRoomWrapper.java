package cn.rongcloud.rtc.wrapper.core.wrapper;

import cn.rongcloud.rtc.api.RCRTCBaseRoom;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.report.RCRTCLiveAudioState;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.wrapper.RCRTCIWrapper;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWMediaType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWStreamType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The joined room and the sub rooms joined beside it. */
public class RTCRoomWrapper {
    private final RCRTCRoom room;
    private final Map<String, RCRTCOtherRoom> subRooms = new ConcurrentHashMap<>();
    /** The last live-mix audio state of every stream seen, keyed by stream id. */
    private final Map<String, RCRTCLiveAudioState> audioStates = new LinkedHashMap<>();

    public RTCRoomWrapper(RCRTCRoom room) {
        this.room = room;
    }

    public void addSubRoom(RCRTCOtherRoom subRoom) {
        subRooms.put(subRoom.getRoomId(), subRoom);
    }

    public void removeSubRoom(String roomId) {
        subRooms.remove(roomId);
    }

    /** The room, main or sub, that holds this remote user, else null. */
    public RCRTCBaseRoom getRemoteUserRoom(String userId) {
        if (room.getRemoteUser(userId) != null) {
            return room;
        }
        for (RCRTCOtherRoom subRoom : subRooms.values()) {
            if (subRoom.getRemoteUser(userId) != null) {
                return subRoom;
            }
        }
        return null;
    }

    /**
     * The new report over the last state of every stream seen before: a stream missing from the new
     * report is given audio level 0, so each report yields the full set.
     */
    public synchronized Map<String, RCRTCLiveAudioState> getFullAudioStates(List<RCRTCLiveAudioState> states) {
        for (Map.Entry<String, RCRTCLiveAudioState> entry : audioStates.entrySet()) {
            entry.setValue(new RCRTCLiveAudioState(entry.getValue().userId, entry.getKey(), 0));
        }
        for (RCRTCLiveAudioState state : states) {
            audioStates.put(state.streamId, state);
        }
        return new LinkedHashMap<>(audioStates);
    }

    /**
     * One wrapper per user and tag, in the order first seen, with the media that the group holds:
     * DEFAULT streams are NORMAL, LIVE streams LIVE, and the rest CUSTOM.
     */
    public static List<RTCStreamWrapper> toStreamWrappers(List<RCRTCInputStream> streams) {
        Map<List<String>, RTCStreamWrapper> wrappers = new LinkedHashMap<>();
        for (RCRTCInputStream stream : streams) {
            List<String> key = Arrays.asList(stream.getUserId(), stream.getTag());
            RCRTCIWMediaType media = RCRTCIWrapper.toMediaType(stream.getMediaType());
            RTCStreamWrapper known = wrappers.get(key);
            if (known != null && known.getMedia() != media) {
                media = RCRTCIWMediaType.AUDIO_VIDEO;
            }
            RCRTCIWStreamType type = RCRTCIWStreamType.CUSTOM;
            if (stream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
                type = RCRTCIWStreamType.NORMAL;
            } else if (stream.getType() == RCRTCStream.RCRTCType.LIVE) {
                type = RCRTCIWStreamType.LIVE;
            }
            wrappers.put(key, new RTCStreamWrapper(type, stream.getUserId(), stream.getTag(), media));
        }
        return new ArrayList<>(wrappers.values());
    }
}
