package task;

/**
 * Work held back until its subject exists (e.g. a stream surface), then run once.
 */
public interface PendingAction {
    void execute();
}
