// Stand-in for androidx.camera.view.TextureViewImplementation (CameraX is not served): the pending surface request
// of a TextureView preview and who to tell once its surface is no longer used.
package androidx.camera.view;

import androidx.camera.core.SurfaceRequest;

import com.google.common.util.concurrent.ListenableFuture;

public final class TextureViewImplementation {
    public SurfaceRequest pendingRequest;
    public ListenableFuture<?> pendingResult;
    public Cancellable cancellable;
}
