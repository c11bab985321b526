// Stand-in for a Google Mobile Ads SDK internal user-present / screen-off tracker (not served) that
// MultiplexReceiver's default kind updates; called members only.
package screen;

public class ScreenStateTracker {
    public boolean userPresent;
}
