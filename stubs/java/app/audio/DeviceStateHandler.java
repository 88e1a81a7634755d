// Stand-in for the Google Mobile Ads SDK's internal audio-capabilities receiver state (R8 left it under this name).
package app.audio;

import com.google.android.gms.internal.ads.uO;

public final class DeviceStateHandler {
    // Audio attributes (Rj) and routed AudioDeviceInfo the capabilities are computed for.
    public Object attributes;
    public Object routedDevice;
    public uO capabilities;

    /** Keeps the new capabilities when they differ from the current ones. */
    public void update(uO newCapabilities) {
        if (newCapabilities != null && !newCapabilities.equals(capabilities)) {
            capabilities = newCapabilities;
        }
    }
}
