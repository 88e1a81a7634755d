/*
 * Runs as a coroutine state machine. invoke copies the job through create and starts invokeSuspend
 * at label 0, which switches to the IO dispatcher for the server step. If that step suspends,
 * invokeSuspend returns the suspension marker and later resumes at label 1 with the outcome. After
 * a successful server step it requests a UI state update and acknowledges the purchase only if it
 * is not already acknowledged. Any exception other than cancellation instead shows a message and
 * ends the job without acknowledging.
 */
package app.promo;

import app.store.TaskExecutor;
import app.subscription.BillingJob;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Settles one Play purchase (kind 10). The token is reported to the server first (BillingJob mode
 * 0 on the IO dispatcher, which also applies the returned account); only a token the server
 * accepted is acknowledged with Play, whose answer goes to the helper's PurchaseRestoreHandler.
 */
public final class AcknowledgeJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TaskExecutor callbacks;
    public final Purchase purchase;
    public final int kind;
    // 0 before the server call, 1 when resumed with its reply.
    public int label;

    public AcknowledgeJob(TaskExecutor callbacks, Purchase purchase, Continuation completion, int kind) {
        super(2, completion);
        this.callbacks = callbacks;
        this.purchase = purchase;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The receiver p1 goes to create, which ignores it; the new copy starts at label 0.
        return ((AcknowledgeJob) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AcknowledgeJob(callbacks, purchase, completion, kind);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (label) {
                case 0: {
                    ResultKt.throwOnFailure(result);
                    // The label is set before the call so that a resume after suspension enters
                    // case 1.
                    label = 1;
                    Object reply = BuildersKt.withContext(Dispatchers.getIO(),
                            new BillingJob(callbacks.activity, purchase.getPurchaseToken(), null), this);
                    if (reply == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        return reply;
                    }
                    break;
                }
                case 1:
                    // A server step that failed arrives here as a failure result, and
                    // throwOnFailure rethrows it into the catch below.
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (CancellationException e) {
            // Cancellation is rethrown instead of being reported, so a cancelled job shows no
            // verification message.
            throw e;
        } catch (Exception e) {
            // Not acknowledged: Play refunds it unless a later restore gets the token accepted.
            callbacks.showMessage("Purchase could not be verified. Restore again shortly.");
            return Unit.INSTANCE;
        }
        callbacks.activity.requestStateUpdate();
        if (!purchase.isAcknowledged()) {
            acknowledge(callbacks.client());
        }
        return Unit.INSTANCE;
    }

    private void acknowledge(BillingClient client) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        // A ready client acknowledges at once; otherwise it connects first and acknowledges from
        // the setup callback.
        if (client.isReady()) {
            client.acknowledgePurchase(params, callbacks.handler);
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setup) {
                if (setup.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    client.acknowledgePurchase(params, callbacks.handler);
                } else {
                    // A failed setup is handed to the same handler as an acknowledge result, so
                    // the handler sees one outcome either way.
                    callbacks.handler.handleAcknowledge(setup);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next restore connects again.
            }
        });
    }
}
