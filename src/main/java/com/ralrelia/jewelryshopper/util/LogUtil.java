package com.ralrelia.jewelryshopper.util;

import android.util.Log;

public class LogUtil {
    private static final String DEFAULT_TAG = "JewelryShopper";

    /**
     * An empty tag becomes the app tag, and a null message is logged as "null".
     */
    public static void e(String tag, String msg) {
        Log.e(tag == null || tag.length() == 0 ? DEFAULT_TAG : tag, String.valueOf(msg));
    }
}
