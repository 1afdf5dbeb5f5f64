/*
 * Translates the room events of the underlying RTC SDK into calls on the wrapper-level listener
 * that the internal engine hands out. Most handlers fetch the SDK engine and its current room from
 * the internal engine, log an error and drop the event if either is null, and then attach that
 * room's id to the callback. Stream lists are converted with RTCRoomWrapper.toStreamWrappers and
 * split by type: normal streams go to the plain callbacks, every other type to the custom-stream
 * callbacks, which also carry the stream tag. First-frame events are routed by their tag string.
 * The sub-room invitation handlers call the superclass handler first and only then forward.
 */
package cn.rongcloud.rtc.wrapper.core.listenerimp;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCCDNInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCLiveRole;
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

/**
 * Keeps no per-event state of its own. Each callback reads the engine, the room and the listener
 * afresh, so an event that arrives after the room is gone is logged and dropped rather than
 * reported against a stale room.
 */
public class RTCRoomEventsListenerImp extends IRCRTCRoomEventsListener {
  private static final String TAG = "RTCRoomEventsListenerImp";

  /**
   * Supplies both the SDK engine (getEngine) and the wrapper listener (getListener). Both are read
   * through it on every event rather than cached in this class.
   */
  private final IRTCEngineForInternal engine;
  /** Wrapper-side record of this room, used only when a sub room is finished. */
  private final RTCRoomWrapper roomWrapper;

  public RTCRoomEventsListenerImp(
      IRTCEngineForInternal engine, RTCRoomWrapper roomWrapper) {
    this.engine = engine;
    this.roomWrapper = roomWrapper;
  }

  /**
   * The listener is looked up on each call, so events reach whichever listener the engine holds at
   * that moment. Callers use the result without a null check, so a listener must be set on the
   * engine before events arrive.
   */
  public IRCRTCIWListener getListener() {
    return engine.getListener();
  }

  @Override
  public void onLeaveRoom(int code) {
  }

  @Override
  public void onRemoteUserPublishResource(
      RCRTCRemoteUser user, List<RCRTCInputStream> streams) {
    FinLog.d(
        TAG,
        "[onRemoteUserPublishResource] --> user=" + user + " , list=" + RCCollections.toString(streams));
    // The room id for every forwarded event comes from the engine's current room, not from the
    // user object. With no engine or no room, the whole batch is dropped after the error log, and
    // none of its streams is reported.
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE(
          "onRemoteUserPublishResource", "[onRemoteUserPublishResource] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE(
          "onRemoteUserPublishResource", "[onRemoteUserPublishResource] --> RCRTCRoom is Null");
      return;
    }
    // The publish events are built from the wrapper form, which supplies the wrapper stream type
    // and media value. The state pass below walks the raw SDK streams instead and maps their media
    // types itself with RCRTCIWrapper.toMediaType.
    List<RTCStreamWrapper> streamWrappers = RTCRoomWrapper.toStreamWrappers(streams);
    for (RTCStreamWrapper streamWrapper : streamWrappers) {
      // Any wrapper type other than NORMAL counts as custom. Only the custom callback gets the
      // tag, which tells apart several custom streams from one user.
      if (streamWrapper.getType() != RCRTCIWStreamType.NORMAL) {
        RCWrapperLog.logL(
            "onRemoteCustomStreamPublished",
            "roomId|userId|tag|type",
            room.getRoomId(),
            streamWrapper.getUserId(),
            streamWrapper.getTag(),
            streamWrapper.getMedia());
        getListener()
            .onRemoteCustomStreamPublished(
                room.getRoomId(),
                streamWrapper.getUserId(),
                streamWrapper.getTag(),
                streamWrapper.getMedia());
      } else {
        RCWrapperLog.logL(
            "onRemotePublished",
            "roomId|userId|type",
            room.getRoomId(),
            streamWrapper.getUserId(),
            streamWrapper.getMedia());
        getListener()
            .onRemotePublished(
                room.getRoomId(), streamWrapper.getUserId(), streamWrapper.getMedia());
      }
    }
    // Report the current disabled state of every newly published stream
    for (RCRTCInputStream stream : streams) {
      // The SDK's DEFAULT type plays the role NORMAL plays in the loop above. Disabled is true
      // only when the resource state is exactly DISABLED. This pass runs after the whole publish
      // loop, so the listener hears of every stream in the batch before hearing any of their
      // states.
      if (stream.getType() != RCRTCStream.RCRTCType.DEFAULT) {
        RCWrapperLog.logL(
            "onRemoteCustomStreamStateChanged",
            "roomId|userId|tag|type|disabled",
            room.getRoomId(),
            stream.getUserId(),
            stream.getTag(),
            RCRTCIWrapper.toMediaType(stream.getMediaType()),
            RCRTCResourceState.DISABLED == stream.getResourceState());

        getListener()
            .onRemoteCustomStreamStateChanged(
                room.getRoomId(),
                stream.getUserId(),
                stream.getTag(),
                RCRTCIWrapper.toMediaType(stream.getMediaType()),
                RCRTCResourceState.DISABLED == stream.getResourceState());
      } else {
        RCWrapperLog.logL(
            "onRemoteStateChanged",
            "roomId|userId|type|disabled",
            room.getRoomId(),
            stream.getUserId(),
            RCRTCIWrapper.toMediaType(stream.getMediaType()),
            RCRTCResourceState.DISABLED == stream.getResourceState());

        getListener()
            .onRemoteStateChanged(
                room.getRoomId(),
                stream.getUserId(),
                RCRTCIWrapper.toMediaType(stream.getMediaType()),
                RCRTCResourceState.DISABLED == stream.getResourceState());
      }
    }
  }

  @Override
  public void onRemoteUserMuteAudio(
      RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute) {
    FinLog.d(
        TAG,
        "[onRemoteUserMuteAudio] --> user=" + user + " , stream=" + stream + " , mute=" + mute);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE(
          "onRemoteUserMuteAudio", "[onRemoteUserMuteAudio] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE("onRemoteUserMuteAudio", "[onRemoteUserMuteAudio] --> RCRTCRoom is Null");
      return;
    }
    // The mute flag is passed straight through as the disabled value, and the media type is fixed
    // to AUDIO for this callback. DEFAULT streams go to onRemoteStateChanged; any other type goes
    // to onRemoteCustomStreamStateChanged together with its tag. For example, a muted stream
    // tagged "screen" gives (roomId, userId, "screen", AUDIO, true).
    if (stream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
      RCWrapperLog.logL(
          "onRemoteStateChanged",
          "roomId|userId|type|disabled",
          room.getRoomId(),
          user.getUserId(),
          RCRTCIWMediaType.AUDIO,
          mute);
      getListener()
          .onRemoteStateChanged(
              room.getRoomId(), user.getUserId(), RCRTCIWMediaType.AUDIO, mute);
    } else {
      RCWrapperLog.logL(
          "onRemoteCustomStreamStateChanged",
          "roomId|userId|tag|type|disabled",
          room.getRoomId(),
          user.getUserId(),
          stream.getTag(),
          RCRTCIWMediaType.AUDIO,
          mute);
      getListener()
          .onRemoteCustomStreamStateChanged(
              room.getRoomId(), user.getUserId(), stream.getTag(), RCRTCIWMediaType.AUDIO, mute);
    }
  }

  @Override
  public void onRemoteUserMuteVideo(
      RCRTCRemoteUser user, RCRTCInputStream stream, boolean mute) {
    FinLog.d(
        TAG,
        "[onRemoteUserMuteVideo] --> user=" + user + " , stream=" + stream + " , mute=" + mute);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE(
          "onRemoteUserMuteVideo", "[onRemoteUserMuteVideo] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE("onRemoteUserMuteVideo", "[onRemoteUserMuteVideo] --> RCRTCRoom is Null");
      return;
    }
    // Same routing as the audio handler, with the media type fixed to VIDEO.
    if (stream.getType() == RCRTCStream.RCRTCType.DEFAULT) {
      RCWrapperLog.logL(
          "onRemoteStateChanged",
          "roomId|userId|type|disabled",
          room.getRoomId(),
          user.getUserId(),
          RCRTCIWMediaType.VIDEO,
          mute);
      getListener()
          .onRemoteStateChanged(
              room.getRoomId(), user.getUserId(), RCRTCIWMediaType.VIDEO, mute);
    } else {
      RCWrapperLog.logL(
          "onRemoteCustomStreamStateChanged",
          "roomId|userId|tag|type|disabled",
          room.getRoomId(),
          user.getUserId(),
          stream.getTag(),
          RCRTCIWMediaType.VIDEO,
          mute);
      getListener()
          .onRemoteCustomStreamStateChanged(
              room.getRoomId(), user.getUserId(), stream.getTag(), RCRTCIWMediaType.VIDEO, mute);
    }
  }

  @Override
  public void onRemoteUserUnpublishResource(
      RCRTCRemoteUser user, List<RCRTCInputStream> streams) {
    FinLog.d(
        TAG,
        "[onRemoteUserUnpublishResource] --> user="
            + user
            + " , list="
            + RCCollections.toString(streams));
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE(
          "onRemoteUserUnpublishResource",
          "[onRemoteUserUnpublishResource] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE(
          "onRemoteUserUnpublishResource", "[onRemoteUserUnpublishResource] --> RCRTCRoom is Null");
      return;
    }
    // Mirrors the publish handler's type split into normal and custom streams. No state pass
    // follows it here.
    List<RTCStreamWrapper> streamWrappers = RTCRoomWrapper.toStreamWrappers(streams);
    for (RTCStreamWrapper streamWrapper : streamWrappers) {
      if (streamWrapper.getType() != RCRTCIWStreamType.NORMAL) {
        RCWrapperLog.logL(
            "onRemoteCustomStreamUnpublished",
            "roomId|userId|tag|type",
            room.getRoomId(),
            streamWrapper.getUserId(),
            streamWrapper.getTag(),
            streamWrapper.getMedia());
        getListener()
            .onRemoteCustomStreamUnpublished(
                room.getRoomId(),
                streamWrapper.getUserId(),
                streamWrapper.getTag(),
                streamWrapper.getMedia());
      } else {
        RCWrapperLog.logL(
            "onRemoteUnpublished",
            "roomId|userId|type",
            room.getRoomId(),
            streamWrapper.getUserId(),
            streamWrapper.getMedia());
        getListener()
            .onRemoteUnpublished(
                room.getRoomId(), streamWrapper.getUserId(), streamWrapper.getMedia());
      }
    }
  }
  @Override
  public void onUserJoined(RCRTCRemoteUser user) {
    FinLog.d(TAG, "[onUserJoined] --> user=" + user);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE("onUserJoined", "[onUserJoined] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE("onUserJoined", "[onUserJoined] --> RCRTCRoom is Null");
      return;
    }
    // The user id comes from the SDK user object, while the room id comes from the engine's
    // current room.
    RCWrapperLog.logL("onUserJoined", "roomId|userId", room.getRoomId(), user.getUserId());
    getListener().onUserJoined(room.getRoomId(), user.getUserId());
  }

  @Override
  public void onUserLeft(RCRTCRemoteUser user) {
    FinLog.d(TAG, "[onUserLeft] --> user=" + user);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE("onUserLeft", "[onUserLeft] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE("onUserLeft", "[onUserLeft] --> RCRTCRoom is Null");
      return;
    }
    RCWrapperLog.logL("onUserLeft", "roomId|userId", room.getRoomId(), user.getUserId());
    getListener().onUserLeft(room.getRoomId(), user.getUserId());
  }

  /**
   * Goes to its own callback, separate from onUserLeft. Both carry the same pair of room and user
   * ids.
   */
  @Override
  public void onUserOffline(RCRTCRemoteUser user) {
    FinLog.d(TAG, "[onUserOffline] --> user=" + user);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE("onUserOffline", "[onUserOffline] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE("onUserOffline", "[onUserOffline] --> RCRTCRoom is Null");
      return;
    }
    RCWrapperLog.logL("onUserOffline", "roomId|userId", room.getRoomId(), user.getUserId());
    getListener().onUserOffline(room.getRoomId(), user.getUserId());
  }

  @Override
  public void onPublishLiveStreams(List<RCRTCInputStream> streams) {
    FinLog.d(TAG, "[onPublishLiveStreams] --> list=" + RCCollections.toString(streams));
    // Mixed live streams are reported by media type only, with no room id or user id. So no engine
    // or room lookup is made, and each converted stream is forwarded even when no room is present.
    for (RTCStreamWrapper streamWrapper : RTCRoomWrapper.toStreamWrappers(streams)) {
      RCWrapperLog.logL("onRemoteLiveMixPublished", "type", streamWrapper.getMedia());
      getListener().onRemoteLiveMixPublished(streamWrapper.getMedia());
    }
  }

  @Override
  public void onUnpublishLiveStreams(List<RCRTCInputStream> streams) {
    FinLog.d(TAG, "[onUnpublishLiveStreams] --> list=" + RCCollections.toString(streams));
    for (RTCStreamWrapper streamWrapper : RTCRoomWrapper.toStreamWrappers(streams)) {
      RCWrapperLog.logL("onRemoteLiveMixUnpublished", "type", streamWrapper.getMedia());
      getListener().onRemoteLiveMixUnpublished(streamWrapper.getMedia());
    }
  }

  @Override
  public void onFirstRemoteAudioFrame(String userId, String tag) {
    FinLog.d(TAG, "[onFirstRemoteAudioFrame] --> userId=" + userId + " , tag=" + tag);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE(
          "onFirstRemoteAudioFrame", "[onFirstRemoteAudioFrame] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE(
          "onFirstRemoteAudioFrame", "[onFirstRemoteAudioFrame] --> RCRTCRoom is Null");
      return;
    }
    // The tag decides the event. "RongCloudMCULive" goes to the live-mix callback without room or
    // user. "RongCloudRTC" goes to the user's normal first-frame callback. The two SEI tags are
    // skipped, and any other tag is treated as a custom stream; for example, "screen" gives
    // onRemoteCustomStreamFirstFrame(roomId, userId, "screen", AUDIO). equals is called on tag, so
    // tag must not be null.
    if (tag.equals("RongCloudMCULive")) {
      RCWrapperLog.logL("onRemoteLiveMixFirstFrame", "type", RCRTCIWMediaType.AUDIO);
      getListener().onRemoteLiveMixFirstFrame(RCRTCIWMediaType.AUDIO);
    } else if (tag.equals("RongCloudRTC")) {
      RCWrapperLog.logL(
          "onRemoteFirstFrame",
          "roomId|userId|type",
          room.getRoomId(),
          userId,
          RCRTCIWMediaType.AUDIO);
      getListener().onRemoteFirstFrame(room.getRoomId(), userId, RCRTCIWMediaType.AUDIO);
    } else if (tag.equals("RongCloudSEI")
        || tag.equals("RongCloudMCUSEI")) {
      // SEI tags produce no first-frame event
    } else {
      RCWrapperLog.logL(
          "onRemoteCustomStreamFirstFrame",
          "roomId|userId|tag|type",
          room.getRoomId(),
          userId,
          tag,
          RCRTCIWMediaType.AUDIO);
      getListener()
          .onRemoteCustomStreamFirstFrame(
              room.getRoomId(), userId, tag, RCRTCIWMediaType.AUDIO);
    }
  }

  @Override
  public void onFirstRemoteVideoFrame(String userId, String tag, int width, int height) {
    FinLog.d(
        TAG,
        "[onFirstRemoteVideoFrame] --> userId="
            + userId
            + " , tag="
            + tag
            + " , width="
            + width
            + " , height="
            + height);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE(
          "onFirstRemoteVideoFrame", "[onFirstRemoteVideoFrame] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE(
          "onFirstRemoteVideoFrame", "[onFirstRemoteVideoFrame] --> RCRTCRoom is Null");
      return;
    }
    // Routes by the same tag rules as the audio handler. Width and height only reach the debug
    // log; none of the callbacks carries them.
    if (tag.equals("RongCloudMCULive")) {
      RCWrapperLog.logL("onRemoteLiveMixFirstFrame", "type", RCRTCIWMediaType.VIDEO);
      getListener().onRemoteLiveMixFirstFrame(RCRTCIWMediaType.VIDEO);
    } else if (tag.equals("RongCloudRTC")) {
      RCWrapperLog.logL(
          "onRemoteFirstFrame",
          "roomId|userId|type",
          room.getRoomId(),
          userId,
          RCRTCIWMediaType.VIDEO);
      getListener().onRemoteFirstFrame(room.getRoomId(), userId, RCRTCIWMediaType.VIDEO);
    } else if (tag.equals("RongCloudSEI")
        || tag.equals("RongCloudMCUSEI")) {
      // SEI tags produce no first-frame event
    } else {
      RCWrapperLog.logL(
          "onRemoteCustomStreamFirstFrame",
          "roomId|userId|tag|type",
          room.getRoomId(),
          userId,
          tag,
          RCRTCIWMediaType.VIDEO);
      getListener()
          .onRemoteCustomStreamFirstFrame(
              room.getRoomId(), userId, tag, RCRTCIWMediaType.VIDEO);
    }
  }

  @Override
  public void onReceiveMessage(Message message) {
    FinLog.d(TAG, "[onReceiveMessage] --> message=" + message);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE("onReceiveMessage", "[onReportFirstFrame] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE("onReceiveMessage", "[onReportFirstFrame] --> RCRTCRoom is Null");
      return;
    }
    RCWrapperLog.logL("onMessageReceived", "roomId|message", room.getRoomId(), message);
  }

  @Override
  public void onRequestJoinOtherRoom(
      String inviterRoomId, String inviterUserId, String extra) {
    FinLog.d(
        TAG,
        "[onRequestJoinOtherRoom] --> inviterRoomId="
            + inviterRoomId
            + " , inviterUserId="
            + inviterUserId
            + " , extra="
            + extra);
    // The superclass handler runs before the wrapper listener is told of the request. This handler
    // needs no room, so it forwards even when the engine has no room.
    super.onRequestJoinOtherRoom(inviterRoomId, inviterUserId, extra);
    RCWrapperLog.logL(
        "onJoinSubRoomRequestReceived",
        "inviterRoomId|inviterUserId|extra",
        inviterRoomId,
        inviterUserId,
        extra);
    getListener().onJoinSubRoomRequestReceived(inviterRoomId, inviterUserId, extra);
  }

  @Override
  public void onCancelRequestOtherRoom(
      String inviterRoomId, String inviterUserId, String extra) {
    FinLog.d(
        TAG,
        "[onCancelRequestOtherRoom] --> inviterRoomId="
            + inviterRoomId
            + " , inviterUserId="
            + inviterUserId
            + " , extra="
            + extra);
    // Same order as the request handler: the superclass runs first, then the cancel is forwarded
    // with the inviter's room, user and extra unchanged.
    super.onCancelRequestOtherRoom(inviterRoomId, inviterUserId, extra);
    RCWrapperLog.logL(
        "onCancelJoinSubRoomRequestReceived",
        "inviterRoomId|inviterUserId|extra",
        inviterRoomId,
        inviterUserId,
        extra);
    getListener().onCancelJoinSubRoomRequestReceived(inviterRoomId, inviterUserId, extra);
  }

  @Override
  public void onResponseJoinOtherRoom(
      String inviterRoomId,
      String inviterUserId,
      String inviteeRoomId,
      String inviteeUserId,
      boolean agree,
      String extra) {
    FinLog.d(
        TAG,
        "[onResponseJoinOtherRoom] --> inviterRoomId="
            + inviterRoomId
            + " , inviterUserId="
            + inviterUserId
            + " , inviteeRoomId="
            + inviteeRoomId
            + " , inviteeUserId="
            + inviteeUserId
            + " , agree="
            + agree
            + " , extra="
            + extra);
    // The superclass call runs before the null checks, so it still happens when the event is later
    // dropped for a missing engine, room or local user.
    super.onResponseJoinOtherRoom(
        inviterRoomId, inviterUserId, inviteeRoomId, inviteeUserId, agree, extra);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE(
          "onResponseJoinOtherRoom",
          "[onResponseJoinOtherRoom] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE(
          "onResponseJoinOtherRoom", "[onResponseJoinOtherRoom] --> RCRTCRoom is Null");
      return;
    }
    RCRTCLocalUser localUser = room.getLocalUser();
    if (null == localUser) {
      RCWrapperLog.logE(
          "onResponseJoinOtherRoom", "[onResponseJoinOtherRoom] --> RCRTCRoom is Null");
      return;
    }
    // An accepted answer seen by anyone other than the inviter becomes a room link, unless the
    // local user is the invitee who gave the answer; in that case nothing is sent. Every refusal,
    // and every answer the inviter receives, goes to onJoinSubRoomRequestResponseReceived. For
    // example, local user U3 in room A sees invitee U2 accept inviter U1: that gives
    // onSubRoomBanded.
    if (agree && !localUser.getUserId().equals(inviterUserId)) {
      if (localUser.getUserId().equals(inviteeUserId)) {
        return;
      }
      // Another member's accepted invitation: report the room that is not ours as banded
      String roomId = inviterRoomId;
      // For example, if the current room is "A", the inviter room is "A" and the invitee room is
      // "B", then "B" is reported. If the inviter room is "B", it is reported as is, without being
      // compared with the invitee room.
      if (inviterRoomId.equals(room.getRoomId())) {
        roomId = inviteeRoomId;
      }
      RCWrapperLog.logL("onSubRoomBanded", "roomId", roomId);
      getListener().onSubRoomBanded(roomId);
    } else {
      // Reached either when the local user is the inviter, whatever the answer, or when the answer
      // is a refusal, including one seen by a member who is neither party. The callback carries
      // the invitee side's room and user.
      RCWrapperLog.logL(
          "onJoinSubRoomRequestResponseReceived",
          "inviteeRoomId|inviteeUserId|agree|extra",
          inviteeRoomId,
          inviteeUserId,
          agree,
          extra);
      getListener()
          .onJoinSubRoomRequestResponseReceived(inviteeRoomId, inviteeUserId, agree, extra);
    }
  }

  @Override
  public void onFinishOtherRoom(String roomId, String userId) {
    FinLog.d(
        TAG, "[onFinishOtherRoom] --> roomId=" + roomId + " , userId=" + userId);
    // Order of steps: superclass, then listener notification, then leaving the other room through
    // the SDK with false and no callback, then dropping the sub room from the wrapper record.
    // Unlike the other handlers, this one uses engine.getEngine() without a null check, so an
    // engine must exist when this event arrives.
    super.onFinishOtherRoom(roomId, userId);
    getListener().onSubRoomDisband(roomId, userId);
    engine.getEngine().leaveOtherRoom(roomId, false, null);
    RCWrapperLog.logL("onSubRoomDisband", "roomId", roomId);
    roomWrapper.removeSubRoom(roomId);
  }

  @Override
  public void onSwitchRole(String userId, RCRTCLiveRole role) {
    FinLog.d(TAG, "[onSwitchRole] --> userId=" + userId + " , role=" + role);
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE("onSwitchRole", "[onSwitchRole] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE("onSwitchRole", "[onSwitchRole] --> RCRTCRoom is Null");
      return;
    }
    RCWrapperLog.logL(
        "onRemoteLiveRoleSwitched",
        "roomId|userId|role",
        room.getRoomId(),
        userId,
        RCRTCIWrapper.toRole(role));
    // The SDK role is converted with RCRTCIWrapper.toRole, once for the log and once again for the
    // callback. The room id comes from the current room, as in the user-event handlers.
    getListener().onRemoteLiveRoleSwitched(room.getRoomId(), userId, RCRTCIWrapper.toRole(role));
  }

  @Override
  public void onPublishCDNStream(RCRTCCDNInputStream stream) {
    // The CDN stream argument is not read. The listener only learns that the inner CDN stream of
    // the live mix was published.
    RCWrapperLog.logL("onRemoteLiveMixInnerCdnStreamPublished");
    getListener().onRemoteLiveMixInnerCdnStreamPublished();
  }

  @Override
  public void onUnpublishCDNStream(RCRTCCDNInputStream stream) {
    // As with publishing, the stream argument is ignored, and only the fact of the unpublish is
    // forwarded.
    RCWrapperLog.logL("onRemoteLiveMixInnerCdnStreamUnpublished");
    getListener().onRemoteLiveMixInnerCdnStreamUnpublished();
  }

  @Override
  public void onReceiveSEI(String userId, String sei) {
    // A user's SEI needs the room id, so it goes through the usual engine and room checks and is
    // dropped if either is missing.
    RCRTCEngine rtcEngine = engine.getEngine();
    if (null == rtcEngine) {
      RCWrapperLog.logE("onSeiReceived", "[onSeiReceived] --> RCRTCEngine is Null");
      return;
    }
    RCRTCRoom room = rtcEngine.getRoom();
    if (null == room) {
      RCWrapperLog.logE("onSeiReceived", "[onSeiReceived] --> RCRTCRoom is Null");
      return;
    }
    RCWrapperLog.logL("onSeiReceived", "roomId|userId|sei", room.getRoomId(), userId, sei);
    getListener().onSeiReceived(room.getRoomId(), userId, sei);
  }

  @Override
  public void onReceiveLiveStreamSEI(String sei) {
    // Live-mix SEI belongs to no room or user, so it is forwarded directly without any lookup or
    // log.
    getListener().onLiveMixSeiReceived(sei);
  }
}
