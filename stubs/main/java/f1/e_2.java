// Stand-in for f1.e_2, Google datatransport's record-next-call-time step (internal), built by
// EventRetryTask's merged library part; called members only.
package f1;

public final class e_2 {
    public final long time;
    public final Y0.j transportContext;

    public e_2(long time, Y0.j transportContext) {
        this.time = time;
        this.transportContext = transportContext;
    }
}
