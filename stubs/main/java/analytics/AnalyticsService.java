// Stand-in for the measurement SDK's service object (play-services-measurement, not served) that
// MultiplexReceiver kind 2 serves; called members only.
package analytics;

public final class AnalyticsService {
    public AnalyticsLog log;
    public AnalyticsFlags config;
    public AnalyticsWorker worker;

    /** Throws IllegalStateException when the component is missing. */
    public static void ensureInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
