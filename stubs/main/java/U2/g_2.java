// Stand-in for U2.g_2, Firebase common's DelegatingScheduledFuture resolver (firebase-common, not
// served), implemented by EventRetryTask's merged library modes; called members only.
package U2;

import java.util.concurrent.ScheduledFuture;

public interface g_2 {
    ScheduledFuture b(z3.c_2 completer);
}
