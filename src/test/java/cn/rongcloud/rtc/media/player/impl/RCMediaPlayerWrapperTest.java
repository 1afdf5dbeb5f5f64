/*
 * Drives RCMediaPlayerWrapper under Robolectric against clips registered with
 * RCPlayerEngineTest.addAudio. It checks the wrapper's return codes, the events and PCM frames its
 * listeners get, volume clamping, the video view and render mode, per-track stream info, and its
 * behaviour across destroy and reopen. Listener callbacks become strings on a blocking queue that
 * is read back with a two-second timeout, so a missing event fails the test with null instead of
 * hanging it.
 */
package cn.rongcloud.rtc.media.player.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.media.player.api.RCPlayerEngineTest;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaInfo;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerAudioFrame;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RCMediaPlayerWrapperTest {
    private final RCMediaPlayerWrapper player = new RCMediaPlayerWrapper();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Records each callback as a word on events; an error is recorded as "error " plus the error's
     * string form, which the tests expect to be the constant name, such as OPEN_FAILED.
     */
    private final RCRTCMediaPlayerEventListener eventListener = new RCRTCMediaPlayerEventListener() {
        @Override
        public void onOpened() {
            events.add("opened");
        }

        @Override
        public void onPlaying() {
            events.add("playing");
        }

        @Override
        public void onPaused() {
            events.add("paused");
        }

        @Override
        public void onCompleted() {
            events.add("completed");
        }

        @Override
        public void onError(RCRTCMediaPlayerError error) {
            events.add("error " + error);
        }
    };

    /**
     * This runs after every test, including tests that have already destroyed the player, so
     * destroy must tolerate being called on a destroyed player.
     */
    @After
    public void tearDown() {
        player.destroy();
    }

    /**
     * Waits up to two seconds for the next recorded event and gives null on timeout, which then
     * fails the assertion comparing it.
     */
    private String next() throws InterruptedException {
        return events.poll(2, TimeUnit.SECONDS);
    }

    @Test
    public void openPlayAndPauseAnswerSuccessAndAnEmptyUrlIsRefused() {
        // Registers a playable clip under this URL; none.raw is never registered, so opening it
        // fails.
        RCPlayerEngineTest.addAudio("file:///mp/a.raw", 1000);
        // play comes first, while nothing is open; each call answers 0 on success or the matching
        // error's getValue().
        assertEquals(RCRTCMediaPlayerError.NOT_OPENED.getValue(), player.play());
        assertEquals(RCRTCMediaPlayerError.URL_CANNOT_EMPTY.getValue(), player.open(""));
        assertEquals(RCRTCMediaPlayerError.OPEN_FAILED.getValue(), player.open("file:///mp/none.raw"));
        assertEquals(0, player.open("file:///mp/a.raw"));
        assertEquals(0, player.play());
        assertEquals(0, player.pause());
    }

    @Test
    public void eventsReachTheListener() throws Exception {
        RCPlayerEngineTest.addAudio("file:///mp/b.raw", 1000);
        player.registerEventListener(eventListener);
        // A failed open reaches the listener through onError, and it is the first event seen.
        player.open("file:///mp/none.raw");
        assertEquals("error OPEN_FAILED", next());
        player.open("file:///mp/b.raw");
        assertEquals("opened", next());
        // The test expects the clip to play to its end within next()'s two seconds, so onCompleted
        // follows onPlaying with no further call.
        player.play();
        assertEquals("playing", next());
        assertEquals("completed", next());
        // pause made after completion still reports onPaused.
        player.pause();
        assertEquals("paused", next());
        // After unregistering, play must raise no event; 200 ms with nothing queued is taken as
        // proof.
        player.unRegisterEventListener();
        player.play();
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void audioFramesCarryThePcmThatPlays() throws Exception {
        final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        final BlockingQueue<RCRTCMediaPlayerAudioFrame> frames = new LinkedBlockingQueue<>();
        // addAudio returns the PCM bytes it registered, which are compared below with what the
        // frames deliver.
        byte[] pcm = RCPlayerEngineTest.addAudio("file:///mp/c.raw", 3000);
        player.registerAudioFrameListener(new RCRTCMediaPlayerAudioFrameListener() {
            @Override
            public void onAudioFrame(RCRTCMediaPlayerAudioFrame frame) {
                frames.add(frame);
            }
        });
        player.open("file:///mp/c.raw");
        player.play();
        // Frames are collected until at least as many bytes as the clip holds have arrived; a poll
        // that times out gives null, and the next line then throws, which ends the test.
        while (heard.size() < pcm.length) {
            RCRTCMediaPlayerAudioFrame frame = frames.poll(2, TimeUnit.SECONDS);
            // Every frame must describe mono 16-bit PCM at 8000 Hz, that is 8000 × 1 × 2 = 16000
            // bytes per second of audio.
            assertEquals(1, frame.getChannels());
            assertEquals(8000, frame.getSampleRate());
            assertEquals(2, frame.getBytesPerSample());
            heard.write(frame.getBytes());
        }
        // Equal arrays show that the frames carried all of the PCM, in order, with nothing dropped
        // or added.
        assertArrayEquals(pcm, heard.toByteArray());
        // Once the listener is unregistered, reopening and playing must deliver no frame within
        // 200 ms.
        player.unRegisterAudioFrameListener();
        player.open("file:///mp/c.raw");
        player.play();
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void volumeIsClampedAndReadBack() {
        // setVolume answers 0 even for an out-of-range value, and the value is clamped to 0..100,
        // so 150 reads back as 100 and -5 as 0.
        assertEquals(0, player.setVolume(150));
        assertEquals(100, player.getVolume());
        player.setVolume(-5);
        assertEquals(0, player.getVolume());
    }

    @Test
    public void theViewIsSetAndTakesTheRenderMode() {
        RCRTCBaseView view = new RCRTCBaseView(RuntimeEnvironment.getApplication());
        player.setVideoView(view);
        // Runs the work queued on the main looper, so anything the player posted there for the
        // view is done before the view is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(view, player.getVideoView());
        // The render mode reaches the view set above, whose scaling type changes.
        player.setRenderMode(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        assertEquals(RendererCommon.ScalingType.SCALE_ASPECT_FILL, view.getScalingType());
    }

    @Test
    public void streamInfoDescribesEachOpenedTrack() {
        RCPlayerEngineTest.addAudio("file:///mp/d.mp4", 100);
        // Adds a 320x240 AVC video track with 64 bytes of sample data to the same source, after
        // the audio track, giving two tracks in all.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("file:///mp/d.mp4"), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[64]);
        player.open("file:///mp/d.mp4");
        // One entry per track in the extractor's order: audio at index 0 with sample rate and
        // channels, and video at index 1 with width and height.
        List<RCRTCMediaInfo> infos = player.getStreamInfo();
        assertEquals(2, infos.size());
        assertEquals("audio/raw", infos.get(0).getMimeType());
        assertEquals(8000, infos.get(0).getSampleRate());
        assertEquals(1, infos.get(0).getChannelCount());
        assertEquals("video/avc", infos.get(1).getMimeType());
        assertEquals(320, infos.get(1).getWidth());
        assertEquals(240, infos.get(1).getHeight());
    }

    @Test
    public void destroyAnswersDestroyedUntilOpenRebuildsWithTheCachedListenersAndView() throws Exception {
        RCPlayerEngineTest.addAudio("file:///mp/e.raw", 1000);
        RCRTCBaseView view = new RCRTCBaseView(RuntimeEnvironment.getApplication());
        // The listener, view and volume are set before destroy, so the test can see which of them
        // the rebuilt player keeps.
        player.registerEventListener(eventListener);
        player.setVideoView(view);
        player.setVolume(30);
        player.destroy();
        // The sleep lets the queued teardown finish before the calls below.
        Thread.sleep(200);
        int destroyed = RCRTCMediaPlayerError.DESTROYED.getValue();
        // Once destroyed, play, pause and setVolume answer DESTROYED, getVolume reads 0 and
        // getStreamInfo gives an empty list rather than null.
        assertEquals(destroyed, player.play());
        assertEquals(destroyed, player.pause());
        assertEquals(destroyed, player.setVolume(50));
        assertEquals(0, player.getVolume());
        assertEquals(0, player.getStreamInfo().size());
        // open rebuilds the player: it answers 0, and the listener registered before destroy still
        // receives opened.
        assertEquals(0, player.open("file:///mp/e.raw"));
        assertEquals("opened", next());
        // The volume is not carried over: the 30 set before destroy reads back as 100 after the
        // rebuild.
        assertEquals(100, player.getVolume());
        // Idling the main looper runs the view handoff, after which the cached view belongs to the
        // player again.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(view, player.getVideoView());
        // The view is handed to the rebuilt player on the main thread, after this destroy.
        player.destroy();
        Thread.sleep(200);
        // Another open and destroy are made without idling, so a main-thread handoff may still be
        // queued when the player is destroyed; the final idle runs it, and the test expects
        // nothing to throw.
        player.open("file:///mp/e.raw");
        player.destroy();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsAndASecondDestroyMadeWhileDestroyIsQueuedRunBeforeTheTeardown() throws Exception {
        RCPlayerEngineTest.addAudio("file:///mp/f.raw", 1000);
        final CountDownLatch release = new CountDownLatch(1);
        // onOpened blocks until release counts down, which holds whatever thread delivers it while
        // the calls below are made.
        player.registerEventListener(new RCRTCMediaPlayerEventListener() {
            @Override
            public void onOpened() {
                events.add("opened");
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onPlaying() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(RCRTCMediaPlayerError error) {
            }
        });
        ExecutorService callers = Executors.newCachedThreadPool();
        // open is made from a pool thread so that the test thread stays free even if open waits on
        // the blocked callback.
        callers.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return player.open("file:///mp/f.raw");
            }
        });
        // Once opened is seen, onOpened is parked on the latch.
        assertEquals("opened", next());
        final Throwable[] uncaught = {null};
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown on a thread without its own handler is captured here, so a failure
        // inside the player's threads shows up in the final assertion.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                uncaught[0] = e;
            }
        });
        // Both destroys are made while onOpened is held; the second must neither throw nor disturb
        // the pause made after it.
        player.destroy();
        player.destroy();
        // pause goes through a pool thread, so the test can release the latch while that pause may
        // be waiting.
        Future<Integer> pause = callers.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return player.pause();
            }
        });
        // Gives the pause time to be made before the latch is released.
        Thread.sleep(200);
        release.countDown();
        // pause answers 0: it runs before the queued teardown, even though both destroys were
        // called first.
        assertEquals(0, (int) pause.get(2, TimeUnit.SECONDS));
        Thread.sleep(200);
        // After the wait the teardown has run, and pause answers DESTROYED.
        assertEquals(RCRTCMediaPlayerError.DESTROYED.getValue(), player.pause());
        // The old handler is restored before the assertion, so a failure there still leaves the
        // default handler as it was.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertNull(uncaught[0]);
        callers.shutdown();
    }

    @Test
    public void theInputStreamDescribesThePlayerAsACdnStream() {
        // The player's input stream describes itself as a CDN stream of APPLICATION media, with a
        // fixed tag and no user id.
        RCRTCMediaPlayerInputStream stream = new RCRTCMediaPlayerInputStream();
        assertEquals(RCRTCStream.RCRTCType.CDN, stream.getType());
        assertEquals(RCRTCMediaType.APPLICATION, stream.getMediaType());
        assertEquals("RongCloudMediaPlayer", stream.getTag());
        assertNull(stream.getUserId());
    }
}
