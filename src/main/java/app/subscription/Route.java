package app.subscription;

public final class Route {

    public final H5.c_2 resolve;
    public final N1.c_2 socket;

    public Route(final H5.c_2 resolve, final N1.c_2 socket) {
        this.resolve = resolve;
        this.socket = socket;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            if (other instanceof Route) {
                final Route route = (Route) other;
                // Both fields are compared with equals and hashed directly, so neither may be
                // null.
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
        // The hash is 31 * resolve + socket, built from the same two fields equals compares.
        final int hash = resolve.hashCode() * 31;
        return socket.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "Route(resolve=" + resolve + ", socket=" + socket + ")";
    }
}
