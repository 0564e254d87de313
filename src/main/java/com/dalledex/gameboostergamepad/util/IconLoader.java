package com.dalledex.gameboostergamepad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class IconLoader {

    /**
     * The icon of an installed app, or null when the name is empty or the app is not installed.
     */
    public static Drawable loadIcon(Context context, String packageName) {
        // Catches null and empty names before they reach the package manager. Only
        // NameNotFoundException is caught below.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
