package util;

import android.app.Activity;

/**
 * Something the classroom SDK does with the caller's activity.
 */
public interface ActivityConsumer {
    void accept(Activity activity);
}
