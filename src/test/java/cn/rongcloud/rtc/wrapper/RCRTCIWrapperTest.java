/*
 * Tests how RCRTCIWrapper turns engine callbacks into calls on its own event listener and stats
 * listener. setUp sets the local user id to me, builds a wrapper over two recording listeners,
 * joins room1, adds u1 to that room and takes the room events listener the wrapper registered.
 * Each test then calls that listener, a sub room's listener or the engine's status report listener
 * in the server's place. Every callback is recorded as the Arrays.toString of its name and
 * arguments, and assertCalls compares that record with the expected lines and then clears it.
 */
package cn.rongcloud.rtc.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.report.RCRTCLiveAudioState;
import cn.rongcloud.rtc.api.report.StatusBean;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream.RCRTCType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWLocalAudioStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWLocalVideoStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWMediaType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWNetworkStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRemoteAudioStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRemoteVideoStats;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWListener;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWStatsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RCRTCIWrapperTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * getInstance returns one shared engine, so sub rooms joined in one test can remain for later
     * ones; setUp rejoins room1 and builds a new wrapper each time.
     */
    private final RCRTCEngine engine = RCRTCEngine.getInstance();
    private final RCRTCRemoteUser u1 = new RCRTCRemoteUser("u1");
    private final RCRTCRemoteUser u2 = new RCRTCRemoteUser("u2");
    private RCRTCIWrapper wrapper;
    private IRCRTCRoomEventsListener room;

    /**
     * Arrays.toString joins the parts as "[a, b]", printing null as null and an empty string as
     * nothing between two commas, as in "[network, WIFI, , 5, 900, 40]".
     */
    private void call(Object... parts) {
        calls.add(Arrays.toString(parts));
    }

    /**
     * Each callback records its name and then its arguments in order, so a wrong room id, user,
     * tag, type or flag shows up as a mismatched line.
     */
    private final IRCRTCIWListener listener = new IRCRTCIWListener() {
        @Override
        public void onRemotePublished(String roomId, String userId, RCRTCIWMediaType type) {
            call("published", roomId, userId, type);
        }

        @Override
        public void onRemoteStateChanged(String roomId, String userId, RCRTCIWMediaType type, boolean disabled) {
            call("state", roomId, userId, type, disabled);
        }

        @Override
        public void onRemoteCustomStreamPublished(String roomId, String userId, String tag, RCRTCIWMediaType type) {
            call("customPublished", roomId, userId, tag, type);
        }

        @Override
        public void onRemoteCustomStreamStateChanged(String roomId, String userId, String tag, RCRTCIWMediaType type, boolean disabled) {
            call("customState", roomId, userId, tag, type, disabled);
        }

        @Override
        public void onUserJoined(String roomId, String userId) {
            call("joined", roomId, userId);
        }

        @Override
        public void onRemoteFirstFrame(String roomId, String userId, RCRTCIWMediaType type) {
            call("firstFrame", roomId, userId, type);
        }

        @Override
        public void onRemoteCustomStreamFirstFrame(String roomId, String userId, String tag, RCRTCIWMediaType type) {
            call("customFirstFrame", roomId, userId, tag, type);
        }

        @Override
        public void onRemoteLiveMixFirstFrame(RCRTCIWMediaType type) {
            call("liveMixFirstFrame", type);
        }

        @Override
        public void onSubRoomBanded(String roomId) {
            call("banded", roomId);
        }

        @Override
        public void onJoinSubRoomRequestResponseReceived(String inviteeRoomId, String inviteeUserId, boolean agree, String extra) {
            call("response", inviteeRoomId, inviteeUserId, agree, extra);
        }

        @Override
        public void onSubRoomDisband(String roomId, String userId) {
            call("disband", roomId, userId);
        }
    };

    /**
     * Records only the fields the tests check; remote audio, for example, keeps just the volume.
     */
    private final IRCRTCIWStatsListener statsListener = new IRCRTCIWStatsListener() {
        @Override
        public void onNetworkStats(RCRTCIWNetworkStats stats) {
            call("network", stats.getType(), stats.getIp(), stats.getSendBitrate(), stats.getReceiveBitrate(), stats.getRtt());
        }

        @Override
        public void onLocalAudioStats(RCRTCIWLocalAudioStats stats) {
            call("localAudio", stats.getCodecName(), stats.getBitrate(), stats.getVolume());
        }

        @Override
        public void onLocalCustomAudioStats(String tag, RCRTCIWLocalAudioStats stats) {
            call("localCustomAudio", tag, stats.getVolume());
        }

        @Override
        public void onLocalVideoStats(RCRTCIWLocalVideoStats stats) {
            call("localVideo", stats.isTiny(), stats.getWidth(), stats.getHeight(), stats.getFps());
        }

        @Override
        public void onRemoteAudioStats(String roomId, String userId, RCRTCIWRemoteAudioStats stats) {
            call("remoteAudio", roomId, userId, stats.getVolume());
        }

        @Override
        public void onRemoteCustomVideoStats(String roomId, String userId, String tag, RCRTCIWRemoteVideoStats stats) {
            call("remoteCustomVideo", roomId, userId, tag, stats.getWidth());
        }

        @Override
        public void onLiveMixAudioStats(RCRTCIWRemoteAudioStats stats) {
            call("liveMixAudio", stats.getVolume());
        }

        @Override
        public void onLiveMixMemberAudioStats(String userId, int volume) {
            call("member", userId, volume);
        }

        @Override
        public void onLiveMixMemberCustomAudioStats(String userId, String tag, int volume) {
            call("memberCustom", userId, tag, volume);
        }
    };

    @Before
    public void setUp() {
        // This is set before joinRoom, because the joined room takes its local user from the id
        // set at that moment; the reports below mark local streams with the uid me.
        engine.setLocalUserId("me");
        wrapper = new RCRTCIWrapper(listener, statsListener);
        wrapper.joinRoom("room1");
        // Makes u1 a member of room1, so events and reports about u1 resolve to room1.
        engine.getRoom().addRemoteUser(u1);
        // The wrapper registered this listener while joining; calling it plays the server's part.
        room = engine.getRoom().getRoomListener();
    }

    /**
     * disabled maps to DISABLED and otherwise to NORMAL, which the wrapper reports as the disabled
     * flag of the state calls.
     */
    private static RCRTCInputStream stream(String userId, String tag, RCRTCType type, RCRTCMediaType media, boolean disabled) {
        return new RCRTCInputStream(userId, tag, type, media, disabled ? RCRTCResourceState.DISABLED : RCRTCResourceState.NORMAL);
    }

    /**
     * Only id, uid, stream type and audio level vary; every bean carries opus at 32 and 640x360 at
     * 15 fps, which the expected lines repeat.
     */
    private static StatusBean bean(String id, String uid, RCRTCType type, int level) {
        StatusBean bean = new StatusBean();
        bean.id = id;
        bean.uid = uid;
        bean.streamType = type;
        bean.codecName = "opus";
        bean.bitRate = 32;
        bean.audioLevel = level;
        bean.frameWidth = 640;
        bean.frameHeight = 360;
        bean.frameRate = 15;
        return bean;
    }

    /**
     * The comparison is order-sensitive; clearing afterwards lets a later assertion in the same
     * test see only new calls.
     */
    private void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), calls);
        calls.clear();
    }

    /**
     * Sorts both lists for callbacks whose order the test does not fix, such as those from one
     * status report; duplicates still count.
     */
    private void assertCallsInAnyOrder(String... expected) {
        List<String> sorted = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(sorted);
        Collections.sort(calls);
        assertCalls(sorted.toArray(new String[0]));
    }

    @Test
    public void roomEventsReachTheListenerWithTheRoomId() {
        room.onUserJoined(u1);
        // The two default streams become a single published call of AUDIO_VIDEO and the screen
        // video becomes a customPublished with its tag. Then each stream gets a state call from
        // its resource state: AUDIO false, VIDEO true because it was DISABLED, and screen VIDEO
        // false.
        room.onRemoteUserPublishResource(u1, Arrays.asList(
                stream("u1", "RongCloudRTC", RCRTCType.DEFAULT, RCRTCMediaType.AUDIO, false),
                stream("u1", "RongCloudRTC", RCRTCType.DEFAULT, RCRTCMediaType.VIDEO, true),
                stream("u1", "screen", RCRTCType.CUSTOMIZED, RCRTCMediaType.VIDEO, false)));
        // Muting a custom stream's audio gives customState with the mute flag as the disabled
        // flag, here AUDIO true.
        room.onRemoteUserMuteAudio(u1, stream("u1", "screen", RCRTCType.CUSTOMIZED, RCRTCMediaType.AUDIO, false), true);
        assertCalls("[joined, room1, u1]",
                "[published, room1, u1, AUDIO_VIDEO]",
                "[customPublished, room1, u1, screen, VIDEO]",
                "[state, room1, u1, AUDIO, false]",
                "[state, room1, u1, VIDEO, true]",
                "[customState, room1, u1, screen, VIDEO, false]",
                "[customState, room1, u1, screen, AUDIO, true]");
    }

    @Test
    public void subRoomEventsCarryTheSubRoomId() {
        // The engine keeps the joined sub room under its id, and the wrapper has registered its
        // listener on that room.
        wrapper.joinSubRoom("sub1");
        RCRTCOtherRoom subRoom = engine.getOtherRoom("sub1");
        subRoom.getOtherRoomEventsListener().onUserJoined(subRoom, u2);
        // A first video frame in a sub room reports the sub room's id and VIDEO; the track id is
        // not part of the call.
        subRoom.getOtherRoomEventsListener().onFirstRemoteVideoFrame(subRoom, "u2", "track");
        assertCalls("[joined, sub1, u2]", "[firstFrame, sub1, u2, VIDEO]");
    }

    @Test
    public void aStatusReportReachesTheStatsListener() {
        StatusReport report = new StatusReport();
        // WiFi maps to WIFI; no ip is set, and the expected line shows it as an empty string.
        report.networkType = "WiFi";
        // 2^32 + 5 = 4294967301; only the low 32 bits reach the stats, so the send bitrate reads
        // 5.
        report.bitRateSend = (1L << 32) + 5;
        report.bitRateRcv = 900;
        report.rtt = 40;
        // A bean's uid decides where it goes: me's sends become local stats, u1's received audio
        // becomes remote audio of room1, and the LIVE bean becomes live-mix audio with no user.
        report.statusAudioSends.put("a", bean("me_RongCloudRTC", "me", RCRTCType.DEFAULT, 7));
        report.statusVideoSends.put("v", bean("me_RongCloudRTC", "me", RCRTCType.DEFAULT, 0));
        report.statusAudioRcvs.put("r", bean("u1_RongCloudRTC", "u1", RCRTCType.DEFAULT, 9));
        report.statusAudioRcvs.put("l", bean("mix", null, RCRTCType.LIVE, 3));
        // This one report yields five calls, in an order the test does not fix.
        engine.getStatusReportListener().onConnectionStats(report);
        assertCallsInAnyOrder("[network, WIFI, , 5, 900, 40]",
                "[localAudio, opus, 32, 7]",
                "[localVideo, false, 640, 360, 15]",
                "[remoteAudio, room1, u1, 9]",
                "[liveMixAudio, 3]");
    }

    @Test
    public void customStreamsAreKnownByTheTagAfterTheLastUnderscore() {
        wrapper.joinSubRoom("sub2");
        engine.getOtherRoom("sub2").addRemoteUser(u2);
        StatusReport report = new StatusReport();
        // These two custom audio sends with the same level yield a single localCustomAudio call
        // tagged music, the text after the last underscore of me_x_music.
        report.statusAudioSends.put("1", bean("me_x_music", "me", RCRTCType.CUSTOMIZED, 4));
        report.statusAudioSends.put("2", bean("music", "me", RCRTCType.CUSTOMIZED, 4));
        // An id ending in _tiny marks the small video stream, so isTiny reads true.
        report.statusVideoSends.put("3", bean("me_RongCloudRTC_tiny", "me", RCRTCType.DEFAULT, 0));
        // u2 is a member of sub2, so this SCREEN_SHARE video is reported as a custom stream of
        // sub2, with the tag cam taken from u2_cam.
        report.statusVideoRcvs.put("4", bean("u2_cam", "u2", RCRTCType.SCREEN_SHARE, 0));
        // ghost is in no joined room, so its audio gives no call.
        report.statusAudioRcvs.put("5", bean("ghost_RongCloudRTC", "ghost", RCRTCType.DEFAULT, 2));
        engine.getStatusReportListener().onConnectionStats(report);
        // A network call comes even when nothing in the report was set: UNKNOWN type, empty ip and
        // zeros.
        assertCallsInAnyOrder("[network, UNKNOWN, , 0, 0, 0]",
                "[localCustomAudio, music, 4]",
                "[localVideo, true, 640, 360, 15]",
                "[remoteCustomVideo, sub2, u2, cam, 640]");
    }

    @Test
    public void liveMixMemberLevelsKeepEveryStreamSeen() {
        // u1's default tag gives a member call, and u2's music stream gives a memberCustom call
        // with the tag after the underscore.
        engine.getStatusReportListener().reportLiveAudioStates(Arrays.asList(
                new RCRTCLiveAudioState("u1", "u1_RongCloudRTC", 50),
                new RCRTCLiveAudioState("u2", "u2_music", 30)));
        assertCalls("[member, u1, 50]", "[memberCustom, u2, music, 30]");
        // The second report names only u1; u2's music stream, seen before, is reported again at
        // volume 0.
        engine.getStatusReportListener().reportLiveAudioStates(Collections.singletonList(
                new RCRTCLiveAudioState("u1", "u1_RongCloudRTC", 20)));
        assertCalls("[member, u1, 20]", "[memberCustom, u2, music, 0]");
    }

    @Test
    public void firstFramesAreToldApartByTag() {
        // Of these five first frames, three reach the listener: MCU live audio gives
        // liveMixFirstFrame with no room or user, default audio gives firstFrame AUDIO, the two
        // SEI video tags give nothing, and the screen tag gives customFirstFrame.
        room.onFirstRemoteAudioFrame("u1", "RongCloudMCULive");
        room.onFirstRemoteAudioFrame("u1", "RongCloudRTC");
        room.onFirstRemoteVideoFrame("u1", "RongCloudSEI", 640, 360);
        room.onFirstRemoteVideoFrame("u1", "RongCloudMCUSEI", 640, 360);
        room.onFirstRemoteVideoFrame("u1", "screen", 640, 360);
        assertCalls("[liveMixFirstFrame, AUDIO]",
                "[firstFrame, room1, u1, AUDIO]",
                "[customFirstFrame, room1, u1, screen, VIDEO]");
    }

    @Test
    public void theAnswerToAJoinRequestIsABandOrThePassedOnResponse() {
        // Five answers yield four calls. The accepted answers in the first two lines band the room
        // that is not room1, roomB and then roomA. Of the next two, where me is one party, one
        // comes through as the accepted response for roomB and u2. The refusal is passed on with
        // its extra.
        room.onResponseJoinOtherRoom("room1", "u1", "roomB", "u2", true, "x");
        room.onResponseJoinOtherRoom("roomA", "u1", "room1", "u2", true, "x");
        room.onResponseJoinOtherRoom("room1", "u1", "roomB", "me", true, "x");
        room.onResponseJoinOtherRoom("room1", "me", "roomB", "u2", true, "x");
        room.onResponseJoinOtherRoom("room1", "u1", "roomB", "u2", false, "no");
        assertCalls("[banded, roomB]", "[banded, roomA]",
                "[response, roomB, u2, true, x]", "[response, roomB, u2, false, no]");
    }

    @Test
    public void finishingASubRoomDisbandsLeavesAndForgetsIt() {
        wrapper.joinSubRoom("sub3");
        // u2 is made a member of sub3, so while sub3 is joined, reports about u2 resolve to it.
        engine.getOtherRoom("sub3").addRemoteUser(u2);
        // Finishing sub3 passes the room and the finishing user to onSubRoomDisband and leaves
        // sub3, after which the engine no longer knows it.
        room.onFinishOtherRoom("sub3", "u9");
        assertCalls("[disband, sub3, u9]");
        assertNull(engine.getOtherRoom("sub3"));
        StatusReport report = new StatusReport();
        report.networkType = "4g";
        report.ipAddress = "127.0.0.1";
        // u2's received audio now gives no remoteAudio call, because sub3 is gone; 4g maps to
        // MOBILE, and the ip passes through as set.
        report.statusAudioRcvs.put("r", bean("u2_RongCloudRTC", "u2", RCRTCType.DEFAULT, 9));
        engine.getStatusReportListener().onConnectionStats(report);
        assertCalls("[network, MOBILE, 127.0.0.1, 0, 0, 0]");
    }
}
