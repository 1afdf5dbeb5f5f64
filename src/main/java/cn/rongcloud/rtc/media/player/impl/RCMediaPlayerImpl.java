/*
 * Adapts RCPlayer to the result codes of IRCRTCMediaPlayer. open prepares at once without
 * starting, and records whether prepare reported a ready track; that flag then gates play and
 * pause. Each call reads the event listener once into a local, so an unregister from another
 * thread cannot null it between the check and the call. Video goes to the held view, or, while a
 * frame listener is registered, to a Surface over a SurfaceTexture in a private EGL context.
 * Played PCM reaches the audio frame listener through an AudioTrackProxy listener keyed by the
 * player id, and the end of the media arrives from RCPlayer's decoding thread as onCompleted.
 */
package cn.rongcloud.rtc.media.player.impl;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.Surface;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.media.player.api.IRCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaInfo;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerAudioFrame;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerVideoFrame;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerVideoFrameListener;
import cn.rongcloud.rtc.media.player.custom.AudioTrackProxy;
import cn.rongcloud.rtc.media.player.utils.PlayerReportUtil;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The media player on RCPlayer. It is created and called on the wrapper's player thread; only the
 * view is set from the main thread.
 */
final class RCMediaPlayerImpl implements IRCRTCMediaPlayer {
    /**
     * Key of the AudioTrackProxy listener, and the id sent in open error reports.
     */
    private final String mPlayerId;
    private final RCPlayer mPlayer = new RCPlayer();
    /**
     * True only after a prepare that reported onCompletion, and cleared by destroy; while it is
     * false, play and pause return NOT_OPENED (4).
     */
    private boolean mOpened;
    /**
     * The value as given, returned by getVolume; RCPlayer gets it divided by 100, so 50 becomes
     * 0.5f.
     */
    private int mVolume = 100;
    /**
     * Volatile so that the player thread sees a view set from the main thread.
     */
    private volatile RCRTCBaseView mView;
    private volatile RCRTCMediaPlayerEventListener mEventListener;
    /** Set while a video frame listener is: video is decoded into a texture of this EGL context. */
    private EGLDisplay mEglDisplay;
    private EGLContext mEglContext;
    private EGLSurface mEglSurface;
    private SurfaceTexture mSurfaceTexture;
    private Surface mFrameSurface;

    RCMediaPlayerImpl(String playerId) {
        mPlayerId = playerId;
        // Registered once for the player's lifetime, and it reads the listener when it runs, so a
        // listener registered later still hears the completion; it runs on RCPlayer's decoding
        // thread.
        mPlayer.setOnEndListener(new Runnable() {
            @Override
            public void run() {
                RCRTCMediaPlayerEventListener listener = mEventListener;
                if (listener != null) listener.onCompleted();
            }
        });
    }

    /** Prepares the URL on the view held, not started. */
    @Override
    public int open(String url) {
        // An array, because the anonymous listener may only capture an effectively final variable;
        // RCPlayer.prepare calls the listener before it returns, so ready[0] is final by the next
        // line.
        final boolean[] ready = {false};
        // fps 0 turns off RCPlayer's frame pacing, and 0 leaves it unstarted; prepare first
        // releases any media opened before.
        mPlayer.prepare(url, mView, 0, 0, new IPlayerPrepareListener() {
            @Override
            public void onCompletion() {
                ready[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        // A failed open leaves the player closed even if it was open before, because prepare
        // already released the old media.
        mOpened = ready[0];
        RCRTCMediaPlayerEventListener listener = mEventListener;
        if (!mOpened) {
            PlayerReportUtil.appError("MediaPlayerOpen", "id|code", mPlayerId, RCRTCMediaPlayerError.OPEN_FAILED.getValue());
            if (listener != null) listener.onError(RCRTCMediaPlayerError.OPEN_FAILED);
            return RCRTCMediaPlayerError.OPEN_FAILED.getValue();
        }
        // prepare put the decoder on the view's Surface, so a frame listener registered before
        // open gets its texture Surface back here; the decoder restarts at the last sync frame.
        if (mFrameSurface != null) mPlayer.setSurface(mFrameSurface);
        if (listener != null) listener.onOpened();
        return 0;
    }

    @Override
    public int play() {
        if (!mOpened) return RCRTCMediaPlayerError.NOT_OPENED.getValue();
        // Told before decoding starts, so that the end of a short media is heard after it.
        RCRTCMediaPlayerEventListener listener = mEventListener;
        if (listener != null) listener.onPlaying();
        // onPlaying is sent before start, so a listener hears it before any onCompleted that the
        // decoding thread may send.
        mPlayer.start();
        return 0;
    }

    @Override
    public int pause() {
        if (!mOpened) return RCRTCMediaPlayerError.NOT_OPENED.getValue();
        // RCPlayer stops decoding and pauses its audio track; onPaused follows only after that.
        mPlayer.pause();
        RCRTCMediaPlayerEventListener listener = mEventListener;
        if (listener != null) listener.onPaused();
        return 0;
    }

    @Override
    public void destroy() {
        // The listeners are unregistered first, so the texture and EGL context are released and
        // video is moved back to the view before the player's decoders go. After destroy, play and
        // pause return NOT_OPENED (4), and the event listener stays registered.
        unRegisterAudioFrameListener();
        unRegisterVideoFrameListener();
        mPlayer.release();
        mOpened = false;
    }

    @Override
    public ArrayList<RCRTCMediaInfo> getStreamInfo() {
        // One entry per opened track, audio before video; the list is empty when nothing is open.
        ArrayList<RCRTCMediaInfo> infos = new ArrayList<>();
        for (MediaFormat format : mPlayer.getTrackFormats()) {
            infos.add(new RCRTCMediaInfo(format));
        }
        return infos;
    }

    /** The view is used from now on, unless video goes to a frame listener. */
    @Override
    public void setVideoView(RCRTCBaseView baseView) {
        // The view is kept even while frames go to a texture, so that unRegisterVideoFrameListener
        // can return video to it.
        mView = baseView;
        if (mFrameSurface == null) mPlayer.setVideoView(baseView);
    }

    @Override
    public void setRenderMode(RendererCommon.ScalingType scalingType) {
        RCRTCBaseView baseView = mView;
        if (baseView != null) baseView.setScalingType(scalingType);
    }

    @Override
    public RCRTCBaseView getVideoView() {
        return mView;
    }

    /**
     * 150 is stored as given and reaches RCPlayer as 1.5f.
     */
    @Override
    public int setVolume(int volume) {
        mVolume = volume;
        mPlayer.setVolume(volume / 100f);
        return 0;
    }

    @Override
    public int getVolume() {
        return mVolume;
    }

    @Override
    public void registerEventListener(RCRTCMediaPlayerEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void unRegisterEventListener() {
        mEventListener = null;
    }

    /** Each available frame of a texture of the player's own EGL context reaches the listener. */
    @Override
    public void registerVideoFrameListener(final RCRTCMediaPlayerVideoFrameListener listener) {
        // Any earlier texture setup is torn down first; a null listener therefore leaves video on
        // the view.
        unRegisterVideoFrameListener();
        if (listener == null) return;
        // Builds an OpenGL ES 2 context with a 1x1 pbuffer and makes it current on the calling
        // thread, so the texture name generated next belongs to that context.
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(mEglDisplay, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        final int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        // A SurfaceTexture feeds an external OES texture, so the name is bound to that target and
        // not to GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        mSurfaceTexture = new SurfaceTexture(texture[0]);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                surfaceTexture.updateTexImage();
                float[] matrix = new float[16];
                surfaceTexture.getTransformMatrix(matrix);
                // The last video track's format wins; with no video track, the empty format gives
                // 0 for width, height and rotation.
                MediaFormat format = new MediaFormat();
                for (MediaFormat track : mPlayer.getTrackFormats()) {
                    if (track.getString(MediaFormat.KEY_MIME).startsWith("video/")) format = track;
                }
                listener.onVideoFrame(new RCRTCMediaPlayerVideoFrame(texture[0], format.getInteger(MediaFormat.KEY_WIDTH, 0),
                        format.getInteger(MediaFormat.KEY_HEIGHT, 0), format.getInteger(MediaFormat.KEY_ROTATION, 0),
                        surfaceTexture.getTimestamp(), matrix));
            }
        }, new Handler());
        mFrameSurface = new Surface(mSurfaceTexture);
        // RCPlayer restarts the video decoder on this Surface at the last sync frame.
        mPlayer.setSurface(mFrameSurface);
    }

    /** Video goes back to the view, and the texture and its EGL context are released. */
    @Override
    public void unRegisterVideoFrameListener() {
        // With no texture set up there is nothing to undo, so destroy can call this without a
        // check.
        if (mSurfaceTexture == null) return;
        // Video is moved back to the view before the texture Surface is released, so the decoder
        // does not render into a released Surface.
        mPlayer.setVideoView(mView);
        mFrameSurface.release();
        mSurfaceTexture.release();
        mFrameSurface = null;
        mSurfaceTexture = null;
        // The context is unbound before its surface and the context itself are destroyed.
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
        EGL14.eglDestroyContext(mEglDisplay, mEglContext);
    }

    /** Each block of PCM written to an AudioTrackProxy reaches the listener as a frame. */
    @Override
    public void registerAudioFrameListener(final RCRTCMediaPlayerAudioFrameListener listener) {
        // A null listener unregisters instead.
        if (listener == null) {
            unRegisterAudioFrameListener();
            return;
        }
        AudioTrackProxy.addListener(mPlayerId, new AudioTrackProxy.IPcmListener() {
            @Override
            public void onWrite(byte[] bytes, int offset, int size, int sampleRateInHz, int channelCount, int audioFormat) {
                // The written slice is copied, so the frame holds exactly size bytes from offset;
                // for example, offset 0 and size 4000 give a 4000-byte frame.
                listener.onAudioFrame(new RCRTCMediaPlayerAudioFrame(Arrays.copyOfRange(bytes, offset, offset + size),
                        channelCount, sampleRateInHz, bytesPerSample(audioFormat)));
            }

            @Override
            public void onDecoderPcm(byte[] pcm, int size, int sampleRateInHz, int channelCount, int audioFormat) {
            }
        });
    }

    @Override
    public void unRegisterAudioFrameListener() {
        AudioTrackProxy.removeListener(mPlayerId);
    }

    /**
     * 8-bit gives 1 and float gives 4; any other format, 16-bit included, gives 2, which is what
     * RCPlayer's 16-bit audio tracks report.
     */
    private static int bytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                return 2;
        }
    }
}
