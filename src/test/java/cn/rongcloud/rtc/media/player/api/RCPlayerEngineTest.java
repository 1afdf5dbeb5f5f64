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
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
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

    static byte[] addAudio(String path, int size) {
        byte[] pcm = new byte[size];
        for (int i = 0; i < size; i++) pcm[i] = (byte) (i * 7 + path.length());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", 8000, 1), pcm);
        return pcm;
    }

    @Before
    public void setUp() {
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
        player.release();
        player.quitLooper();
    }

    private byte[] heard(int size) throws InterruptedException {
        for (int i = 0; i < 200 && heard.size() < size; i++) Thread.sleep(10);
        synchronized (heard) {
            return heard.toByteArray();
        }
    }

    @Test
    public void preparePlaysAtOnceAndReportsReady() throws Exception {
        byte[] pcm = addAudio("file:///media/a.raw", 4000);
        player.prepare("file:///media/a.raw", null, 0, 1, listener);
        assertEquals("ready", reports.poll(2, TimeUnit.SECONDS));
        assertArrayEquals(pcm, heard(pcm.length));
    }
}
