/*
 * Callback that hands two values, of types A and B, to invoke together.
 */
package callback;

/**
 * Two-value callback.
 */
public interface Callback2<A, B> {
    void invoke(A first, B second);
}
