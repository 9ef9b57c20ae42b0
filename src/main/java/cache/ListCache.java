/*
 * Keeps one lazily created shared list that loadFromPrefs fills by parsing the JSON text held in
 * the Prefs dictionary with Gson.
 */
package cache;

import prefs.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ListCache {
    private ArrayList<Object> items = new ArrayList<>();
    private static ListCache instance = null;
    public static ListCache getInstance() {
        if(instance ==null) {
            instance = new ListCache();
        }
        return instance;
    }

    public void loadFromPrefs(){
        String jdata = Prefs.getDictionary().getJson();
        items = new ArrayList<>();
        // The parsed list replaces the current one, and JSON objects arrive as Gson's generic map
        // and number types because the element type is Object.
        items = new Gson().fromJson(jdata, new TypeToken<ArrayList<Object>>() {}.getType());

    }
}
