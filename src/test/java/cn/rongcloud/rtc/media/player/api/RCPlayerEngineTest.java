/*
 * Robolectric tests of RCPlayerEngine. Each test registers fake raw audio tracks with
 * ShadowMediaExtractor, drives the player through prepare, start, pause, switch, restore and
 * release, and checks both the ready or error reports and the exact PCM written. The PCM is
 * captured by an AudioTrackProxy listener added in setUp, and the reports go into a queue. Tests
 * poll both with timeouts because the player reports and writes off the test thread. tearDown
 * releases the player and quits its looper.
 */
package cn.rongcloud.rtc.media.player.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import cn.rongcloud.rtc.media.player.custom.AudioTrackProxy;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RCPlayerEngineTest {
    /**
     * Written from the player's side and read by the test, so writes and the final copy both lock
     * on this stream.
     */
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    /**
     * Reports are kept in arrival order. poll with a timeout waits for the next one and returns
     * null if none comes.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final IPlayerPrepareListener listener = new IPlayerPrepareListener() {
        @Override
        public void onCompletion() {
            reports.add("ready");
        }

        @Override
        public void onError() {
            reports.add("error");
        }
    };
    private IPlayer player;

    public static byte[] addAudio(String path, int size) {
        byte[] pcm = new byte[size];
        for (int i = 0; i < size; i++) pcm[i] = (byte) (i * 7 + path.length());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 8000, 1), pcm);
        return pcm;
    }

    @Before
    public void setUp() {
        // Added before the engine exists so that no PCM it writes is missed. The registry is
        // static, so tearDown removes the listener again.
        AudioTrackProxy.addListener("test", new AudioTrackProxy.IPcmListener() {
            @Override
            public void onWrite(byte[] bytes, int offset, int size, int sampleRateInHz, int channelCount, int audioFormat) {
                synchronized (heard) {
                    heard.write(bytes, offset, size);
                }
            }

            @Override
            public void onDecoderPcm(byte[] pcm, int size, int sampleRateInHz, int channelCount, int audioFormat) {
            }
        });
        player = new RCPlayerEngine();
    }

    @After
    public void tearDown() {
        AudioTrackProxy.removeListener("test");
        // release comes before quitLooper because calls made after quitLooper are dropped, as the
        // last test shows.
        player.release();
        player.quitLooper();
    }

    /**
     * Polls every 10 ms for up to 200 rounds, about two seconds, until size bytes have arrived,
     * then returns everything heard. On timeout it returns what it has, so the caller's assertion
     * shows the shortfall.
     */
    private byte[] heard(int size) throws InterruptedException {
        for (int i = 0; i < 200 && heard.size() < size; i++) Thread.sleep(10);
        synchronized (heard) {
            return heard.toByteArray();
        }
    }

    @Test
    public void preparePlaysAtOnceAndReportsReady() throws Exception {
        byte[] pcm = addAudio("file:///media/a.raw", 4000);
        // The fourth argument 1 makes playback begin as soon as the track is ready. Tests that
        // pass 0 must call start themselves.
        player.prepare("file:///media/a.raw", null, 0, 1, listener);
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        assertArrayEquals(pcm, heard(pcm.length));
    }

    @Test
    public void prepareReportsErrorWhenThePathHoldsNoMedia() throws Exception {
        // A subtitle-only track gives the player no audio to play, and the second path has no
        // track registered at all.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("file:///media/t.srt"), MediaFormat.createSubtitleFormat("text/vtt", "en"), new byte[8]);
        player.prepare("file:///media/t.srt", null, 0, 1, listener);
        player.prepare("file:///media/missing.raw", null, 0, 1, listener);
        // Each failed prepare yields exactly one error report.
        assertEquals("error", reports.poll(2, TimeUnit.SECONDS));
        assertEquals("error", reports.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void startPlaysWhatWasPreparedAndPauseHoldsIt() throws Exception {
        byte[] pcm = addAudio("file:///media/b.raw", 3000);
        player.prepare("file:///media/b.raw", null, 0, 0, listener);
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        // The wait proves nothing is heard before start when prepare was given 0.
        Thread.sleep(200);
        assertEquals(0, heard.size());
        player.start();
        assertArrayEquals(pcm, heard(pcm.length));
        player.pause();
        byte[] next = addAudio("file:///media/b2.raw", 1000);
        // A switch made while paused prepares the new address and reports ready but plays nothing
        // until start.
        player.switchPlaybackAddress("file:///media/b2.raw", 0, listener);
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertEquals(pcm.length, heard.size());
        player.start();
        // After start the total grows by exactly the new track's length. Only the length is
        // compared here.
        assertEquals(pcm.length + next.length, heard(pcm.length + next.length).length);
    }

    @Test
    public void switchWhilePlayingPlaysTheNewAddress() throws Exception {
        byte[] first = addAudio("file:///media/c.raw", 2000);
        byte[] second = addAudio("file:///media/c2.raw", 1000);
        player.prepare("file:///media/c.raw", null, 0, 1, listener);
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        assertArrayEquals(first, heard(first.length));
        // A switch made during playback makes the new track's bytes follow the first track's,
        // which the tail comparison below checks.
        player.switchPlaybackAddress("file:///media/c2.raw", 15, listener);
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        byte[] all = heard(first.length + second.length);
        assertArrayEquals(second, java.util.Arrays.copyOfRange(all, first.length, all.length));
    }

    @Test
    public void restorePlaysTheNewPath() throws Exception {
        addAudio("file:///media/d.raw", 2000);
        byte[] restored = addAudio("file:///media/d2.raw", 1500);
        player.prepare("file:///media/d.raw", null, 0, 0, listener);
        // Both prepare and restore report ready, yet only d2's bytes are expected in total. The
        // path given to restore is the one that plays.
        player.restore("file:///media/d2.raw", listener);
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        assertArrayEquals(restored, heard(restored.length));
    }

    @Test
    public void releaseStopsThePlayerAndQuitLooperDropsLaterCalls() throws Exception {
        addAudio("file:///media/e.raw", 2000);
        assertEquals("5.30.0", RCPlayerEngine.getVersion());
        player.prepare("file:///media/e.raw", null, 0, 0, listener);
        // release right after prepare still lets that prepare report ready, but the start that
        // follows plays nothing.
        player.release();
        player.start();
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertEquals(0, heard.size());
        player.quitLooper();
        // After quitLooper even a play-at-once prepare gives no report within 300 ms, so poll
        // returns null.
        player.prepare("file:///media/e.raw", null, 0, 1, listener);
        assertEquals(null, reports.poll(300, TimeUnit.MILLISECONDS));
    }
}
