/*
 * Holds five item lists and two lazy values that flatten pendingItems and finishedItems on first
 * read. Reading a lazy value clears its source field, so the cached result does not see later
 * changes to that field.
 */
package app.data;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MediaCollection {
    public final List initialItems;
    public final List inputItems;
    public final List outputItems;
    public List pendingItems;
    public List finishedItems;
    public final Lazy pendingSupplier;
    public final Lazy finishedSupplier;

    public MediaCollection(List initialItems, List inputItems, List outputItems, List pendingItems, List finishedItems) {
        this.initialItems = initialItems;
        this.inputItems = inputItems;
        this.outputItems = outputItems;
        this.pendingItems = pendingItems;
        this.finishedItems = finishedItems;
        this.pendingSupplier = LazyKt.lazy(new LazyListSupplier(this, 0));
        this.finishedSupplier = LazyKt.lazy(new LazyListSupplier(this, 1));
    }
}
