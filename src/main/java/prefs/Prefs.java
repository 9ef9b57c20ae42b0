package prefs;

import future.DictionaryPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client settings that MarsDefines.applyClientSettings reads, each kept as JSON text in the
 * dictionary store under its own key; an empty object while there is none.
 */
public class Prefs {
    private static Prefs instance = null;

    public static DictionaryPrefs getDictionary() {
        return DictionaryPrefs.getInstance();
    }

    public static Prefs instance() {
        if (instance == null) {
            instance = new Prefs();
        }
        return instance;
    }

    public JSONObject getGeneralSettings() throws JSONException {
        return getObject("GeneralSettings");
    }

    public JSONObject getPlatformOrder() throws JSONException {
        return getObject("PlatformOrder");
    }

    public JSONObject getFanPageUrls() throws JSONException {
        return getObject("FanPageUrls");
    }

    public JSONObject getEnabledPlatforms() throws JSONException {
        return getObject("EnabledPlatforms");
    }

    public JSONObject getHiddenPlatforms() throws JSONException {
        return getObject("HiddenPlatforms");
    }

    private JSONObject getObject(String key) throws JSONException {
        return new JSONObject(getDictionary().getString(key, "{}"));
    }
}
