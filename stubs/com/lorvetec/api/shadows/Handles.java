// Stand-in for the native GIS engine (its libraries cannot be had): the one registry of the
// handles that the engine's natives hand out. 0 is null; a handle is never reused.
package com.lorvetec.api.shadows;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class Handles {
    private static long next = 1;
    private static final Map<Long, Object> byHandle = new HashMap<>();
    private static final Map<Object, Long> byObject = new IdentityHashMap<>();

    private Handles() {
    }

    /** The handle of o: the one it already has, else a new one. null gives 0. */
    public static synchronized long put(Object o) {
        if (o == null) return 0;
        Long h = byObject.get(o);
        if (h != null) return h;
        long n = next++;
        byHandle.put(n, o);
        byObject.put(o, n);
        return n;
    }

    public static synchronized Object get(long h) {
        return h == 0 ? null : byHandle.get(h);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(long h, Class<T> type) {
        Object o = get(h);
        return type.isInstance(o) ? (T) o : null;
    }

    public static synchronized void remove(long h) {
        Object o = byHandle.remove(h);
        if (o != null) byObject.remove(o);
    }
}
