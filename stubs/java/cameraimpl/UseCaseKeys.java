// Stand-in for androidx.camera.core.impl.ImageAnalysisConfig (CameraX is not served). MODE_OPTION is the backpressure
// strategy: 0 keeps only the latest frame.
package cameraimpl;

public final class UseCaseKeys implements UseCaseBinder {
    public static final String MODE_OPTION = "camerax.core.imageAnalysis.backpressureStrategy";

    public final ConfigFactory options;

    public UseCaseKeys(ConfigFactory options) {
        this.options = options;
    }

    @Override
    public ConfigFactory getOptions() {
        return this.options;
    }
}
