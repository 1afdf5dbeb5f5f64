/*
 * Callbacks through which room events reach the app. The listener impls reach them through the
 * wrapper's getListener. Every method has an empty body, so a subclass overrides only the events
 * it needs and the rest are dropped. Main room and sub room events arrive through the same
 * methods, told apart by roomId.
 */
package cn.rongcloud.rtc.wrapper.listener;

import cn.rongcloud.rtc.wrapper.constants.RCRTCIWMediaType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRole;

/** Events of the joined rooms, each with the id of its room. The app overrides what it wants. */
public abstract class IRCRTCIWListener {
    public void onRemotePublished(String roomId, String userId, RCRTCIWMediaType type) {}

    public void onRemoteUnpublished(String roomId, String userId, RCRTCIWMediaType type) {}

    public void onRemoteStateChanged(String roomId, String userId, RCRTCIWMediaType type, boolean disabled) {}

    public void onRemoteFirstFrame(String roomId, String userId, RCRTCIWMediaType type) {}

    /**
     * The Custom variants add the tag that tells one custom stream of a user from another. The
     * plain variants carry no tag.
     */
    public void onRemoteCustomStreamPublished(String roomId, String userId, String tag, RCRTCIWMediaType type) {}

    public void onRemoteCustomStreamUnpublished(String roomId, String userId, String tag, RCRTCIWMediaType type) {}

    public void onRemoteCustomStreamStateChanged(String roomId, String userId, String tag, RCRTCIWMediaType type, boolean disabled) {}

    public void onRemoteCustomStreamFirstFrame(String roomId, String userId, String tag, RCRTCIWMediaType type) {}

    public void onUserJoined(String roomId, String userId) {}

    public void onUserLeft(String roomId, String userId) {}

    public void onUserOffline(String roomId, String userId) {}

    /**
     * The live-mix callbacks carry no room or user id, only the media type or nothing at all.
     */
    public void onRemoteLiveMixPublished(RCRTCIWMediaType type) {}

    public void onRemoteLiveMixUnpublished(RCRTCIWMediaType type) {}

    public void onRemoteLiveMixFirstFrame(RCRTCIWMediaType type) {}

    public void onRemoteLiveMixInnerCdnStreamPublished() {}

    public void onRemoteLiveMixInnerCdnStreamUnpublished() {}

    public void onRemoteLiveRoleSwitched(String roomId, String userId, RCRTCIWRole role) {}

    /**
     * Sub room request callbacks name the other side by room and user, plus the extra text sent
     * with the request or response.
     */
    public void onJoinSubRoomRequestReceived(String inviterRoomId, String inviterUserId, String extra) {}

    public void onCancelJoinSubRoomRequestReceived(String inviterRoomId, String inviterUserId, String extra) {}

    public void onJoinSubRoomRequestResponseReceived(String inviteeRoomId, String inviteeUserId, boolean agree, String extra) {}

    public void onSubRoomBanded(String roomId) {}

    public void onSubRoomDisband(String roomId, String userId) {}

    public void onSeiReceived(String roomId, String userId, String sei) {}

    public void onLiveMixSeiReceived(String sei) {}
}
