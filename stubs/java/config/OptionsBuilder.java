// Stand-in for the merged Preview/ImageAnalysis builders of CameraX (CameraX is not served): kind 2 starts preview
// options, kind 1 image analysis options; each names its use case.
package config;

import androidx.camera.core.impl.MutableOptionsBundle;
import cameraimpl.UseCaseBinder;

import java.util.UUID;

public final class OptionsBuilder {
    public final MutableOptionsBundle options = new MutableOptionsBundle();

    public OptionsBuilder(int kind) {
        String type = kind == 2 ? "Preview" : "ImageAnalysis";
        this.options.insert(UseCaseBinder.TARGET_NAME_OPTION, type + "-" + UUID.randomUUID());
    }
}
