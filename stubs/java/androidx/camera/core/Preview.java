// Stand-in for androidx.camera.core.Preview (CameraX is not served). Without a camera no surface is ever requested;
// the preview only remembers where requests would go.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import androidx.camera.core.impl.PreviewConfig;

public final class Preview extends UseCase {
    // Surface requests are answered on the main thread unless told otherwise.
    public static final Executor DEFAULT_PROVIDER_OPTION = command -> new Handler(Looper.getMainLooper()).post(command);

    // Receives the surface requests of a preview.
    public interface SurfaceProvider {
        void handleSurfaceRequest(SurfaceRequest request);
    }

    public final PreviewConfig config;
    public Executor providerOption;
    public SurfaceProvider surfaceProvider;

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        this.surfaceProvider = provider;
    }
}
