// Stand-in for the measurement SDK's logger (play-services-measurement, not served) used by
// MultiplexReceiver kind 2; called members only. Writes to android.util.Log.
package analytics;

import android.util.Log;

public final class AnalyticsLog {
    public final Channel warn = new Channel(Log.WARN);
    public final Channel verbose = new Channel(Log.VERBOSE);

    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void print(String message) {
            Log.println(priority, "AnalyticsLog", message);
        }
    }
}
