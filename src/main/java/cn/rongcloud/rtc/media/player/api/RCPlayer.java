package cn.rongcloud.rtc.media.player.api;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.media.player.custom.AudioTrackProxy;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one media path on Android's media classes: a MediaExtractor and a MediaCodec decoder for
 * the first audio and the first video track, decoded on a thread of its own. Decoded audio is
 * played through an AudioTrackProxy, so its PCM listeners hear it; decoded video is released onto
 * the Surface in use, at most videoFps frames a second when that is over 0.
 */
public class RCPlayer {
    /** One track of the media, read by an extractor of its own into a decoder of its own. */
    private static class Track {
        final MediaFormat format;
        final MediaExtractor extractor = new MediaExtractor();
        final MediaCodec codec;
        boolean inputDone;
        boolean outputDone;

        Track(String path, int index, MediaFormat format, Surface surface) throws IOException {
            this.format = format;
            extractor.setDataSource(path);
            extractor.selectTrack(index);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, surface, null, 0);
            codec.start();
        }

        void release() {
            codec.stop();
            codec.release();
            extractor.release();
        }
    }

    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private Track mAudio;
    private Track mVideo;
    private AudioTrackProxy mAudioTrack;
    private RCRTCBaseView mView;
    private Surface mSurface;
    private int mVideoFps;
    private long mNextVideoNanos;
    private float mVolume = 1f;
    private boolean mPlaying;
    /** The decoding thread; a thread that is no longer this one ends. */
    private Thread mThread;
    private Runnable mOnEnd;

    /**
     * Opens the path on the view and calls the listener before it returns: onCompletion when an
     * audio or a video track is ready, else onError. startOnPrepared == 1 plays at once.
     */
    public synchronized void prepare(String path, RCRTCBaseView videoView, int videoFps, int startOnPrepared, IPlayerPrepareListener listener) {
        release();
        mView = videoView;
        mVideoFps = videoFps;
        mSurface = surfaceOf(videoView);
        MediaExtractor probe = new MediaExtractor();
        try {
            probe.setDataSource(path);
            for (int i = 0; i < probe.getTrackCount(); i++) {
                MediaFormat format = probe.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mAudio == null && mime.startsWith("audio/")) {
                    mAudio = new Track(path, i, format, null);
                } else if (mVideo == null && mime.startsWith("video/")) {
                    mVideo = new Track(path, i, format, mSurface);
                }
            }
        } catch (IOException | RuntimeException e) {
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", "RCPlayer.prepare. " + e);
            release();
        } finally {
            probe.release();
        }
        if (mAudio == null && mVideo == null) {
            listener.onError();
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode();
            }
        }, "RCPlayerThread_Decode");
        mThread.start();
        if (startOnPrepared == 1) start();
        listener.onCompletion();
    }

    /** Drops the current media and opens the new one on the same view, playing if it was. */
    public synchronized void switchPlaybackAddress(String path, int videoFps, IPlayerPrepareListener listener) {
        prepare(path, mView, videoFps, mPlaying ? 1 : 0, listener);
    }

    /** Opens the path again after a break, on the same view, and plays. */
    public synchronized void restore(String newPath, IPlayerPrepareListener listener) {
        prepare(newPath, mView, mVideoFps, 1, listener);
    }

    public synchronized void start() {
        if (mAudio == null && mVideo == null) return;
        mPlaying = true;
        if (mAudioTrack != null) mAudioTrack.play();
        notifyAll();
    }

    public synchronized void pause() {
        mPlaying = false;
        if (mAudioTrack != null) mAudioTrack.pause();
    }

    /** Stops decoding and releases the decoders, the extractors and the audio track. */
    public synchronized void release() {
        mThread = null;
        mPlaying = false;
        notifyAll();
        if (mAudio != null) mAudio.release();
        if (mVideo != null) mVideo.release();
        mAudio = null;
        mVideo = null;
        if (mAudioTrack != null) mAudioTrack.release();
        mAudioTrack = null;
    }

    /** Decoded video goes to this view's Surface from now on. */
    public synchronized void setVideoView(RCRTCBaseView videoView) {
        mView = videoView;
        setSurface(surfaceOf(videoView));
    }

    /** Decoded video goes to this Surface from now on; the decoder restarts at the last sync frame. */
    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
        if (mVideo == null || mVideo.outputDone) return;
        mVideo.codec.stop();
        mVideo.codec.configure(mVideo.format, surface, null, 0);
        mVideo.codec.start();
        mVideo.inputDone = false;
        mVideo.extractor.seekTo(mVideo.extractor.getSampleTime(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /** Volume from 0 to 1, kept for the audio track made later. */
    public synchronized void setVolume(float volume) {
        mVolume = volume;
        if (mAudioTrack != null) mAudioTrack.setVolume(volume);
    }

    /** The formats of the opened audio and video tracks. */
    public synchronized List<MediaFormat> getTrackFormats() {
        List<MediaFormat> formats = new ArrayList<>();
        if (mAudio != null) formats.add(mAudio.format);
        if (mVideo != null) formats.add(mVideo.format);
        return formats;
    }

    /** Run on the decoding thread when decoding reaches the end of the media. */
    public synchronized void setOnEndListener(Runnable onEnd) {
        mOnEnd = onEnd;
    }

    private static Surface surfaceOf(RCRTCBaseView view) {
        Surface surface = view == null ? null : view.getHolder().getSurface();
        return surface != null && surface.isValid() ? surface : null;
    }

    private void decode() {
        while (true) {
            boolean busy;
            Runnable ended = null;
            synchronized (this) {
                if (mThread != Thread.currentThread()) return;
                if (!mPlaying || ended()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                busy = step(mAudio);
                busy |= step(mVideo);
                if (ended()) {
                    if (mAudioTrack != null) mAudioTrack.stop();
                    ended = mOnEnd;
                }
            }
            // Called outside the lock, so a listener may call back into the player.
            if (ended != null) ended.run();
            if (!busy) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** True when every track has given its last decoded buffer: decoding stops there. */
    private boolean ended() {
        return (mAudio == null || mAudio.outputDone) && (mVideo == null || mVideo.outputDone);
    }

    /** Feeds the track's decoder one sample and takes one decoded buffer out; true if either moved. */
    private boolean step(Track track) {
        if (track == null || track.outputDone) return false;
        boolean busy = false;
        if (!track.inputDone) {
            int in = track.codec.dequeueInputBuffer(0);
            if (in >= 0) {
                int size = track.extractor.readSampleData(track.codec.getInputBuffer(in), 0);
                if (size < 0) {
                    track.codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    track.inputDone = true;
                } else {
                    track.codec.queueInputBuffer(in, 0, size, track.extractor.getSampleTime(), 0);
                    track.extractor.advance();
                }
                busy = true;
            }
        }
        if (track == mVideo && mVideoFps > 0 && System.nanoTime() < mNextVideoNanos) return busy;
        int out = track.codec.dequeueOutputBuffer(mInfo, 0);
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) return true;
        if (out < 0) return busy;
        if (track == mAudio && mInfo.size > 0) {
            byte[] pcm = new byte[mInfo.size];
            ByteBuffer buffer = track.codec.getOutputBuffer(out);
            buffer.position(mInfo.offset);
            buffer.get(pcm);
            if (mAudioTrack == null) mAudioTrack = newAudioTrack(track.codec.getOutputFormat());
            mAudioTrack.decoderPcmCallback(pcm, pcm.length);
            mAudioTrack.write_with_pcm(pcm, 0, pcm.length);
        } else if (track == mVideo && mVideoFps > 0) {
            mNextVideoNanos = System.nanoTime() + 1000000000L / mVideoFps;
        }
        track.codec.releaseOutputBuffer(out, track == mVideo && mSurface != null);
        if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) track.outputDone = true;
        return true;
    }

    /** A 16-bit PCM track with the decoded format's sample rate and channels. */
    private AudioTrackProxy newAudioTrack(MediaFormat format) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelConfig = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrackProxy track = new AudioTrackProxy(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.setVolume(mVolume);
        track.play();
        return track;
    }
}
