// Stand-in for Firebase Remote Config, which no registry here serves. Defaults come from the app's
// XML and are kept in preferences across launches; there is no config server, so a fetch fails.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final SharedPreferences values;
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        values = context.getSharedPreferences("remote_config_defaults", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(currentApplication());
        }
        return instance;
    }

    // The real SDK is handed the application context before Application.onCreate; the process's
    // ActivityThread holds it by then.
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads a {@code <defaultsMap><entry><key/><value/></entry>...} resource. */
    public void setDefaults(int resourceId) {
        SharedPreferences.Editor editor = values.edit();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText().trim();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    editor.putString(key, parser.nextText().trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad defaults resource " + resourceId, e);
        }
        editor.apply();
    }

    // No values are ever fetched here, so the defaults are the active values.
    public String getString(String key) {
        return values.getString(key, "");
    }

    /**
     * Only "true" counts here; the real SDK also takes 1, t, yes, y, on.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * Always fails here; the real SDK fetches from the config server.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("no config server to fetch from"));
    }
}
