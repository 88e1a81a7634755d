package app.subscription;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Carries one continuation as a single final field.
 * It resumes the waiting caller once the Mobile Ads SDK reports that initialization finished.
 */
public final class ContinuationHolder implements OnInitializationCompleteListener {
    public final CancellableContinuation continuation;

    public ContinuationHolder(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // The ad flows skip the SDK's initialization (SuspendTask kind 3) from now on.
        AdsManager.initialized = true;
        // A cancelled caller is no longer waiting; resuming it again would throw.
        if (continuation.isActive()) {
            continuation.resumeWith(Unit.INSTANCE);
        }
    }
}
