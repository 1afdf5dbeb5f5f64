/*
 * Wraps an RCPlayer so that every player call runs on one dedicated worker thread. The constructor
 * starts two HandlerThreads: a work thread, whose first queued task creates the player, and a
 * quality thread. Each public method checks the work handler, then posts a task that forwards to
 * the player, so calls run in the order they were made and after the player exists. Successful
 * prepare, switch and restore completions schedule mQualityRunnable on the quality thread after
 * delayMillis, and quitLooper stops both threads once earlier tasks have run.
 */
package cn.rongcloud.rtc.media.player.api;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.api.stream.view.RCRTCBaseView;
import cn.rongcloud.rtc.plugin.player.IPlayer;
import cn.rongcloud.rtc.plugin.player.IPlayerPrepareListener;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class RCPlayerEngine implements IPlayer {
    private static final String TAG = "RCPlayerEngine";

    /**
     * Handler of the work thread; every player call is posted here, so the player is only touched
     * from that one thread.
     */
    private Handler mHandler;
    /**
     * Assigned by the first task on the work thread rather than in the constructor; tasks posted
     * later run after it because the queue runs in order.
     */
    private RCPlayer mPlayer;
    private Handler mQualityHandler;
    private AtomicInteger mCount = null;
    /**
     * Delay in milliseconds before mQualityRunnable runs after a successful prepare, switch or
     * restore; 1000 means one second.
     */
    private int delayMillis = 1000;

    public RCPlayerEngine() {
        HandlerThread workThread = new HandlerThread("RCPlayerThread_Work");
        workThread.start();
        mHandler = new Handler(workThread.getLooper());
        // Creation is posted instead of done inline, so the player is built on the work thread and
        // any call made right after the constructor queues behind this task.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayer = new RCPlayer();
            }
        });
        mCount = new AtomicInteger(0);
        HandlerThread qualityThread = new HandlerThread("RCPlayerThread_Quality");
        qualityThread.start();
        mQualityHandler = new Handler(qualityThread.getLooper());

    }

    @Override
    public void prepare(String path, RCRTCBaseView videoView, int videoFps, int startOnPrepared, IPlayerPrepareListener prepareListener) {
        // mHandler is set in the constructor, so this branch only matters if it is cleared; the
        // caller's listener then fails at once instead of a task being queued.
        if(mHandler == null){
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.prepare. handler is empty"});
            if(prepareListener != null)prepareListener.onError();
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    // The wrapper schedules the quality task before passing the result on; a null
                    // caller listener only skips the forwarding, not the scheduling.
                    mPlayer.prepare(path, videoView, videoFps, startOnPrepared, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            if (mQualityHandler != null)
                                mQualityHandler.postDelayed(mQualityRunnable, delayMillis);
                            if (prepareListener != null) prepareListener.onCompletion();
                        }

                        @Override
                        public void onError() {
                            if (prepareListener != null) prepareListener.onError();
                        }
                    });
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.prepare. player is empty"});
                    if (prepareListener != null) prepareListener.onError();
                }
            }
        });
    }

    @Override
    public void switchPlaybackAddress(String path, int videoFps, IPlayerPrepareListener prepareListener) {
        if(mHandler == null){
            if (prepareListener != null) prepareListener.onError();
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.switchPlaybackAddress. handler is empty"});
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    // Any pending quality task is removed first; it is posted again only if the
                    // switch completes, so on error it stays cancelled.
                    if (mQualityHandler != null) mQualityHandler.removeCallbacks(mQualityRunnable);
                    mPlayer.switchPlaybackAddress(path, videoFps, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            // Here the caller is notified before the quality task is scheduled,
                            // the reverse of the order in prepare.
                            if (prepareListener != null) prepareListener.onCompletion();
                            if (mQualityHandler != null)
                                mQualityHandler.postDelayed(mQualityRunnable, delayMillis);
                        }

                        @Override
                        public void onError() {
                            if (prepareListener != null) prepareListener.onError();
                        }
                    });

                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.switchPlaybackAddress. player is empty"});
                    if (prepareListener != null) prepareListener.onError();
                }
            }
        });
    }

    @Override
    public void release() {
        if(mHandler == null){
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.release. handler is empty"});
            return;
        }
        // Posted like the other calls, so tasks queued before release still run against the player
        // first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.release();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.release. player is empty"});
                }
            }
        });

    }

    @Override
    public void start() {
        if(mHandler == null){
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.start. handler is empty"});
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.start();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.start. player is empty"});
                }
            }
        });
    }

    @Override
    public void restore(String newPath, IPlayerPrepareListener prepareListener) {
        if(mHandler == null){
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.restore. handler is empty"});
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    // Unlike prepare and switchPlaybackAddress, a missing player here is only
                    // reported and the caller's listener is not called.
                    mPlayer.restore(newPath, new IPlayerPrepareListener() {
                        @Override
                        public void onCompletion() {
                            if (prepareListener != null) prepareListener.onCompletion();
                            if (mQualityHandler != null)
                                mQualityHandler.postDelayed(mQualityRunnable, delayMillis);
                        }

                        @Override
                        public void onError() {
                            if (prepareListener != null) prepareListener.onError();
                        }
                    });
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.restore. player is empty"});
                }
            }
        });

    }

    @Override
    public void pause() {
        if(mHandler == null){
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.pause. handler is empty"});
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.pause();
                } else {
                    ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.pause. player is empty"});
                }
            }
        });
    }

    /**
     * Task the quality thread runs delayMillis after each successful prepare, switch or restore;
     * switchPlaybackAddress removes it while a switch is in progress.
     */
    private Runnable mQualityRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Returns a fixed version string for the engine.
     */
    public static String getVersion() {
        return "5.30.0";
    }

    @Override
    public void quitLooper() {
        if(mHandler == null){
            ReportUtil.libError(ReportUtil.TAG.PLAYER_STATE, "desc", new Object[]{"RCPlayerEngine.release. handler is empty"});
            return;
        }
        // Quitting is posted on the work thread, so tasks queued before it still run; once a
        // looper has quit, later posts to it are dropped.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.getLooper().quit();
                mQualityHandler.getLooper().quit();
            }
        });
    }
}
