// Stand-in for the Google Mobile Ads SDK's view-signal collector.
package adssignals;

public interface ViewSignalsProvider {
    Object getViewSignals();
}
