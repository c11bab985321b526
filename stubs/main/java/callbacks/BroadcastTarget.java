// Stand-in for a Google Mobile Ads SDK internal broadcast target (not served) that MultiplexReceiver
// kind 8 calls; called members only.
package callbacks;

public interface BroadcastTarget {
    void onBroadcast();
}
