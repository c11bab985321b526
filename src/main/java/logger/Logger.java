package logger;

import android.text.TextUtils;

import timber.log.Timber;

/**
 * Logger alias whose calls lost their messages: the arguments left are handed on to Timber as
 * one text (an empty one when the call has none).
 */
public final class Logger {
    public static void debug(Object... args) {
        Timber.d(TextUtils.join(", ", args));
    }

    public static void error(Object... args) {
        Timber.e(TextUtils.join(", ", args));
    }

    public static void critical(Object... args) {
        Timber.e(TextUtils.join(", ", args));
    }
}
