/*
 * Coroutine body that downloads the subscription location list, checks it, caches it, and returns
 * it merged with panel locations. It gathers up to two sources, the decrypted stored direct source
 * and a bundled one, drops blank and duplicate entries, and tries them in order until one fetch
 * returns. When forceRefresh is set and the local SOCKS port is open, it first fetches through the
 * local proxy and refetches directly on IOException. A generation counter in AccountSync lets only
 * the job whose generation is still current write the cache.
 */
package app.subscription;


import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class SubscriptionFetchJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The CoroutineScope passed to create, used for the cancellation checks during the fetch.
     */
    public Object scope;
    public final boolean forceRefresh;
    public final Function1 fetcher;

    public SubscriptionFetchJob(boolean forceRefresh, Function1 fetcher, Continuation completion) {
        super(2, completion);
        this.forceRefresh = forceRefresh;
        this.fetcher = fetcher;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CoroutineScope scope = (CoroutineScope) p1;
        // Each invocation runs a fresh copy built by create, so scope is set on that copy and not
        // on this object.
        return ((SubscriptionFetchJob) create(scope, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SubscriptionFetchJob job = new SubscriptionFetchJob(forceRefresh, fetcher, completion);
        job.scope = value;
        return job;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            DelayCalculator vault = DelayCalculator.Companion.getDefaultInstance();
            CoroutineScope scope = (CoroutineScope) this.scope;
            ResultKt.throwOnFailure(result);
            // Claims a generation before any network work. A later job increments the counter
            // again, so this job then skips the cache write. Example: this job gets 5 and a newer
            // one gets 6; since 5 != 6, only the newer result is stored.
            long generation = AccountSync.containerOf.incrementAndGet();
            String validated = "";
            String directSource;
            try {
                // Any failure while reading or decrypting the stored source falls back to an empty
                // string, which the blank filter below then drops.
                String stored = AccountSync.getPref("directSource");
                if (!StringsKt.isBlank(stored)) {
                    directSource = vault.decrypt(stored, "direct-source");
                } else {
                    directSource = "";
                }
            } catch (Exception e) {
                directSource = "";
            }
            // The stored direct source is tried first, then the bundled one.
            Iterable sources = CollectionsKt.listOf(
                    new String[]{directSource, AssetCipher.decryptToString("a", AssetCipher.blobTwo)});
            ArrayList nonBlank = new ArrayList<>();
            for (Object source : sources) {
                if (!StringsKt.isBlank((String) source)) {
                    nonBlank.add(source);
                }
            }
            IOException badRequest = null;
            Exception retryable = null;
            // distinct removes the duplicate when both sources are equal, so that source is
            // fetched only once.
            for (String source : (List<String>) CollectionsKt.distinct(nonBlank)) {
                try {
                    // If the proxied fetch throws IOException, the same source is fetched directly
                    // after a cancellation check. If that also throws, the outer catch records the
                    // failure and the loop moves to the next source.
                    if (forceRefresh) {
                        if (AccountSync.isSocksPortOpen()) {
                            try {
                                // Keeps the checked IOException catch below valid.
                                if (false) {
                                    throw (IOException) null;
                                }
                                validated = SubscriptionFetcher.INSTANCE.fetchSubscription(source, fetcher, AccountSync.createLocalProxy());
                                break;
                            } catch (IOException e) {
                                CoroutineScopeKt.ensureActive(scope);
                                validated = SubscriptionFetcher.INSTANCE.fetchSubscription(source, fetcher, null);
                                break;
                            }
                        }
                    }
                    // Reached when forceRefresh is off or the SOCKS port is closed.
                    validated = SubscriptionFetcher.INSTANCE.fetchSubscription(source, fetcher, null);
                    break;
                } catch (CancellationException e) {
                    // Rethrown before the generic catch, so cancelling the job stops the loop
                    // instead of being recorded as a source failure.
                    throw e;
                } catch (Exception e) {
                    // Only the most recent failure is kept for the error report.
                    retryable = e;
                }
            }
            // The result stays empty if every source failed, if there was no source, or if a fetch
            // returned empty text. An IOException is rethrown as it is; any other failure, or no
            // failure at all, is wrapped in a new IOException.
            if (validated.length() == 0) {
                if (retryable instanceof IOException) {
                    badRequest = (IOException) retryable;
                }
                throw badRequest == null ? new IOException("Source unavailable", retryable) : badRequest;
            }
            // Checked again after the network work, so a cancelled job neither validates nor
            // stores the result.
            CoroutineScopeKt.ensureActive(scope);
            for (String link : (List<String>) StringsKt.lines(validated)) {
                if (StringsKt.startsWith(link, "vless://", false) && VlessCodec.parser.parse(link) == null) {
                    throw new IllegalStateException("Invalid VLESS location");
                }
            }
            if (generation == AccountSync.containerOf.get()) {
                String encrypted;
                try {
                    // Stored with a vault: prefix when encryption works. If encrypt throws, the
                    // plain text is stored without the prefix, so the prefix marks which form was
                    // saved.
                    encrypted = "vault:" + vault.encrypt(validated, "free-locations");
                } catch (Exception e) {
                    encrypted = validated;
                }
                AccountSync.putPref("freeLocations", encrypted);
                AccountSync.putPref("subscriptionStatus", "fresh");
            }
            // Returned even when a newer generation skipped the cache write, so this caller still
            // gets its own result.
            return AccountSync.appendPanelLocations(validated);
        } catch (Throwable thrown) {
            // Rethrows any throwable, checked ones included, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
