/*
 * Turns one of the app's own components on or off through the package manager and logs the result
 * at debug level. Any exception raised inside the try block is caught and logged instead of being
 * thrown to the caller.
 */
package androidx.work.impl.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Logger;

public class PackageManagerHelper {

    private static final String TAG = Logger.tagWithPrefix("PackageManagerHelper");

    /**
     * cls must be a component declared in this app, because the ComponentName is built from the
     * context's package plus the class name.
     */
    public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, cls.getName());
            // DONT_KILL_APP keeps the app process running.
            int state = enabled
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
            Logger.get().debug(TAG, String.format("%s %s", cls.getName(), enabled ? "enabled" : "disabled"));
        } catch (Exception e) {
            Logger.get().debug(TAG, String.format("%s could not be %s", cls.getName(), enabled ? "enabled" : "disabled"), e);
        }
    }
}
