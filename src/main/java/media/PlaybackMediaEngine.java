package media;

import android.app.Application;

import rtc.engine.BaseEngine;

/**
 * The kind of engine that plays a recorded lesson back: its users have no live audio, so the room
 * shows no audio placeholder for them. The room tells it by type.
 */
public abstract class PlaybackMediaEngine extends BaseEngine {

    protected PlaybackMediaEngine(Application application) {
        super(application);
    }
}
