/*
 * Builds the WorkManager-prefixed log tag for the broadcast-receiver constraint tracker once, when
 * the class loads.
 */
package app.constraints;

import kotlin.jvm.internal.Intrinsics;

import androidx.work.Logger;

public abstract class BroadcastReceiverTag {

    public static final String BROADCAST_RECEIVER_TAG;

    static {
        String tag = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"BrdcstRcvrCnstrntTrckr\")");
        BROADCAST_RECEIVER_TAG = tag;
    }
}
