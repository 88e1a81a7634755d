/*
 * Mutable, insertion-ordered map of extras, either empty or copied from an Extras2's data.
 */
package app.data;

import java.util.LinkedHashMap;

public final class Extras {
    public final LinkedHashMap map;

    public Extras() {
        this.map = new LinkedHashMap();
    }

    public Extras(Extras2 extras2) {
        this.map = new LinkedHashMap(extras2.data);
    }
}
