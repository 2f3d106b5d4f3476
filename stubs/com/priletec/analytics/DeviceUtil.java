/*
 * Stand-in for the analytics module's device helper (com.priletec.analytics), which cannot be
 * had: the running Application.
 */
package com.priletec.analytics;

import android.app.ActivityThread;
import android.app.Application;

public class DeviceUtil {

    public static Application getApplication() {
        return ActivityThread.currentApplication();
    }
}
