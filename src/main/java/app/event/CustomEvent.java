/*
 * Carries an integer event type plus an optional typed payload, a numeric code and an untyped
 * extra through the event bus; subscribers tell events apart by type.
 */
package app.event;

public class CustomEvent<T> {
    public int type;
    public T payload;
    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    public long code;
    /**
     * No constructor sets this; callers assign it directly.
     */
    public Object other;

    public CustomEvent(int type) {
        this.type = type;
    }

    public CustomEvent(T payload, int type) {
        this.payload = payload;
        this.type = type;
    }

    public CustomEvent(T payload, int type, long code) {
        this(payload, type);
        this.code = code;
    }

    @Override
    public String toString() {
        return "CustomEvent{t=" + payload +
                ", type=" + type +
                ", code=" + code +
                ", other=" + other +
                '}';
    }
}
