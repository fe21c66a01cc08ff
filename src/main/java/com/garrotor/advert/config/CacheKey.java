package com.garrotor.advert.config;

/**
 * 整数値と文字列からなるキーを表すクラスです。
 *
 */
public class CacheKey {

    String label;
    int slot;

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        CacheKey cacheKey = (CacheKey)obj;

        if (slot != cacheKey.slot) return false;
        return label != null ? label.equals(cacheKey.label) : cacheKey.label == null;
    }

    @Override
    public int hashCode() {
        int result = slot;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
