/*
 * Keeps its own copy of a list together with an int index. Two instances are equal whenever their
 * lists are equal element by element, whatever their indexes.
 */
package app.scan.model;

import java.util.ArrayList;

/** Copy of a list plus an int tag; equality and hashing use the list only. */
public final class IndexedList {

    public final ArrayList items;
    public final int index;

    /**
     * Because the list is copied, later changes to the caller's list do not show up here. Passing
     * null makes the ArrayList copy constructor throw NullPointerException.
     */
    public IndexedList(int index, ArrayList items) {
        this.items = new ArrayList(items);
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IndexedList)) {
            return false;
        }
        IndexedList o = (IndexedList) other;
        return this.items.equals(o.items);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the list, for example "{ [a, b] }". The index does not appear.
        StringBuilder builder = new StringBuilder();
        StringBuilder append = builder.append("{ ").append(this.items).append(" }");
        return append.toString();
    }

}
