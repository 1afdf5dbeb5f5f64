/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.center.stream;

public class RCTinyVideoOutStream {
    /** The marker that ends the id of a small video stream. */
    public static final String TINY = "tiny";
}
