/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ThreadUtils {
    /**
     * Calls at once on the handler's own thread; else posts behind what is already queued there and
     * waits, without being interrupted, for the result, rethrowing the callable's failure. A looper
     * that has quit runs nothing, so that is a failure too.
     */
    public static <V> V invokeAtFrontUninterruptibly(Handler handler, Callable<V> callable) {
        FutureTask<V> task = new FutureTask<>(callable);
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
        } else if (!handler.post(task)) {
            throw new IllegalStateException("the handler's looper has quit");
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return task.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new RuntimeException(cause);
                }
            }
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }
}
