/*
 * Forwards events from a secondary room to the engine's listener, adding the room id to each one
 * and logging each forwarded event through RCWrapperLog. A publish event is reported in two
 * passes: first one published callback for each wrapped stream, then one state-changed callback
 * for each raw input stream with its disabled flag. Mute events and state changes take the default
 * or custom route depending on whether the stream type is DEFAULT. Leaving the room is ignored,
 * and incoming messages are only logged, never forwarded.
 */
package cn.rongcloud.rtc.wrapper.core.listenerimp;

import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCOtherRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.wrapper.RCRTCIWrapper;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWMediaType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWStreamType;
import cn.rongcloud.rtc.wrapper.core.IRTCEngineForInternal;
import cn.rongcloud.rtc.wrapper.core.wrapper.RTCRoomWrapper;
import cn.rongcloud.rtc.wrapper.core.wrapper.RTCStreamWrapper;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWListener;
import cn.rongcloud.rtc.wrapper.utils.RCCollections;
import cn.rongcloud.rtc.wrapper.utils.RCWrapperLog;

import io.rong.imlib.model.Message;

import java.util.List;

public class RCRTCSubRoomEventsListenerImpl extends IRCRTCOtherRoomEventsListener {
    /**
     * Tag for the FinLog debug lines, which print whole room, user and stream objects, unlike the
     * field-by-field RCWrapperLog lines.
     */
    private static final String TAG = "RCRTCSubRoomEventsListenerImpl";

    /**
     * The engine that owns the listener; this class keeps no listener of its own.
     */
    private final IRTCEngineForInternal wrapper;

    public RCRTCSubRoomEventsListenerImpl(IRTCEngineForInternal wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Fetched from the engine on every event rather than cached, so a listener set or replaced
     * after construction still receives later events.
     */
    private IRCRTCIWListener getListener() {
        return wrapper.getListener();
    }

    /**
     * Leaving a secondary room produces no listener callback from this class.
     */
    @Override
    public void onLeaveRoom(RCRTCOtherRoom room, int reasonCode) {
//        NOOP
    }

    @Override
    public void onRemoteUserPublishResource(
            RCRTCOtherRoom room, RCRTCRemoteUser user, List<RCRTCInputStream> inputStreams) {
        FinLog.d(
                TAG,
                "[onRemoteUserPublishResource] --> room="
                        + room
                        + " , user="
                        + user
                        + " , list="
                        + RCCollections.toString(inputStreams));
        // The SDK input streams are converted to the wrapper's stream model, which supplies the
        // tag and the media value used in the published callbacks.
        List<RTCStreamWrapper> streamList = RTCRoomWrapper.toStreamWrappers(inputStreams);
        for (RTCStreamWrapper stream : streamList) {
            // Any wrapper stream type other than NORMAL counts as custom and is reported with its
            // tag; NORMAL streams go to the plain published callback.
            if (stream.getType() != RCRTCIWStreamType.NORMAL) {
                RCWrapperLog.logL(
                        "onRemoteCustomStreamPublished",
                        "room|user|tag|type",
                        room.getRoomId(),
                        stream.getUserId(),
                        stream.getTag(),
                        stream.getMedia());
                getListener()
                        .onRemoteCustomStreamPublished(
                                room.getRoomId(),
                                stream.getUserId(),
                                stream.getTag(),
                                stream.getMedia());
            } else {
                RCWrapperLog.logL(
                        "onRemotePublished",
                        "room|user|type",
                        room.getRoomId(),
                        stream.getUserId(),
                        stream.getMedia());
                getListener()
                        .onRemotePublished(
                                room.getRoomId(), stream.getUserId(), stream.getMedia());
            }
        }
        // This second pass runs after all published callbacks, so the listener learns whether each
        // new stream starts disabled only after it has learned the stream exists.
        for (RCRTCInputStream stream : inputStreams) {
            // This pass branches on the SDK type DEFAULT, while the first pass branches on the
            // wrapper type NORMAL; the two tests are separate checks on different types.
            if (stream.getType() != RCRTCStream.RCRTCType.DEFAULT) {
                // The disabled flag is true only when the resource state equals DISABLED; every
                // other state is reported as enabled.
                RCWrapperLog.logL(
                        "onRemoteCustomStreamStateChanged",
                        "room|user|tag|type|disabled",
                        room.getRoomId(),
                        stream.getUserId(),
                        stream.getTag(),
                        RCRTCIWrapper.toMediaType(stream.getMediaType()),
                        stream.getResourceState() == RCRTCResourceState.DISABLED);
                getListener()
                        .onRemoteCustomStreamStateChanged(
                                room.getRoomId(),
                                stream.getUserId(),
                                stream.getTag(),
                                RCRTCIWrapper.toMediaType(stream.getMediaType()),
                                stream.getResourceState() == RCRTCResourceState.DISABLED);
            } else {
                RCWrapperLog.logL(
                        "onRemoteStateChanged",
                        "room|user|type|disabled",
                        room.getRoomId(),
                        stream.getUserId(),
                        RCRTCIWrapper.toMediaType(stream.getMediaType()),
                        stream.getResourceState() == RCRTCResourceState.DISABLED);
                getListener()
                        .onRemoteStateChanged(
                                room.getRoomId(),
                                stream.getUserId(),
                                RCRTCIWrapper.toMediaType(stream.getMediaType()),
                                stream.getResourceState() == RCRTCResourceState.DISABLED);
            }
        }
    }

    @Override
    public void onRemoteUserMuteAudio(
            RCRTCOtherRoom room,
            RCRTCRemoteUser remoteUser,
            RCRTCInputStream stream,
            boolean mute) {
        FinLog.d(
                TAG,
                "[onRemoteUserMuteAudio] --> room="
                        + room
                        + " , user="
                        + remoteUser
                        + " , stream="
                        + stream
                        + " , mute="
                        + mute);
        // A mute on the DEFAULT stream is reported as a state change of the user's main audio,
        // with the mute value used directly as the disabled flag.
        if (stream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
            RCWrapperLog.logL(
                    "onRemoteStateChanged",
                    "room|user|type|disabled",
                    room.getRoomId(),
                    remoteUser.getUserId(),
                    RCRTCIWMediaType.AUDIO,
                    mute);
            getListener()
                    .onRemoteStateChanged(
                            room.getRoomId(),
                            remoteUser.getUserId(),
                            RCRTCIWMediaType.AUDIO,
                            mute);
        } else {
            // Every other stream type is reported as a custom stream, which needs the tag to tell
            // it apart from the user's other streams.
            RCWrapperLog.logL(
                    "onRemoteCustomStreamStateChanged",
                    "room|user|tag|type|disabled",
                    room.getRoomId(),
                    remoteUser.getUserId(),
                    stream.getTag(),
                    RCRTCIWMediaType.AUDIO,
                    mute);
            getListener()
                    .onRemoteCustomStreamStateChanged(
                            room.getRoomId(),
                            remoteUser.getUserId(),
                            stream.getTag(),
                            RCRTCIWMediaType.AUDIO,
                            mute);
        }
    }

    @Override
    public void onRemoteUserMuteVideo(
            RCRTCOtherRoom room,
            RCRTCRemoteUser remoteUser,
            RCRTCInputStream stream,
            boolean mute) {
        FinLog.d(
                TAG,
                "[onRemoteUserMuteVideo] --> room="
                        + room
                        + " , user="
                        + remoteUser
                        + " , stream="
                        + stream
                        + " , mute="
                        + mute);
        // Same routing as the audio mute handler, but reported with the VIDEO media type.
        if (stream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
            RCWrapperLog.logL(
                    "onRemoteStateChanged",
                    "room|user|type|disabled",
                    room.getRoomId(),
                    remoteUser.getUserId(),
                    RCRTCIWMediaType.VIDEO,
                    mute);
            getListener()
                    .onRemoteStateChanged(
                            room.getRoomId(),
                            remoteUser.getUserId(),
                            RCRTCIWMediaType.VIDEO,
                            mute);
        } else {
            RCWrapperLog.logL(
                    "onRemoteCustomStreamStateChanged",
                    "room|user|tag|type|disabled",
                    room.getRoomId(),
                    remoteUser.getUserId(),
                    stream.getTag(),
                    RCRTCIWMediaType.VIDEO,
                    mute);
            getListener()
                    .onRemoteCustomStreamStateChanged(
                            room.getRoomId(),
                            remoteUser.getUserId(),
                            stream.getTag(),
                            RCRTCIWMediaType.VIDEO,
                            mute);
        }
    }

    @Override
    public void onRemoteUserUnpublishResource(
            RCRTCOtherRoom room, RCRTCRemoteUser user, List<RCRTCInputStream> inputStreams) {
        FinLog.d(
                TAG,
                "[onRemoteUserUnpublishResource] --> room="
                        + room
                        + " , user="
                        + user
                        + " , list="
                        + RCCollections.toString(inputStreams));
        // Unpublish runs only the wrapper-stream pass; no state-changed callback follows, unlike
        // the publish handler.
        List<RTCStreamWrapper> streamList = RTCRoomWrapper.toStreamWrappers(inputStreams);
        for (RTCStreamWrapper stream : streamList) {
            // The custom-or-normal choice uses the same NORMAL test as the publish handler, so a
            // stream reported as custom when published is also reported as custom when removed.
            if (stream.getType() != RCRTCIWStreamType.NORMAL) {
                RCWrapperLog.logL(
                        "onRemoteCustomStreamUnpublished",
                        "room|user|tag|type",
                        room.getRoomId(),
                        stream.getUserId(),
                        stream.getTag(),
                        stream.getMedia());
                getListener()
                        .onRemoteCustomStreamUnpublished(
                                room.getRoomId(),
                                stream.getUserId(),
                                stream.getTag(),
                                stream.getMedia());
            } else {
                RCWrapperLog.logL(
                        "onRemoteUnpublished",
                        "room|user|type",
                        room.getRoomId(),
                        stream.getUserId(),
                        stream.getMedia());
                getListener()
                        .onRemoteUnpublished(
                                room.getRoomId(), stream.getUserId(), stream.getMedia());
            }
        }
    }

    @Override
    public void onUserJoined(RCRTCOtherRoom room, RCRTCRemoteUser remoteUser) {
        // The user join is passed on with the secondary room's id, so the listener can tell it
        // apart from joins in other rooms.
        RCWrapperLog.logL("onUserJoined", "room|user", room.getRoomId(), remoteUser.getUserId());
        getListener().onUserJoined(room.getRoomId(), remoteUser.getUserId());
    }

    @Override
    public void onUserLeft(RCRTCOtherRoom room, RCRTCRemoteUser remoteUser) {
        RCWrapperLog.logL("onUserLeft", "room|user", room.getRoomId(), remoteUser.getUserId());
        getListener().onUserLeft(room.getRoomId(), remoteUser.getUserId());
    }

    @Override
    public void onUserOffline(RCRTCOtherRoom room, RCRTCRemoteUser remoteUser) {
        // Offline is passed on as its own callback, separate from onUserLeft, so listeners can
        // treat the two cases differently.
        RCWrapperLog.logL("onUserOffline", "room|user", room.getRoomId(), remoteUser.getUserId());
        getListener().onUserOffline(room.getRoomId(), remoteUser.getUserId());
    }

    @Override
    public void onReceiveMessage(RCRTCOtherRoom room, Message message) {
        // Incoming messages are only logged with the room id; the message itself is not passed to
        // the listener.
        RCWrapperLog.logL("onMessageReceived", "room", room.getRoomId());
    }

    @Override
    public void onFirstRemoteVideoFrame(
            RCRTCOtherRoom room, String userId, String videoTrackId) {
        RCWrapperLog.logL(
                "onRemoteFirstFrame",
                "room|userId|type",
                room.getRoomId(),
                userId,
                RCRTCIWMediaType.VIDEO);
        // Only the first video frame is reported here, so the media type is always VIDEO.
        getListener().onRemoteFirstFrame(room.getRoomId(), userId, RCRTCIWMediaType.VIDEO);
    }

    @Override
    public void onReceiveSEI(RCRTCOtherRoom room, String userId, String sei) {
        RCWrapperLog.logL("onSeiReceived", "room|userId|sei", room.getRoomId(), userId, sei);
        // The SEI text is passed to the listener exactly as received, along with the room id and
        // the sender's user id.
        getListener().onSeiReceived(room.getRoomId(), userId, sei);
    }
}
