/*
 * A Robolectric test of AudioTrackProxy's static listener registry. Listeners are keyed by name,
 * so a second add under one name replaces the first. Write and decoder callbacks reach them even
 * when playback is off. The registry and the play switch are static, so tearDown turns playback
 * back on and removes the names, or state would leak into other tests.
 */
package cn.rongcloud.rtc.media.player.api;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.rongcloud.rtc.media.player.custom.AudioTrackProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackProxyTest {
    /**
     * Each callback is recorded as text in call order, so one string comparison checks both the
     * content and the order.
     */
    private final List<String> calls = new ArrayList<>();

    private AudioTrackProxy.IPcmListener listener(final String name) {
        return new AudioTrackProxy.IPcmListener() {
            @Override
            public void onWrite(byte[] bytes, int offset, int size, int sampleRateInHz, int channelCount, int audioFormat) {
                calls.add(name + " write " + size + " " + sampleRateInHz + " " + channelCount);
            }

            @Override
            public void onDecoderPcm(byte[] pcm, int size, int sampleRateInHz, int channelCount, int audioFormat) {
                calls.add(name + " decoded " + size);
            }
        };
    }

    @After
    public void tearDown() {
        AudioTrackProxy.setPlayerAble(true);
        AudioTrackProxy.removeListener("a");
        AudioTrackProxy.removeListener("b");
    }

    @Test
    public void listenersAreOnePerNameAndHearPcmEvenWhenPlaybackIsOff() {
        AudioTrackProxy track = new AudioTrackProxy(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM);
        track.play();
        AudioTrackProxy.addListener("a", listener("first"));
        AudioTrackProxy.addListener("a", listener("second"));
        // With playback on, write_with_pcm reports the full 100 bytes as written.
        assertEquals(100, track.write_with_pcm(new byte[100], 0, 100));
        AudioTrackProxy.setPlayerAble(false);
        // With playback off it reports 0, yet the final assertion shows the listener still got
        // this 60-byte write.
        assertEquals(0, track.write_with_pcm(new byte[100], 0, 60));
        track.decoderPcmCallback(new byte[10], 10);
        AudioTrackProxy.removeListener("a");
        // After removal this write reaches no listener, so it adds nothing to calls.
        track.write_with_pcm(new byte[100], 0, 100);
        // Only second appears because it replaced first under the name a. Here 8000 is the rate
        // given to the constructor and 1 is the channel count of CHANNEL_OUT_MONO.
        assertEquals("[second write 100 8000 1, second write 60 8000 1, second decoded 10]", calls.toString());
    }
}
