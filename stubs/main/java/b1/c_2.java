// Stand-in for b1.c_2, Google datatransport's LogEventDropped.Reason (internal), used by
// EventRetryTask's merged library part; called members only.
package b1;

public enum c_2 {
    MAX_RETRIES_REACHED
}
