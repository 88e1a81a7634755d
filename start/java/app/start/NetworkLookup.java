package app.start;

import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The host's name lookup for a Network: Android's Network.getAllByName calls InetAddress.getAllByNameOnNet,
 * which only Android's libcore has (on the JVM it throws NoSuchMethodError). Robolectric's ShadowNetwork
 * otherwise stays as it is. The start and tests that ping through a Network use it with @Config(shadows = ...).
 */
@Implements(Network.class)
public class NetworkLookup extends ShadowNetwork {
    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
