package com.dalledex.gameboostergamepad.util;

import android.content.Context;

/**
 * App-wide helper that the screens set up in BaseActivity; nothing calls into it yet.
 */
public class AppHelper {

    private final Context context;

    /**
     * Keeps whatever context it is given. No method here reads it.
     */
    public AppHelper(Context context) {
        this.context = context;
    }
}
