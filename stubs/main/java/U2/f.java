// Stand-in for U2.f, Firebase common's DelegatingScheduledExecutorService (firebase-common, not
// served), used by EventRetryTask's merged library modes; called members only.
package U2;

import java.util.concurrent.ScheduledExecutorService;

public class f {
    /** The scheduler that runs the delayed tasks. */
    public ScheduledExecutorService q;
}
