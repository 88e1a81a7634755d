// Stand-in for androidx.camera.core.impl.utils.futures.Futures (CameraX is not served): passes a future's outcome on
// to a completer.
package futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class FutureHelper {
    private FutureHelper() {
    }

    // When the input finishes, the completer gets its value, its failure or its cancellation; with
    // propagateCancellation, cancelling the completer's future cancels the input too.
    public static <V> void propagate(boolean propagateCancellation, ListenableFuture<V> input,
            CallbackToFutureAdapter.Completer<V> completer, Executor executor) {
        input.addListener(() -> {
            try {
                completer.set(input.get());
            } catch (CancellationException e) {
                completer.setCancelled();
            } catch (ExecutionException e) {
                completer.setException(e.getCause());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                completer.setException(e);
            }
        }, executor);
        if (propagateCancellation) {
            completer.addCancellationListener(() -> input.cancel(true), executor);
        }
    }
}
