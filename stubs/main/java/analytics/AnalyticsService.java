// Stand-in for the measurement SDK's service object (play-services-measurement, not served) that
// MultiplexReceiver kind 2 serves; called members only.
package analytics;

public final class AnalyticsService {
    public final AnalyticsLog log;
    public final AnalyticsFlags config;
    public final AnalyticsWorker worker;

    public AnalyticsService(AnalyticsLog log, AnalyticsFlags config, AnalyticsWorker worker) {
        this.log = log;
        this.config = config;
        this.worker = worker;
    }

    /** Throws IllegalStateException when the component is missing. */
    public static void ensureInitialized(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
