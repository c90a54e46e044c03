/*
 * Holds one state value that is updated by lock-free compare-and-set, with null stored as the
 * Symbols.NULL sentinel.
 */
package flow;

import sentinel.Symbols;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class StateHolder {

    public static final AtomicReferenceFieldUpdater<StateHolder, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(StateHolder.class, Object.class, "state");

    private volatile Object state;

    /**
     * Stores Symbols.NULL for a null initial value.
     */
    public StateHolder(Object initial) {
        this.state = initial == null ? Symbols.NULL : initial;
    }

    public boolean compareAndSet(Object expected, Object next) {
        // Compares by reference. To match a null initial value, pass Symbols.NULL, not null and
        // not an equal copy of the current value.
        return STATE.compareAndSet(this, expected, next);
    }
}
