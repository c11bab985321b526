package F0;

import android.text.TextUtils;

import timber.log.Timber;

/**
 * Logger alias whose calls lost their messages: the arguments left are handed on to Timber as
 * one text (an empty one when the call has none).
 */
public final class Logger {
    public static void dumpTrace(Object... args) {
        Timber.e(TextUtils.join(", ", args));
    }

    public static void flush(Object... args) {
        Timber.d(TextUtils.join(", ", args));
    }
}
