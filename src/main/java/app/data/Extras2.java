/*
 * Holds an extras map and compares, hashes and prints by that map alone. EMPTY is a shared
 * instance over an empty map made immutable by Coil's helper.
 */
package app.data;

import java.util.LinkedHashMap;
import java.util.Map;

import coil3.util.Collections_jvmCommonKt;

import kotlin.jvm.internal.Intrinsics;

public final class Extras2 {
    public static final Extras2 EMPTY;
    public final Map data;

    static {
        LinkedHashMap linkedHashMap0 = new LinkedHashMap();
        // Built once in the static initializer, so every caller shares the same empty instance.
        EMPTY = new Extras2(Collections_jvmCommonKt.toImmutableMap(linkedHashMap0));
    }

    public Extras2(Map map0) {
        this.data = map0;
    }

    @Override
    public final boolean equals(Object object0) {
        if(this == object0) {
            return true;
        }
        if(!(object0 instanceof Extras2)) {
            return false;
        }
        return Intrinsics.areEqual(this.data, ((Extras2)object0).data) ? true : false;
    }

    @Override
    public final int hashCode() {
        return this.data.hashCode();
    }

    @Override
    public final String toString() {
        return "Extras(data=" + this.data + ')';
    }
}
