/*
 * Exposes a main-thread Executor and a SerialExecutor that queues background commands in order.
 */
package androidx.work.impl.utils.b;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public interface TaskExecutor {
    Executor getMainThreadExecutor();

    void executeOnBackground(Runnable command);

    SerialExecutor getBackgroundExecutor();
}
