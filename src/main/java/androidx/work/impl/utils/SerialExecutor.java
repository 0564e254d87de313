/*
 * Runs submitted Runnables one at a time, in the order they were submitted, on a wrapped Executor.
 * Each command is wrapped in a Task whose finally block calls scheduleNext, which hands the next
 * queued task to the delegate, whether the command finished or threw. active holds the task most
 * recently handed over, and every queue access goes through lock.
 */
package androidx.work.impl.utils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
    private volatile Runnable active;
    private final Executor executor;
    private final Object lock;
    private final ArrayDeque<Task> tasks;

    static class Task implements Runnable {
        final SerialExecutor serialExecutor;
        final Runnable runnable;

        Task(SerialExecutor serialExecutor, Runnable runnable) {
            this.serialExecutor = serialExecutor;
            this.runnable = runnable;
        }

        public void run() {
            try {
                this.runnable.run();
            } finally {
                this.serialExecutor.scheduleNext();
            }
        }
    }

    public SerialExecutor(Executor executor) {
        this.tasks = new ArrayDeque<>();
        this.lock = new Object();
        this.executor = executor;
    }

    public void execute(Runnable command) {
        synchronized (this.lock) {
            this.tasks.add(new Task(this, command));
            // The chain is started only when nothing is active; otherwise the running task's
            // finally block picks this task up.
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    void scheduleNext() {
        synchronized (this.lock) {
            Task task = this.tasks.poll();
            // When the queue is empty this becomes null, which lets the next execute call restart
            // the chain.
            this.active = task;
            if (task != null) {
                this.executor.execute(this.active);
            }
        }
    }

    public boolean hasPending() {
        synchronized (this.lock) {
            return !this.tasks.isEmpty();
        }
    }
}
