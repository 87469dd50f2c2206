/*
 * Callback that hands a single value of type T to invoke.
 */
package callback;

/**
 * One-value callback.
 */
public interface BooleanCallback<T> {
    void invoke(T value);
}
