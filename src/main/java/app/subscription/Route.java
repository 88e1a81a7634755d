/*
 * Pairs a name-resolution function with a socket factory, so that lookups and connections for a
 * host go through the same network. Equality and the hash are value-based over the two function
 * objects. Two routes are equal only when both of their functions are equal.
 */
package app.subscription;

import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** How one network reaches a host: its own name lookup and its own socket factory. */
public final class Route {

    public final Function1<String, List<InetAddress>> resolve;
    public final Function0<Socket> socket;

    public Route(final Function1<String, List<InetAddress>> resolve, final Function0<Socket> socket) {
        this.resolve = resolve;
        this.socket = socket;
    }

    /** A new, unconnected socket bound to this route's network. */
    public final Socket openSocket() {
        // Invokes the factory on every call, so each caller gets a new socket and none is cached.
        return socket.invoke();
    }

    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            if (other instanceof Route) {
                final Route route = (Route) other;
                if (resolve.equals(route.resolve) && socket.equals(route.socket)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed as 31 × hash(resolve) + hash(socket), using the same two fields as equals so
        // the two stay consistent.
        final int hash = resolve.hashCode() * 31;
        return socket.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "Route(resolve=" + resolve + ", socket=" + socket + ")";
    }
}
