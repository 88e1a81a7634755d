// Stand-in for a library-internal broadcast target (type 10 of DispatchReceiver; R8 left it under this name).
package app.service;

public interface ServiceConnector {
    void refresh();
}
