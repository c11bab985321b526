// Stand-in for the Google Mobile Ads SDK's internal client logger (not served) that FullScreenCallback's
// merged SDK branch calls; called members only. Writes to android.util.Log.
package adlog;

import android.util.Log;

public final class AdLogger {
    private AdLogger() {}

    public static void debug(String message) {
        Log.d("Ads", message);
    }

    public static void warning(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
