package app.constraints;

import q5.Intrinsics;

import x1.Logger;

public abstract class BroadcastReceiverTag {

    public static final String BROADCAST_RECEIVER_TAG;

    static {
        // Computed once at class load; a null tag fails here rather than at logging.
        String tag = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"BrdcstRcvrCnstrntTrckr\")");
        BROADCAST_RECEIVER_TAG = tag;
    }
}
