package callback;

/**
 * Called once when an animation or task has finished.
 */
public interface FinishCallback {
    void invoke();
}
