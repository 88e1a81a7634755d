package app.data;

import java.util.LinkedHashMap;

public final class Extras {
    public final LinkedHashMap map;

    public Extras() {
        this.map = new LinkedHashMap();
    }

    /**
     * The map is built from extras2.data as a mutable copy.
     */
    public Extras(Extras2 extras2) {
        this.map = new LinkedHashMap(extras2.data);
    }
}
