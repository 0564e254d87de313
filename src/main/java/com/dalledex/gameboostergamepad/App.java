/*
 * When the process starts, gets the Firebase Remote Config instance and initializes the Mobile Ads
 * SDK with the "admob_app_id" value read from it.
 */
package com.dalledex.gameboostergamepad;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class App extends MultiDexApplication {

    private FirebaseRemoteConfig remoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        MobileAds.initialize(this, remoteConfig.getString("admob_app_id"));
    }
}
