// Stand-in for androidx.camera.core.resolutionselector.ResolutionStrategy (CameraX is not served): the wanted size;
// the closest higher size is taken, else the closest lower one.
package resolution;

import android.util.Size;

public final class ResolutionSpec {
    public final Size boundSize;

    public ResolutionSpec(Size boundSize) {
        this.boundSize = boundSize;
    }
}
