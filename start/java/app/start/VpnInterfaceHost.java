package app.start;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The system's side of VpnService.Builder under Robolectric: the address and route calls parse numeric addresses
 * with InetAddress.parseNumericAddress, which only Android's libcore has, the app filter asks a package service it
 * can't reach, and establish() has no system VPN to ask.
 * Here the builder takes the settings, and establish() hands out a file that stands for the VPN interface.
 */
@Implements(VpnService.Builder.class)
public class VpnInterfaceHost {
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder;
    }

    // The real one asks the package service, which Robolectric's builder can't reach.
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
