/*
 * Robolectric tests of WorkManager helpers: the task executor's serial background queue and
 * main-thread executor, StopWorkRunnable on running versus finished work, WakeLocks tagging and
 * logging, and PackageManagerHelper toggling a component. Log checks read what ShadowLog captured
 * under the library's prefixed tag, and database work goes through a one-thread executor bounded
 * by ten seconds.
 */
package androidx.work.impl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.Logger;
import androidx.work.WorkInfo.State;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.b.WorkManagerTaskExecutor;

import com.dalledex.gameboostergamepad.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Joins every captured entry for the prefixed tag into one string for contains checks.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(Logger.tagWithPrefix(tag)).toString();
    }

    @Test
    public void backgroundTasksRunOneAtATimeInOrder() {
        // Holds what the serial queue hands on, so that the test runs it.
        List<Runnable> handedOn = new ArrayList<>();
        // The executor hands its work to this list instead of a thread pool, so the test decides
        // when each task runs.
        WorkManagerTaskExecutor taskExecutor = new WorkManagerTaskExecutor(handedOn::add);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int task = i;
            taskExecutor.executeOnBackground(() -> {
                order.add(task);
                if (task == 0) {
                    throw new IllegalStateException("a failing task");
                }
            });
        }
        assertTrue(taskExecutor.getBackgroundExecutor().hasPending());
        while (!handedOn.isEmpty()) {
            // Only one task is ever waiting: the next reaches the list only after the current one
            // has run, which shows the queue is serial.
            assertEquals(1, handedOn.size());
            try {
                // Running a task also hands on the next, so the loop ends once task 2 has run and
                // nothing is left.
                handedOn.remove(0).run();
            } catch (IllegalStateException expected) {
                // the next task is handed on all the same
            }
        }
        // Order 0, 1, 2 shows first-in first-out order even though task 0 failed.
        assertEquals(List.of(0, 1, 2), order);
        assertFalse(taskExecutor.getBackgroundExecutor().hasPending());

        order.clear();
        taskExecutor.getMainThreadExecutor().execute(() -> order.add(3));
        // The main-thread executor posts rather than running inline, so nothing happens until the
        // main looper is idled.
        assertTrue(order.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3), order);
    }

    @Test
    public void stopWorkPutsOnlyRunningWorkBackInQueue() throws Exception {
        WorkManager.initialize(context, new Configuration.Builder().build());
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        WorkSpecDao dao = workManager.getWorkDatabase().workSpecDao();
        // Room refuses the main thread.
        String states = Executors.newSingleThreadExecutor().submit(() -> {
            for (State state : new State[] {State.RUNNING, State.SUCCEEDED}) {
                // Each spec's id is its state's name, so each can be looked up by that id
                // afterwards.
                dao.insertWorkSpec(new WorkSpec(state.name(), "Worker"));
                dao.setState(state, state.name());
                new StopWorkRunnable(workManager, state.name()).run();
            }
            return dao.getState("RUNNING") + " " + dao.getState("SUCCEEDED");
        }).get(10, TimeUnit.SECONDS);
        // The running spec goes back to ENQUEUED when stopped, while the succeeded one keeps its
        // state.
        assertEquals("ENQUEUED SUCCEEDED", states);
    }

    @Test
    public void wakeLocksAreTaggedPartialAndOnlyHeldOnesLogged() {
        PowerManager.WakeLock held = WakeLocks.acquire(context, "held");
        // The lock comes back not yet held, so the test acquires it itself.
        assertFalse(held.isHeld());
        assertEquals("WorkManager: held", shadowOf(held).getTag());
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(held, "mFlags"));
        held.acquire();
        PowerManager.WakeLock released = WakeLocks.acquire(context, "released");
        released.acquire();
        // Released before logging, so it must not appear in the log.
        released.release();

        WakeLocks.logHeldWakeLocks();
        assertTrue(log("WakeLocks").contains("WakeLock held for WorkManager: held"));
        assertFalse(log("WakeLocks").contains("released"));
    }

    @Test
    public void componentStateIsSetAndFailuresAreLogged() {
        // Sends the library's messages at DEBUG and above to android.util.Log, where ShadowLog
        // captures them.
        Logger.setLogger(new Logger.LogcatLogger(Log.DEBUG));
        ComponentName splash = new ComponentName(context, SplashActivity.class);
        PackageManagerHelper.setComponentEnabled(context, SplashActivity.class, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(splash));
        PackageManagerHelper.setComponentEnabled(context, SplashActivity.class, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(splash));

        // A context whose package manager throws: the call must not rethrow, since the test
        // carries on, and must log that the component could not be disabled.
        PackageManagerHelper.setComponentEnabled(new ContextWrapper(context) {
            @Override
            public PackageManager getPackageManager() {
                throw new IllegalStateException("no package manager");
            }
        }, SplashActivity.class, false);
        assertTrue(log("PackageManagerHelper").contains(SplashActivity.class.getName() + " could not be disabled"));
    }
}
