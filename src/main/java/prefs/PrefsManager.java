/*
 * Hands out the default SharedPreferences through one shared instance. It looks them up from the
 * application on every call, so it works only after InsApplication.onCreate has stored that
 * application.
 */
package prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mt.downloader.InsApplication;

/** The app's default SharedPreferences (key "save_path": the folder chosen for downloads). */
public class PrefsManager {
    private static final PrefsManager INSTANCE = new PrefsManager();

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(InsApplication.getInsApplication());
    }
}
