/*
 * Keeps one instance, made lazily under the class lock in getInstance, which holds the activity
 * last passed to setCurrentActivity and replaces any earlier one.
 */
package com.calvotra.managers;

import android.app.Activity;

/**
 * Holds the activity that is in the foreground.
 */
public class ActivityManager {

    private static ActivityManager instance;
    private Activity currentActivity;

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
