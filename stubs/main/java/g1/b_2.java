// Stand-in for g1.b_2, Google datatransport's SynchronizationGuard.CriticalSection (its internals are
// not public API), implemented by EventRetryTask's merged library part; called members only.
package g1;

public interface b_2 {
    Object a();
}
