// Stand-in for androidx.camera.view.TextureViewImplementation (CameraX is not served): the pending surface request
// of a TextureView preview and who to tell once its surface is no longer used.
package viewimpl;

import cameraimpl.Cancellable;
import camera.RequestResult;


import com.google.common.util.concurrent.ListenableFuture;

public final class UseCaseState {
    public RequestResult pendingRequest;
    public ListenableFuture<?> pendingResult;
    public Cancellable cancellable;
}
