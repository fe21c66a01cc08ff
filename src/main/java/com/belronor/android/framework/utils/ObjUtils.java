package com.belronor.android.framework.utils;

/**
 * Null-safe equality and hash codes.
 */
public final class ObjUtils {
    private ObjUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
