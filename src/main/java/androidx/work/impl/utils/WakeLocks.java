/*
 * Creates partial wake locks tagged "WorkManager: " plus the caller's tag, and records each one so
 * that locks still held can be reported later. The weak keys let locks their owners drop leave the
 * map without any explicit removal. Every access to the map is synchronized on it.
 */
package androidx.work.impl.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import androidx.work.Logger;

import java.util.HashMap;
import java.util.WeakHashMap;

public class WakeLocks {
    private static final String TAG = Logger.tagWithPrefix("WakeLocks");
    private static final WeakHashMap<WakeLock, String> wakeLocks = new WeakHashMap<>();

    public static WakeLock acquire(Context context, String tag) {
        String wakeLockTag = "WorkManager: " + tag;
        // The CPU stays on and the screen may turn off. The lock is returned unacquired.
        WakeLock wakeLock = ((PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        synchronized (wakeLocks) {
            wakeLocks.put(wakeLock, wakeLockTag);
        }
        return wakeLock;
    }

    public static void logHeldWakeLocks() {
        // The map is copied under the lock and iterated outside it, so isHeld and logging never
        // run while the monitor is held.
        HashMap<WakeLock, String> copy = new HashMap<>();
        synchronized (wakeLocks) {
            copy.putAll(wakeLocks);
        }
        for (WakeLock wakeLock : copy.keySet()) {
            if (wakeLock != null && wakeLock.isHeld()) {
                Logger.get().warning(TAG, String.format("WakeLock held for %s", copy.get(wakeLock)));
            }
        }
    }
}
