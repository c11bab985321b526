// Stand-in for f1.e_2, Google datatransport's record-next-call-time step (a lambda inside
// SQLiteEventStore, not public API), built by EventRetryTask's merged library part; called members only.
package f1;

import com.google.android.datatransport.runtime.TransportContext;

public final class e_2 {
    /**
     * Both arguments are dropped, so building this records no next call time, unlike the
     * datatransport step.
     */
    public e_2(long time, TransportContext transportContext) {
    }
}
