package androidx.work.impl.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Logger;

public class PackageManagerHelper {

    private static final String TAG = Logger.tagWithPrefix("PackageManagerHelper");

    /**
     * Toggles a manifest component. Any failure is logged at debug level and swallowed, so callers
     * never see an exception.
     */
    public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, cls.getName());
            // 1 and 2 are PackageManager's ENABLED and DISABLED states. Flag 1 is DONT_KILL_APP,
            // so the app process keeps running.
            int state = enabled ? 1 : 2;
            packageManager.setComponentEnabledSetting(componentName, state, 1);
            Logger.get().debug(TAG, String.format("%s %s", cls.getName(), enabled ? "enabled" : "disabled"));
        } catch (Exception e) {
            Logger logger = Logger.get();
            String tag = TAG;
            Object[] formatArgs = new Object[2];
            formatArgs[0] = cls.getName();
            formatArgs[1] = enabled ? "enabled" : "disabled";
            logger.debug(tag, String.format("%s could not be %s", formatArgs), e);
        }
    }
}
