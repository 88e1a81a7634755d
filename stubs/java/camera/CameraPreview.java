// Stand-in for androidx.camera.core.Preview (CameraX is not served). Without a camera no surface is ever requested;
// the preview only remembers where requests would go.
package camera;

import cameraimpl.ConfigBuilder;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;


public final class CameraPreview extends PreviewUseCase {
    // Surface requests are answered on the main thread unless told otherwise.
    public static final Executor DEFAULT_PROVIDER_OPTION = command -> new Handler(Looper.getMainLooper()).post(command);

    public final ConfigBuilder config;
    public Executor providerOption;
    public ClosableUseCase surfaceProvider;

    public CameraPreview(ConfigBuilder config) {
        this.config = config;
    }

    public void setSurfaceProvider(ClosableUseCase provider) {
        this.surfaceProvider = provider;
    }
}
