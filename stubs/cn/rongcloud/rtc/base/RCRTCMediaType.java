/* Stand-in for the host RTC SDK, which no registry serves: only what this library calls. */
package cn.rongcloud.rtc.base;

public enum RCRTCMediaType { AUDIO, VIDEO, APPLICATION }
