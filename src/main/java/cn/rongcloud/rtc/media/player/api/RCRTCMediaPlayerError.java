package cn.rongcloud.rtc.media.player.api;

/** The failures of the media player. 0 is success. */
public enum RCRTCMediaPlayerError {
    URL_CANNOT_EMPTY(1),
    DESTROYED(2),
    /** The URL could not be opened, or holds neither audio nor video. */
    OPEN_FAILED(3),
    /** Nothing is open to play or pause. */
    NOT_OPENED(4);

    private final int value;

    RCRTCMediaPlayerError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
