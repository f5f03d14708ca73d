package net.cyneza.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Small null helpers.
 */
public final class Op {
    public static <T> T nonNull(T obj, String msg) {
        if (obj == null) {
            throw new NullPointerException(msg);
        }
        return obj;
    }

    /**
     * Returns the list itself, or a new empty (mutable) list for null.
     */
    public static <T> List<T> nullEmpty(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    private Op() {
        throw new AssertionError("no instance");
    }
}
