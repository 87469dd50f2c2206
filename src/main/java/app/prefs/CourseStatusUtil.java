package app.prefs;

/**
 * Reads a lesson's status code: 1 is waiting for class, 2 is in class, anything else has ended.
 */
public class CourseStatusUtil {

    public static final int STATUS_WAITING = 1;
    public static final int STATUS_PLAYING = 2;

    public static boolean isWaiting(int status) {
        return status == STATUS_WAITING;
    }

    public static boolean isPlaying(int status) {
        return status == STATUS_PLAYING;
    }
}
