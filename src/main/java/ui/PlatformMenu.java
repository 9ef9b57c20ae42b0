/*
 * Rebuilds the menu's platform list on each refresh from MarsDefines, keeping the ordered ids'
 * sequence and dropping every id found in the hidden list.
 */
package ui;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;

/**
 * The platforms offered in the menu: the ordered platform ids less the hidden ones.
 */
public class PlatformMenu {
    private static PlatformMenu instance = null;
    private final ArrayList<Integer> platformIds = new ArrayList<Integer>();

    public static PlatformMenu instance() {
        if (instance == null) {
            instance = new PlatformMenu();
        }
        return instance;
    }

    public void refresh() {
        // Cleared first so that a repeated refresh replaces the list instead of appending to it.
        platformIds.clear();
        for (Integer platformId : MarsDefines.getOrderedPlatformIds()) {
            if (!MarsDefines.getHiddenPlatformIds().contains(platformId)) {
                platformIds.add(platformId);
            }
        }
        UjLog.LogInfo("[PlatformMenu] refresh : " + platformIds);
    }
}
