package cn.rongcloud.rtc.media.player.utils;

import android.util.Log;

/** Writes the player's events to the Android log, each as its name and key=value pairs. */
public class PlayerReportUtil {
    private static final String TAG = "RCMediaPlayer";

    public static void appTask(String event, String keys, Object... values) {
        Log.i(TAG, format(event, keys, values));
    }

    public static void appStatus(String event, String keys, Object... values) {
        Log.d(TAG, format(event, keys, values));
    }

    public static void appError(String event, String keys, Object... values) {
        Log.e(TAG, format(event, keys, values));
    }

    /** The keys are split on "|" and paired with the values in order. */
    private static String format(String event, String keys, Object... values) {
        StringBuilder text = new StringBuilder(event);
        String[] names = keys.split("\\|");
        for (int i = 0; i < names.length && i < values.length; i++) {
            text.append(' ').append(names[i]).append('=').append(values[i]);
        }
        return text.toString();
    }
}
