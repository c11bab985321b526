// Stand-in for the measurement SDK's feature flags and their config (play-services-measurement, not
// served) read by MultiplexReceiver kind 2; called members only. Every flag is off.
package analytics;

public final class AnalyticsFlags {
    public static final Object TRIGGERS = new Object();
    public static final Object SGTM_BATCHES = new Object();

    public boolean isEnabled(String appId, Object flag) {
        return false;
    }
}
