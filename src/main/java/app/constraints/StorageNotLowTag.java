/*
 * Builds the WorkManager-prefixed log tag for storage-not-low tracker messages once, when the
 * class loads.
 */
package app.constraints;

import kotlin.jvm.internal.Intrinsics;

import androidx.work.Logger;

public abstract class StorageNotLowTag {

    public static final String STORAGE_NOT_LOW_TAG;

    static {
        String tag = Logger.tagWithPrefix("StorageNotLowTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"StorageNotLowTracker\")");
        STORAGE_NOT_LOW_TAG = tag;
    }
}
