/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.utils;

import android.util.Log;

import java.util.Arrays;

public class ReportUtil {
    public enum TAG { PLAYER_STATE }

    public static void libError(TAG tag, String keys, Object... values) {
        Log.e(tag.name(), keys + "=" + Arrays.toString(values));
    }
}
