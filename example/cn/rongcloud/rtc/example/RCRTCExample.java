/*
 * Runs three sections in order from one JUnit test, and each section builds its own objects and
 * prints what it gets back. The first two drive the player plugin and the media player wrapper
 * over paths that Robolectric's ShadowMediaExtractor knows of. The two share only the extractor's
 * registered tracks and AudioTrackProxy's static listeners, which are keyed by name. The third
 * pushes room, stream and statistics events into the RCRTCEngine singleton, which the wrapper it
 * creates is also given, and that wrapper's listeners print each event. Sleeps give the players
 * time to work between calls, so the printed output depends on timing.
 */
package cn.rongcloud.rtc.example;

import android.media.MediaFormat;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCOtherRoom;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.report.RCRTCLiveAudioState;
import cn.rongcloud.rtc.api.report.StatusBean;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream.RCRTCType;
import cn.rongcloud.rtc.media.player.api.RCPlayerEngine;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerAudioFrame;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.custom.AudioTrackProxy;
import cn.rongcloud.rtc.media.player.impl.RCMediaPlayerWrapper;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.wrapper.RCRTCIWrapper;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWLocalAudioStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWLocalVideoStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWMediaType;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWNetworkStats;
import cn.rongcloud.rtc.wrapper.constants.RCRTCIWRemoteAudioStats;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWListener;
import cn.rongcloud.rtc.wrapper.listener.IRCRTCIWStatsListener;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the host's part under Robolectric: gives media to the stand-in extractor, drives both
 * players, and delivers room, sub-room and status events through the stand-in SDK, printing what
 * comes back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RCRTCExample {
    /**
     * Arrays.toString prints the parts as one bracketed, comma-separated line; print("version",
     * "x") gives [version, x], and a null part prints as null.
     */
    private static void print(Object... parts) {
        System.out.println(Arrays.toString(parts));
    }

    /**
     * Registers an audio and a video track for the path, then returns the path so it can be passed
     * straight into a player call. The path must be registered before a player opens it, so each
     * call sits inside the argument list of the player call that uses it.
     */
    private static String addMedia(String path, int pcmSize) {
        byte[] pcm = new byte[pcmSize];
        // The byte cast wraps, so the PCM is a ramp 0..127, -128..-1 that repeats every 256 bytes;
        // for example, i = 200 stores -56.
        for (int i = 0; i < pcmSize; i++) pcm[i] = (byte) i;
        // Raw 16-bit-free PCM is declared as 16000 Hz stereo, and the video track is 640x360 with
        // 256 zero bytes, both under the same path. A player that walks the path's tracks
        // therefore sees one audio track and one video track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 16000, 2), pcm);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[256]);
        return path;
    }

    @Test
    public void run() throws Exception {
        // The order matters only for the PCM listener: playerPlugin removes its "example" listener
        // before mediaPlayer registers its own.
        playerPlugin();
        mediaPlayer();
        rooms();
    }

    private void playerPlugin() throws Exception {
        System.out.println("== RCPlayerEngine through IPlayer");
        // Registered before prepare, so that any PCM written while the player runs is printed with
        // its size, rate and channel count.
        AudioTrackProxy.addListener("example", new AudioTrackProxy.IPcmListener() {
            @Override
            public void onWrite(byte[] bytes, int offset, int size, int sampleRateInHz, int channelCount, int audioFormat) {
                print("pcm heard", size + " bytes", sampleRateInHz + " Hz", channelCount + " channels");
            }

            @Override
            public void onDecoderPcm(byte[] pcm, int size, int sampleRateInHz, int channelCount, int audioFormat) {
            }
        });
        // One listener object serves the first prepare, the switch and the restore, so the printed
        // ready and error lines cannot be told apart by call.
        IPlayerPrepareListener report = new IPlayerPrepareListener() {
            @Override
            public void onCompletion() {
                print("ready");
            }

            @Override
            public void onError() {
                print("error");
            }
        };
        IPlayer player = new RCPlayerEngine();
        // The three paths carry 4000, 2000 and 1000 bytes of PCM, which can help tell the media
        // apart in the printed sizes.
        player.prepare(addMedia("file:///example/live.mp4", 4000), null, 15, 1, report);
        Thread.sleep(300);
        // Pausing before switchPlaybackAddress exercises a switch from a paused player; restore is
        // then called on top of the switched media.
        player.pause();
        player.switchPlaybackAddress(addMedia("file:///example/other.mp4", 2000), 15, report);
        player.restore(addMedia("file:///example/again.mp4", 1000), report);
        Thread.sleep(300);
        // release comes before quitLooper, and the PCM listener is removed only after both, so a
        // write made while releasing is still printed.
        player.release();
        player.quitLooper();
        AudioTrackProxy.removeListener("example");
        print("version", RCPlayerEngine.getVersion());
    }

    private void mediaPlayer() throws Exception {
        System.out.println("== RCMediaPlayerWrapper");
        RCMediaPlayerWrapper player = new RCMediaPlayerWrapper();
        // The event listener is registered before open, so onOpened or onError from open are
        // printed.
        player.registerEventListener(new RCRTCMediaPlayerEventListener() {
            @Override
            public void onOpened() {
                print("event", "opened");
            }

            @Override
            public void onPlaying() {
                print("event", "playing");
            }

            @Override
            public void onPaused() {
                print("event", "paused");
            }

            @Override
            public void onCompleted() {
                print("event", "completed");
            }

            @Override
            public void onError(RCRTCMediaPlayerError error) {
                print("event", "error", error);
            }
        });
        player.registerAudioFrameListener(new RCRTCMediaPlayerAudioFrameListener() {
            @Override
            public void onAudioFrame(RCRTCMediaPlayerAudioFrame frame) {
                print("audio frame", frame.getBytes().length + " bytes", frame.getSampleRate() + " Hz",
                        frame.getChannels() + " channels", frame.getBytesPerSample() + " bytes a sample");
            }
        });
        // The empty URL goes first, before any media is open, and its result code is printed.
        print("open empty", player.open(""));
        print("open", player.open(addMedia("file:///example/clip.mp4", 3000)));
        print("play", player.play());
        Thread.sleep(300);
        // 150 lies outside the 0 to 100 range the interface documents; the print shows what
        // getVolume then gives back.
        print("setVolume 150", player.setVolume(150), "getVolume", player.getVolume());
        print("stream info", player.getStreamInfo());
        player.destroy();
        Thread.sleep(200);
        // The result of play after destroy is printed next to DESTROYED's value, 2, so the two can
        // be compared by eye.
        print("play after destroy", player.play(), "DESTROYED is", RCRTCMediaPlayerError.DESTROYED.getValue());
    }

    private void rooms() {
        System.out.println("== RCRTCIWrapper");
        RCRTCEngine engine = RCRTCEngine.getInstance();
        // "me" is the uid that the local send beans carry below.
        engine.setLocalUserId("me");
        RCRTCIWrapper wrapper = new RCRTCIWrapper(new IRCRTCIWListener() {
            @Override
            public void onUserJoined(String roomId, String userId) {
                print("onUserJoined", roomId, userId);
            }

            @Override
            public void onRemotePublished(String roomId, String userId, RCRTCIWMediaType type) {
                print("onRemotePublished", roomId, userId, type);
            }

            @Override
            public void onRemoteCustomStreamPublished(String roomId, String userId, String tag, RCRTCIWMediaType type) {
                print("onRemoteCustomStreamPublished", roomId, userId, tag, type);
            }

            @Override
            public void onRemoteStateChanged(String roomId, String userId, RCRTCIWMediaType type, boolean disabled) {
                print("onRemoteStateChanged", roomId, userId, type, disabled);
            }

            @Override
            public void onRemoteCustomStreamStateChanged(String roomId, String userId, String tag, RCRTCIWMediaType type, boolean disabled) {
                print("onRemoteCustomStreamStateChanged", roomId, userId, tag, type, disabled);
            }

            @Override
            public void onRemoteFirstFrame(String roomId, String userId, RCRTCIWMediaType type) {
                print("onRemoteFirstFrame", roomId, userId, type);
            }

            @Override
            public void onSubRoomDisband(String roomId, String userId) {
                print("onSubRoomDisband", roomId, userId);
            }
        }, new IRCRTCIWStatsListener() {
            @Override
            public void onNetworkStats(RCRTCIWNetworkStats stats) {
                print("onNetworkStats", stats.getType(), stats.getSendBitrate(), stats.getReceiveBitrate(), stats.getRtt());
            }

            @Override
            public void onLocalAudioStats(RCRTCIWLocalAudioStats stats) {
                print("onLocalAudioStats", stats.getCodecName(), stats.getBitrate(), stats.getVolume());
            }

            @Override
            public void onLocalVideoStats(RCRTCIWLocalVideoStats stats) {
                print("onLocalVideoStats", stats.isTiny(), stats.getWidth() + "x" + stats.getHeight(), stats.getFps());
            }

            @Override
            public void onRemoteAudioStats(String roomId, String userId, RCRTCIWRemoteAudioStats stats) {
                print("onRemoteAudioStats", roomId, userId, stats.getVolume());
            }

            @Override
            public void onLiveMixMemberAudioStats(String userId, int volume) {
                print("onLiveMixMemberAudioStats", userId, volume);
            }

            @Override
            public void onLiveMixMemberCustomAudioStats(String userId, String tag, int volume) {
                print("onLiveMixMemberCustomAudioStats", userId, tag, volume);
            }
        });
        // The room and the sub-room are joined before any event is delivered, since the events
        // name room1's users and sub1.
        wrapper.joinRoom("room1");
        wrapper.joinSubRoom("sub1");
        RCRTCRemoteUser user = new RCRTCRemoteUser("u1");
        // u1 is added to the room before any event that names it.
        engine.getRoom().addRemoteUser(user);
        // Events go straight into the room's listener, as the room itself would deliver them.
        IRCRTCRoomEventsListener room = engine.getRoom().getRoomListener();
        // The camera uses the default type and the tag RongCloudRTC; the music stream is a
        // customized audio stream tagged music.
        RCRTCInputStream camera = new RCRTCInputStream("u1", "RongCloudRTC", RCRTCType.DEFAULT, RCRTCMediaType.VIDEO, RCRTCResourceState.NORMAL);
        RCRTCInputStream music = new RCRTCInputStream("u1", "music", RCRTCType.CUSTOMIZED, RCRTCMediaType.AUDIO, RCRTCResourceState.NORMAL);
        // Order: join, publish both streams, mute the camera, then report the camera's first frame
        // at 640x360.
        room.onUserJoined(user);
        room.onRemoteUserPublishResource(user, Arrays.asList(camera, music));
        room.onRemoteUserMuteVideo(user, camera, true);
        room.onFirstRemoteVideoFrame("u1", "RongCloudRTC", 640, 360);

        // Network fields are wifi, 800 and 1200 bitrate, and 35 rtt. The maps' keys a, v and r are
        // arbitrary; each bean's id follows the userId_tag form of the streams above.
        StatusReport report = new StatusReport();
        report.networkType = "wifi";
        report.bitRateSend = 800;
        report.bitRateRcv = 1200;
        report.rtt = 35;
        report.statusAudioSends.put("a", bean("me_RongCloudRTC", "me", 5));
        report.statusVideoSends.put("v", bean("me_RongCloudRTC", "me", 0));
        report.statusAudioRcvs.put("r", bean("u1_RongCloudRTC", "u1", 8));
        engine.getStatusReportListener().onConnectionStats(report);
        // One entry for u1's default tag and one for its music tag, with volumes 60 and 25.
        engine.getStatusReportListener().reportLiveAudioStates(Arrays.asList(
                new RCRTCLiveAudioState("u1", "u1_RongCloudRTC", 60),
                new RCRTCLiveAudioState("u1", "u1_music", 25)));

        // sub1 must already be joined for getOtherRoom to have a room whose listener takes u2's
        // join.
        RCRTCOtherRoom subRoom = engine.getOtherRoom("sub1");
        subRoom.getOtherRoomEventsListener().onUserJoined(subRoom, new RCRTCRemoteUser("u2"));
        room.onFinishOtherRoom("sub1", "u2");
        // Prints whatever getOtherRoom returns for sub1 once the finish event has been delivered.
        print("sub room after finish", engine.getOtherRoom("sub1"));
    }

    /**
     * Every bean is an opus default-type stream at bitrate 48, 640x360 and 15 fps; only id, uid
     * and audio level differ between calls.
     */
    private static StatusBean bean(String id, String uid, int audioLevel) {
        StatusBean bean = new StatusBean();
        bean.id = id;
        bean.uid = uid;
        bean.streamType = RCRTCType.DEFAULT;
        bean.codecName = "opus";
        bean.bitRate = 48;
        bean.audioLevel = audioLevel;
        bean.frameWidth = 640;
        bean.frameHeight = 360;
        bean.frameRate = 15;
        return bean;
    }
}
