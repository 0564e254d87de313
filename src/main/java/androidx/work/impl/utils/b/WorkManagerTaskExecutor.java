/*
 * Implements TaskExecutor with a Handler on the main Looper for main-thread work and a
 * SerialExecutor over the given executor for background work. As a result, background commands run
 * one at a time in submission order.
 */
package androidx.work.impl.utils.b;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public class WorkManagerTaskExecutor implements TaskExecutor {
    /**
     * Each execute posts the runnable to the main looper's queue instead of running it on the
     * caller's thread.
     */
    private final Executor mainThreadExecutor = new Executor() {
        public void execute(Runnable runnable) {
            postToMainThread(runnable);
        }
    };
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private final SerialExecutor serialExecutor;

    public WorkManagerTaskExecutor(Executor executor) {
        this.serialExecutor = new SerialExecutor(executor);
    }

    public void postToMainThread(Runnable runnable) {
        this.mainThreadHandler.post(runnable);
    }

    public Executor getMainThreadExecutor() {
        return this.mainThreadExecutor;
    }

    public void executeOnBackground(Runnable runnable) {
        this.serialExecutor.execute(runnable);
    }

    public SerialExecutor getBackgroundExecutor() {
        return this.serialExecutor;
    }
}
