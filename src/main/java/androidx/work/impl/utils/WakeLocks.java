package androidx.work.impl.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import androidx.work.Logger;

import java.util.HashMap;
import java.util.WeakHashMap;

public class WakeLocks {
    private static final String TAG = Logger.tagWithPrefix("WakeLocks");
    /**
     * Weak keys let wake locks that are no longer referenced elsewhere drop out of this registry
     * without explicit removal.
     */
    private static final WeakHashMap<WakeLock, String> wakeLocks = new WeakHashMap<>();

    public static WakeLock acquire(Context context, String tag) {
        String wakeLockTag = "WorkManager: " + tag;
        // Level 1 is PARTIAL_WAKE_LOCK: the CPU stays on and the screen may turn off. The lock is
        // returned unacquired.
        WakeLock newWakeLock = ((PowerManager) context.getApplicationContext().getSystemService("power")).newWakeLock(1, wakeLockTag);
        synchronized (wakeLocks) {
            wakeLocks.put(newWakeLock, wakeLockTag);
        }
        return newWakeLock;
    }

    public static void logHeldWakeLocks() {
        HashMap<WakeLock, String> hashMap = new HashMap<>();
        synchronized (wakeLocks) {
            // Copy under the lock so that isHeld checks and logging run without holding it.
            hashMap.putAll(wakeLocks);
        }
        for (WakeLock wakeLock : hashMap.keySet()) {
            if (wakeLock != null && wakeLock.isHeld()) {
                String format = String.format("WakeLock held for %s", new Object[]{hashMap.get(wakeLock)});
                Logger.get().warning(TAG, format);
            }
        }
    }
}
