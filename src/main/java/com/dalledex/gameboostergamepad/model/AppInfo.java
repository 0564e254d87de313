package com.dalledex.gameboostergamepad.model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * An installed app as stored by the splash scan; selected marks it as a game.
 */
@Entity
public class AppInfo {

    /**
     * The package name is the key, so inserting the same package again replaces the row, because
     * insertAll uses REPLACE. The field is initialised so that the non-null column holds before a
     * setter runs.
     */
    @PrimaryKey
    @NonNull
    private String packageName = "";

    private String appName;

    private boolean selected;

    // Loaded fresh on every scan, so it is not stored.
    @Ignore
    private Drawable icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
