/*
 * Provides one lazily created preferences store opened under the name "Mars_Prefs_Dictionary",
 * built from MarsMain's context on first use.
 */
package future;

import android.content.Context;

import prefs.BasePrefs;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class DictionaryPrefs extends BasePrefs {
    private static DictionaryPrefs instance = null;
    /**
     * The constructor is public, so callers can also build separate instances outside the shared
     * one.
     */
    public DictionaryPrefs(Context context) {
        super(context);
        open("Mars_Prefs_Dictionary");
    }
    public static DictionaryPrefs getInstance() {
        if (instance == null) {
            UjLog.LogDebug("create new prefs");
            instance = new DictionaryPrefs(MarsMain.Instance().GetContext());
        }
        return instance;
    }
}
