/*
 * Keeps two booleans in the default SharedPreferences, one for portrait and one for landscape.
 * Both default to true, so a fresh install reports a first time in each orientation until the
 * setter writes false.
 */
package com.fenvitra.desktop.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Whether the desktop still has to lay out its items for the first time, one flag per orientation. */
public class Prefs {
    private static final String PORT_FIRST_TIME = "portFirstTime";
    private static final String LAND_FIRST_TIME = "landFirstTime";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPortFirstTime(Context context) {
        return prefs(context).getBoolean(PORT_FIRST_TIME, true);
    }

    public static void setPortFirstTime(Context context, boolean firstTime) {
        // apply changes the in-memory value at once and writes to disk in the background.
        prefs(context).edit().putBoolean(PORT_FIRST_TIME, firstTime).apply();
    }

    public static boolean getLandFirstTime(Context context) {
        return prefs(context).getBoolean(LAND_FIRST_TIME, true);
    }

    public static void setLandFirstTime(Context context, boolean firstTime) {
        prefs(context).edit().putBoolean(LAND_FIRST_TIME, firstTime).apply();
    }
}
