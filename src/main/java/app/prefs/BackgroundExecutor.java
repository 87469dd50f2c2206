/*
 * Process-wide singleton that runs Runnables on a fixed pool of five threads; tasks submitted
 * while all five are busy wait in the pool's queue.
 */
package app.prefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    private static BackgroundExecutor instance;

    private BackgroundExecutor() {

    }

    private ExecutorService executor = Executors.newFixedThreadPool(5);

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = Holder.instance;
        }
        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }

    /**
     * The nested class's field is created on first access to Holder, which getInstance triggers.
     */
    static class Holder {
        static BackgroundExecutor instance = new BackgroundExecutor();
    }
}
