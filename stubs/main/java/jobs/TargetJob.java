// Stand-in for the measurement SDK's merged job runnable (play-services-measurement, not served) that
// MultiplexReceiver kind 2 posts to the analytics worker; called members only. Running it does nothing.
package jobs;

public final class TargetJob implements Runnable {
    public Object target;

    /**
     * The kind is dropped, so every kind runs the same empty body.
     */
    public TargetJob(int kind) {
    }

    @Override
    public void run() {
    }
}
