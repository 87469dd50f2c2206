package callback;

/**
 * Called with the chosen video.
 */
public interface VideoCallback<T> {
    void invoke(T video);
}
