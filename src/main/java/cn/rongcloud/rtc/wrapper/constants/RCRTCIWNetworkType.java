package cn.rongcloud.rtc.wrapper.constants;

import android.text.TextUtils;

public enum RCRTCIWNetworkType {
    WIFI,
    MOBILE,
    UNKNOWN;

    /** The report's network type: "wifi" in any case, none or "unknown", else a mobile network. */
    public static RCRTCIWNetworkType toNetworkType(String networkType) {
        if (TextUtils.isEmpty(networkType) || networkType.equalsIgnoreCase("unknown")) {
            return UNKNOWN;
        }
        return networkType.equalsIgnoreCase("wifi") ? WIFI : MOBILE;
    }
}
