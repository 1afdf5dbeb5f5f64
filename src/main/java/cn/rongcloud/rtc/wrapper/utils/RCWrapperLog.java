package cn.rongcloud.rtc.wrapper.utils;

import android.util.Log;

/** Writes the wrapper's events to the Android log, each as its name and key=value pairs. */
public class RCWrapperLog {
    private static final String TAG = "RCRTCIWrapper";

    public static void logL(String event) {
        Log.i(TAG, event);
    }

    /** The keys are split on "|" and paired with the values in order. */
    public static void logL(String event, String keys, Object... values) {
        StringBuilder text = new StringBuilder(event);
        String[] names = keys.split("\\|");
        for (int i = 0; i < names.length && i < values.length; i++) {
            text.append(' ').append(names[i]).append('=').append(values[i]);
        }
        Log.i(TAG, text.toString());
    }

    public static void logE(String event, String message) {
        Log.e(TAG, event + " " + message);
    }
}
