/*
 * Builds the WorkManager-prefixed log tag for generic constraint tracker messages once, when the
 * class loads.
 */
package app.constraints;

import kotlin.jvm.internal.Intrinsics;

import androidx.work.Logger;

public abstract class ConstraintTag {

    public static final String CONSTRAINT_TRACKER_TAG;

    static {
        String tag = Logger.tagWithPrefix("ConstraintTracker");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"ConstraintTracker\")");
        CONSTRAINT_TRACKER_TAG = tag;
    }
}
