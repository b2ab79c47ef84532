package com.calvotra.helpers;

import android.util.Log;

/**
 * Writes the app's log lines through {@link Log}.
 */
public class LogHelper {

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logD(String tag, String message) {
        Log.d(tag, message);
    }
}
