/*
 * Lazily creates one shared ConfigData, logging at debug level the first time, and exposes its
 * data string, which starts empty and has no setter.
 */
package future;

import com.pribevan.mars.core.common.utils.UjLog;

public class ConfigData {

    private static ConfigData instance = null;

    private String data ="";
    public static ConfigData getInstance() {
        if(instance ==null) {
            UjLog.LogDebug("create ConfigData instance");
            instance = new ConfigData();
        }
        return instance;
    }

    public String getData() {
        return data;
    }
}
