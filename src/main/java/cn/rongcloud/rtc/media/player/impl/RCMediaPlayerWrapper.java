/*
 * Runs a media player on its own handler thread so that callers on any thread reach it one call at
 * a time. Calls that return a value block the caller until the player thread answers; listener
 * changes and the teardown are posted without waiting. The constructor and open() build the thread
 * and handler through createRunTimeEnv, and the player is then created on that thread and given
 * back any listeners, volume and view kept in this object's fields. destroy() releases the player,
 * quits the looper and clears the fields on that thread; after that, calls return the DESTROYED
 * code, an empty list or 0 until open() builds a new environment. Each call is reported through
 * PlayerReportUtil under this player's id.
 */
package cn.rongcloud.rtc.media.player.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.media.player.api.IRCRTCMediaPlayer;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaInfo;
import cn.rongcloud.rtc.media.player.api.RCRTCMediaPlayerError;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerAudioFrameListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerEventListener;
import cn.rongcloud.rtc.media.player.api.callback.RCRTCMediaPlayerVideoFrameListener;
import cn.rongcloud.rtc.media.player.utils.PlayerReportUtil;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class RCMediaPlayerWrapper implements IRCRTCMediaPlayer {
    /**
     * -1 means no volume is waiting to be applied; setVolume stores a value here when no player
     * exists yet, createRunTimeEnv passes it to a newly built player, and the teardown resets it.
     */
    private int mVolume = -1;
    /**
     * Kept in this object, not only in the player, so that a player built by open() after
     * destroy() gets the same listeners again.
     */
    private RCRTCMediaPlayerEventListener mEventListener;
    private RCRTCMediaPlayerVideoFrameListener mVideoFrameListener;
    private RCRTCMediaPlayerAudioFrameListener mAudioFrameListener;
    /**
     * Written by the teardown on the player thread and read on callers' threads, hence volatile.
     */
    private volatile HandlerThread mHandlerThread;
    private volatile Handler mHandler;
    private volatile IRCRTCMediaPlayer mMediaPlayer;
    /** Held for reading by each call waiting on the player thread, for writing by the teardown. */
    private final ReentrantReadWriteLock mCallLock = new ReentrantReadWriteLock();
    /**
     * Kept here so setRenderMode and getVideoView work without a player and createRunTimeEnv can
     * hand the view to a new player.
     */
    private RCRTCBaseView mBaseView;
    /**
     * Random per instance; it names the player thread and tags every report.
     */
    private final String mPlayerId;

    public RCMediaPlayerWrapper() {
        mPlayerId = UUID.randomUUID().toString();
        PlayerReportUtil.appTask("MediaPlayerCreate", "id", mPlayerId);
        // Building the environment here lets play() and the other calls work before open() is
        // called.
        createRunTimeEnv();
    }

    @Override
    public int open(String url) {
        PlayerReportUtil.appTask("MediaPlayerOpen", "url|id", url, mPlayerId);
        // After destroy() has finished, mHandler is null, so this builds a new thread and player
        // before the url is checked.
        createRunTimeEnv();
        if (TextUtils.isEmpty(url)) {
            PlayerReportUtil.appError("MediaPlayerOpen", "id|code", new Object[]{mPlayerId, RCRTCMediaPlayerError.URL_CANNOT_EMPTY.getValue()});
            return RCRTCMediaPlayerError.URL_CANNOT_EMPTY.getValue();
        }
        // The player's open runs on the player thread; DESTROYED comes back if the teardown holds
        // the lock or has cleared the handler.
        return invokeOnPlayerThread(RCRTCMediaPlayerError.DESTROYED.getValue(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mMediaPlayer.open(url);
            }
        });
    }

    @Override
    public int play() {
        PlayerReportUtil.appTask("MediaPlayerPlay", "id", mPlayerId);
        // Fails at once with DESTROYED once a teardown has cleared the handler; open() is the only
        // call that rebuilds it.
        if (checkHandlerNotAvailable("MediaPlayerPlay")) return RCRTCMediaPlayerError.DESTROYED.getValue();
        return invokeOnPlayerThread(RCRTCMediaPlayerError.DESTROYED.getValue(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mMediaPlayer.play();
            }
        });
    }

    @Override
    public int pause() {
        PlayerReportUtil.appTask("MediaPlayerPause", "id", mPlayerId);
        if (checkHandlerNotAvailable("MediaPlayerPause")) return RCRTCMediaPlayerError.DESTROYED.getValue();
        return invokeOnPlayerThread(RCRTCMediaPlayerError.DESTROYED.getValue(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mMediaPlayer.pause();
            }
        });
    }

    @Override
    public void destroy() {
        PlayerReportUtil.appTask("MediaPlayerDestroy", "id", mPlayerId);
        if (checkHandlerNotAvailable("MediaPlayerDestroy")) return;
        // Posted and not waited for, so the teardown may still be pending when destroy() returns.
        postOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                // A second destroy() finds the environment of this thread already torn down.
                if (mHandlerThread != Thread.currentThread()) return;
                // Calls waiting on this thread hold the read lock: the teardown runs again behind
                // them, so none of them posts to a looper that has quit.
                if (!mCallLock.writeLock().tryLock()) {
                    mHandler.post(this);
                    return;
                }
                // The player is released before the looper quits; tasks already queued still run
                // afterwards, but they find mMediaPlayer null.
                if (mMediaPlayer != null) {
                    mMediaPlayer.destroy();
                }
                // Reset so that a player built later does not receive a volume set before this
                // teardown.
                mVolume = -1;
                if (mHandler.getLooper() != null) {
                    mHandler.getLooper().quitSafely();
                }
                if (mHandlerThread.getLooper() != null) {
                    mHandlerThread.getLooper().quitSafely();
                }
                // With mHandler null, checkHandlerNotAvailable reports failure and
                // createRunTimeEnv builds a fresh environment on the next open().
                mHandler = null;
                mHandlerThread = null;
                mMediaPlayer = null;
                mCallLock.writeLock().unlock();
            }
        });
    }

    @Override
    public ArrayList<RCRTCMediaInfo> getStreamInfo() {
        PlayerReportUtil.appTask("MediaPlayerGetMediaInfo", "id", mPlayerId);
        // When no handler exists, an empty list is returned and nothing is posted.
        if (checkHandlerNotAvailable("MediaPlayerGetMediaInfo")) return new ArrayList<>();
        return invokeOnPlayerThread(new ArrayList<RCRTCMediaInfo>(), new Callable<ArrayList<RCRTCMediaInfo>>() {
            @Override
            public ArrayList<RCRTCMediaInfo> call() throws Exception {
                return mMediaPlayer.getStreamInfo();
            }
        });
    }

    @Override
    public void setVideoView(final RCRTCBaseView baseView) {
        // Only the view's hash code is reported, or "null".
        PlayerReportUtil.appTask("MediaPlayerSetVideoView", "id|videoView", mPlayerId, baseView == null ? "null" : String.valueOf(baseView.hashCode()));
        // Stored before the handler check so the view survives destroy() and is applied to the
        // next player.
        mBaseView = baseView;
        if (checkHandlerNotAvailable("MediaPlayerSetVideoView")) return;
        Handler handler;
        // Both branches yield a handler on the main looper; the view is always set by a later
        // main-thread task, never inline, even when called on the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            handler = new Handler();
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local because the teardown on the player thread can null the
                // field at any time.
                IRCRTCMediaPlayer player = mMediaPlayer;
                if (player == null) {
                    PlayerReportUtil.appError("MediaPlayerSetVideoView", "id|desc", new Object[]{mPlayerId, "RCMediaPlayerImpl is empty"});
                    return;
                }
                player.setVideoView(baseView);
            }
        });
    }

    @Override
    public void setRenderMode(RendererCommon.ScalingType scalingType) {
        // Acts only on the stored view on the calling thread and never reaches the player; with no
        // view set, nothing happens.
        RCRTCBaseView baseView = mBaseView;
        if (baseView != null) {
            baseView.setScalingType(scalingType);
        }
    }

    @Override
    public RCRTCBaseView getVideoView() {
        PlayerReportUtil.appTask("MediaPlayerGetVideoView", "id", mPlayerId);
        Handler handler;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            handler = new Handler();
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
        // Blocks the caller until the main thread answers; with no player, the stored view is
        // returned instead.
        return ThreadUtils.invokeAtFrontUninterruptibly(handler, new Callable<RCRTCBaseView>() {
            @Override
            public RCRTCBaseView call() throws Exception {
                IRCRTCMediaPlayer player = mMediaPlayer;
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerGetVideoView") || player == null) return mBaseView;
                return player.getVideoView();
            }
        });
    }

    @Override
    public int setVolume(final int volume) {
        PlayerReportUtil.appTask("MediaPlayerSetVolume", "id|volume", mPlayerId, volume);
        if (checkHandlerNotAvailable("MediaPlayerSetVolume")) return RCRTCMediaPlayerError.DESTROYED.getValue();
        // Clamped to 0..100 before use, for example -5 becomes 0, 150 becomes 100 and 40 stays 40.
        int finalVolume;
        if (volume < 0) {
            finalVolume = 0;
        } else if (volume > 100) {
            finalVolume = 100;
        } else {
            finalVolume = volume;
        }
        return invokeOnPlayerThread(RCRTCMediaPlayerError.DESTROYED.getValue(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // With no player, the clamped value is kept in mVolume for createRunTimeEnv to
                // apply, and DESTROYED is returned.
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerSetVolume")) {
                    mVolume = finalVolume;
                    return RCRTCMediaPlayerError.DESTROYED.getValue();
                }
                return mMediaPlayer.setVolume(finalVolume);
            }
        });
    }

    @Override
    public int getVolume() {
        PlayerReportUtil.appTask("MediaPlayerGetVolume", "id", mPlayerId);
        // Returns 0 when there is no handler or player, not the stored mVolume.
        if (checkHandlerNotAvailable("MediaPlayerGetVolume")) return 0;
        return invokeOnPlayerThread(0, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerGetVolume")) {
                    return 0;
                }
                return mMediaPlayer.getVolume();
            }
        });
    }

    @Override
    public void registerEventListener(final RCRTCMediaPlayerEventListener listener) {
        PlayerReportUtil.appTask("MediaPlayerRegisterEventListener", "id|listener", mPlayerId, listener == null ? "null" : String.valueOf(listener.hashCode()));
        // Stored first so that createRunTimeEnv can register it on a player built later, even if
        // the post below is dropped.
        mEventListener = listener;
        if (checkHandlerNotAvailable("MediaPlayerRegisterEventListener")) return;
        postOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerRegisterEventListener")) return;
                mMediaPlayer.registerEventListener(listener);
            }
        });
    }

    @Override
    public void unRegisterEventListener() {
        PlayerReportUtil.appStatus("MediaPlayerUnRegisterEventListener", "id", mPlayerId);
        // Cleared here too, so that a player built later does not get the old listener back.
        mEventListener = null;
        if (checkHandlerNotAvailable("MediaPlayerUnRegisterEventListener")) return;
        postOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerUnRegisterEventListener")) return;
                mMediaPlayer.unRegisterEventListener();
            }
        });
    }


    @Override
    public void registerVideoFrameListener(final RCRTCMediaPlayerVideoFrameListener listener) {
        PlayerReportUtil.appTask("MediaPlayerRegisterVideoFrameListener", "id|listener", mPlayerId, listener == null ? "null" : String.valueOf(listener.hashCode()));
        mVideoFrameListener = listener;
        if (checkHandlerNotAvailable("MediaPlayerRegisterVideoFrameListener")) return;
        postOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerRegisterVideoFrameListener")) return;
                mMediaPlayer.registerVideoFrameListener(listener);
            }
        });
    }

    @Override
    public void unRegisterVideoFrameListener() {
        PlayerReportUtil.appStatus("MediaPlayerUnRegisterVideoFrameListener", "id", mPlayerId);
        mVideoFrameListener = null;
        if (checkHandlerNotAvailable("MediaPlayerUnRegisterVideoFrameListener")) return;
        postOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerUnRegisterVideoFrameListener")) return;
                mMediaPlayer.unRegisterVideoFrameListener();
            }
        });
    }

    @Override
    public void registerAudioFrameListener(final RCRTCMediaPlayerAudioFrameListener listener) {
        PlayerReportUtil.appTask("MediaPlayerRegisterAudioFrameListener", "id|listener", mPlayerId, listener == null ? "" : String.valueOf(listener.hashCode()));
        mAudioFrameListener = listener;
        if (checkHandlerNotAvailable("MediaPlayerRegisterAudioFrameListener")) return;
        postOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerRegisterAudioFrameListener")) return;
                mMediaPlayer.registerAudioFrameListener(listener);
            }
        });

    }

    @Override
    public void unRegisterAudioFrameListener() {
        PlayerReportUtil.appStatus("MediaPlayerUnRegisterAudioFrameListener", "id", mPlayerId);
        mAudioFrameListener = null;
        if (checkHandlerNotAvailable("MediaPlayerUnRegisterAudioFrameListener")) return;
        postOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (checkRCMediaPlayerImplNotAvailable("MediaPlayerUnRegisterAudioFrameListener")) return;
                mMediaPlayer.unRegisterAudioFrameListener();
            }
        });
    }

    /**
     * Only a check at one moment; the teardown can clear the handler right afterwards, which
     * invokeOnPlayerThread handles under the lock.
     */
    private boolean checkHandlerNotAvailable(String methodName) {
        boolean result = false;
        if (mHandler == null) {
            result = true;
            PlayerReportUtil.appError(methodName, "id|desc", new Object[]{mPlayerId, "handler is empty"});
        }
        return result;
    }

    private boolean checkRCMediaPlayerImplNotAvailable(String methodName) {
        boolean result = false;
        if (mMediaPlayer == null) {
            result = true;
            PlayerReportUtil.appError(methodName, "id|desc", new Object[]{mPlayerId, "RCMediaPlayerImplNotAvailable is empty"});
        }
        return result;
    }

    /**
     * Waits for the callable on the player thread, or answers {@code destroyed} when the teardown
     * has cleared the handler or is running.
     */
    private <V> V invokeOnPlayerThread(V destroyed, Callable<V> callable) {
        // tryLock fails only while the teardown holds the write lock; the caller then gets the
        // fallback at once instead of waiting on a looper that is quitting.
        if (!mCallLock.readLock().tryLock()) return destroyed;
        try {
            // Read once under the read lock; the teardown cannot clear it until the lock is
            // released, because it re-posts itself while any reader holds it.
            Handler handler = mHandler;
            return handler == null ? destroyed : ThreadUtils.invokeAtFrontUninterruptibly(handler, callable);
        } finally {
            mCallLock.readLock().unlock();
        }
    }

    /**
     * Does not wait for the runnable; when no handler exists, the runnable is dropped without any
     * report.
     */
    private void postOnPlayerThread(Runnable runnable) {
        Handler handler = mHandler;
        if (handler != null) handler.post(runnable);
    }

    /**
     * Does nothing while a handler exists, so repeated open() calls keep the same thread and
     * player.
     */
    private void createRunTimeEnv() {
        if (mHandler != null) return;
        mHandlerThread = new HandlerThread("MPT_" + mPlayerId);
        mHandlerThread.start();
        // HandlerThread.getLooper() waits until the new thread has prepared its looper, so the
        // handler is bound to that thread.
        mHandler = new Handler(mHandlerThread.getLooper());
        // The player is built by a task on the player thread, so it is created on the same thread
        // that later runs its calls.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new RCMediaPlayerImpl(mPlayerId);
                    // State kept while no player existed is replayed in this order: audio
                    // listener, video listener, event listener, volume, then the view on the main
                    // thread.
                    if (mAudioFrameListener != null) {
                        mMediaPlayer.registerAudioFrameListener(mAudioFrameListener);
                    }
                    if (mVideoFrameListener != null) {
                        mMediaPlayer.registerVideoFrameListener(mVideoFrameListener);
                    }
                    if (mEventListener != null) {
                        mMediaPlayer.registerEventListener(mEventListener);
                    }
                    if (mVolume != -1) {
                        mMediaPlayer.setVolume(mVolume);
                    }
                    if (mBaseView != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The player may be destroyed by now.
                                IRCRTCMediaPlayer player = mMediaPlayer;
                                if (player != null) {
                                    player.setVideoView(mBaseView);
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
