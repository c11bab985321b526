package app.log;

import android.text.TextUtils;

import timber.log.Timber;

/**
 * Logger alias whose calls lost their messages: the arguments left are handed on to Timber as
 * one text (an empty one when the call has none).
 */
public final class Logger {
    public static void info(Object... args) {
        Timber.i(TextUtils.join(", ", args));
    }

    public static void infoValues(Object... args) {
        Timber.i(TextUtils.join(", ", args));
    }

    public static void error(Object... args) {
        Timber.e(TextUtils.join(", ", args));
    }

    public static void errorValues(Object... args) {
        Timber.e(TextUtils.join(", ", args));
    }
}
