/*
 * Renders a list for logging through String.valueOf, so a null list yields the text null instead
 * of throwing.
 */
package cn.rongcloud.rtc.wrapper.utils;

import java.util.List;

public class RCCollections {
    public static String toString(List<?> list) {
        return String.valueOf(list);
    }
}
