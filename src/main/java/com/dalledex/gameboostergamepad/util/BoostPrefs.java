/*
 * Keeps small settings in one private SharedPreferences file: the VIP flag, the rating counter,
 * the scanned app labels, the last boost time and a boosting flag. One instance is built lazily on
 * the application context and shared; setters write with apply, so values are visible at once and
 * reach disk later. Labels travel as a JSON string built by saveAppLabels and parsed by
 * getAppLabels.
 */
package com.dalledex.gameboostergamepad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalledex.gameboostergamepad.model.PackageLabel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BoostPrefs {

    private static final String KEY_VIP_MEMBER = "vip_member";
    private static final String KEY_RATE_APP_COUNT = "rate_app_count";
    private static final String KEY_APP_LABELS = "app_labels";

    private static BoostPrefs instance;

    private final SharedPreferences prefs;

    private BoostPrefs(Context context) {
        // The tests open the file under this name and read the boosting and last_boost_time keys
        // directly, so renaming either breaks them.
        prefs = context.getSharedPreferences("boost_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized BoostPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new BoostPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isVipMember() {
        return prefs.getBoolean(KEY_VIP_MEMBER, false);
    }

    public void setVipMember(boolean vipMember) {
        prefs.edit().putBoolean(KEY_VIP_MEMBER, vipMember).apply();
    }

    public int getRateAppCount() {
        return prefs.getInt(KEY_RATE_APP_COUNT, 0);
    }

    public void setRateAppCount(int count) {
        prefs.edit().putInt(KEY_RATE_APP_COUNT, count).apply();
    }

    // A JSON array of [packageName, label] pairs keeps the scan order.
    public void saveAppLabels(List<PackageLabel> labels) {
        JSONArray array = new JSONArray();
        for (PackageLabel label : labels) {
            array.put(new JSONArray().put(label.getPackageName()).put(label.getLabel()));
        }
        prefs.edit().putString(KEY_APP_LABELS, array.toString()).apply();
    }

    /**
     * Parses the stored string, or [] when none is stored, into labels in stored order; e.g.
     * [["com.a","A"],["com.b","B"]] gives A then B. On malformed data it returns whatever it
     * parsed before the error, possibly nothing.
     */
    public List<PackageLabel> getAppLabels() {
        List<PackageLabel> labels = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_APP_LABELS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray pair = array.getJSONArray(i);
                labels.add(new PackageLabel(pair.getString(0), pair.getString(1)));
            }
        } catch (JSONException e) {
            // Nothing usable was stored; the scan saves the labels again on the next start.
        }
        return labels;
    }

    public void setLastBoostTime(long time) {
        prefs.edit().putLong("last_boost_time", time).apply();
    }

    public void setBoosting(boolean boosting) {
        prefs.edit().putBoolean("boosting", boosting).apply();
    }
}
