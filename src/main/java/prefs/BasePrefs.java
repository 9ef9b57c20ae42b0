package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private SharedPreferences file, opened by name, written at once on each put.
 */
public class BasePrefs {
    /**
     * Key under which the store keeps the JSON list that cache.ListCache loads.
     */
    private static final String JSON_KEY = "Mars_Prefs_Json";

    private final Context context;
    private SharedPreferences preferences = null;

    public BasePrefs(Context context) {
        this.context = context;
    }

    protected void open(String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getJson() {
        return getString(JSON_KEY, "[]");
    }
}
