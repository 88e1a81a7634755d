// Stand-in for androidx.camera.core.resolutionselector.ResolutionStrategy (CameraX is not served): the wanted size;
// the closest higher size is taken, else the closest lower one.
package androidx.camera.core.resolutionselector;

import android.util.Size;

public final class ResolutionStrategy {
    public final Size boundSize;

    public ResolutionStrategy(Size boundSize) {
        this.boundSize = boundSize;
    }
}
