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
}
