// Stand-in for androidx.camera.core.impl.ImageOutputConfig (CameraX is not served): options shared by use cases that
// produce images.
package cameraimpl;

public interface UseCaseBinder {
    String TARGET_NAME_OPTION = "camerax.core.target.name";
    String RESOLUTION_OPTION = "camerax.core.imageOutput.resolutionSelector";
    String TARGET_RESOLUTION_OPTION = "camerax.core.imageOutput.targetResolution";
    String TARGET_ASPECT_RATIO_OPTION = "camerax.core.imageOutput.targetAspectRatio";

    ConfigFactory getOptions();

    // A target aspect ratio and a target resolution contradict each other.
    static void validateConfig(UseCaseBinder config) {
        ConfigFactory options = config.getOptions();
        if (options.retrieve(TARGET_ASPECT_RATIO_OPTION, null) != null
                && options.retrieve(TARGET_RESOLUTION_OPTION, null) != null) {
            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
        }
    }
}
