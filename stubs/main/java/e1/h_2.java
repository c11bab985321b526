// Stand-in for e1.h_2, Google datatransport's Uploader (its fields are not public API), read by
// EventRetryTask's merged library part; called members only.
package e1;

import com.google.android.datatransport.runtime.time.Clock;

public class h_2 {
    /** The event store (an f1.h_2). */
    public Object c;
    /** The clock. */
    public Clock g;
}
