package vpn;

import android.content.Context;

/**
 * The VPN service as seen through CoreManager.serviceRef by code that must not keep it alive:
 * the control receiver and the core's callbacks.
 */
public interface ServiceHandle {
    Context getContext();

    void stopService();

    // Hands a socket to VpnService.protect so its traffic bypasses the tunnel.
    boolean protectSocket(int fd);

    // The control receiver's name for stopService.
    default void stop() {
        stopService();
    }
}
