package screen;

import android.app.Application;

import rtc.engine.BaseEngine;

/**
 * The kind of engine that only receives the teacher's screen: its streams show at once, with no
 * loading spinner. The room tells it by type.
 */
public abstract class ScreenEngine extends BaseEngine {

    protected ScreenEngine(Application application) {
        super(application);
    }
}
