package F0;

import android.text.TextUtils;

import timber.log.Timber;

/**
 * Static log calls of the Timber alias F0.k_2 that lost their messages (o = d, q = e, r = w): the
 * arguments left are handed on to Timber as one text (an empty one when the call has none).
 */
public final class k_2 {
    public static void o(Object... args) {
        Timber.d(TextUtils.join(", ", args));
    }

    public static void q(Object... args) {
        Timber.e(TextUtils.join(", ", args));
    }

    public static void r(Object... args) {
        Timber.w(TextUtils.join(", ", args));
    }
}
