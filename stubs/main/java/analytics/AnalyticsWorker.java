// Stand-in for the measurement SDK's worker thread (play-services-measurement, not served) used by
// MultiplexReceiver kind 2; called members only. Runs each job on a new thread.
package analytics;

public final class AnalyticsWorker {
    public void post(Runnable job) {
        new Thread(job).start();
    }
}
