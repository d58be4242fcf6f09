package unnamed;

import java.util.Hashtable;

/**
 * Int-keyed Hashtable. get and fetch behave the same. Hashtable rejects null values.
 */
public final class AnimSet {

    private Hashtable map;

    public AnimSet() {
        this.map = new Hashtable(5);
    }

    public AnimSet(final int capacity) {
        this.map = new Hashtable(capacity);
    }

    public final void put(final int n, final Object o) {
        this.map.put(new Integer(n), o);
    }

    public final Object get(final int n) {
        return this.map.get(new Integer(n));
    }

    public final Object fetch(final int n) {
        return this.map.get(new Integer(n));
    }

    public final void remove(final int n) {
        this.map.remove(new Integer(n));
    }

    public final int size() {
        final int size = this.map.size();
        this.map.elements();
        this.map.keys();
        return size;
    }

    public final void clear() {
        this.map.clear();
    }

    /**
     * The value at position index of the table's enumeration order, or null past the end. Callers
     * that walk 0..size()-1 visit every value once while the table is not changed.
     */
    public final Object valueAt(final int index) {
        final java.util.Enumeration e = this.map.elements();
        for (int i = 0; e.hasMoreElements(); ++i) {
            final Object o = e.nextElement();
            if (i == index) {
                return o;
            }
        }
        return null;
    }
}
