package callback;

/**
 * No-value callback of the player controls.
 */
public interface PlayCallback {
    void invoke();
}
