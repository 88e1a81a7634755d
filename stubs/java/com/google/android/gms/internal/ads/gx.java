// Stand-in for the Google Mobile Ads SDK's internal ad-quality store message: query id -> data (callers name it gx).
package com.google.android.gms.internal.ads;

import java.util.LinkedHashMap;
import java.util.Map;

public final class gx {
    private static final gx DEFAULT = new gx(new LinkedHashMap<>());

    private final LinkedHashMap<String, dx> map;

    private gx(LinkedHashMap<String, dx> map) {
        this.map = map;
    }

    /** The empty message. */
    public static gx C() {
        return DEFAULT;
    }

    /** A builder starting from a copy of this message. */
    public ex r() {
        return new ex(copy());
    }

    public Map<String, dx> A() {
        return map;
    }

    /** The map to change; only a builder's own copy is changed. */
    public Map<String, dx> D() {
        return map;
    }

    gx copy() {
        return new gx(new LinkedHashMap<>(map));
    }
}
