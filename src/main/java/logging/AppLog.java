package logging;

import android.text.TextUtils;

import timber.log.Timber;

/**
 * Logger alias whose calls lost their messages: the arguments left are handed on to Timber as
 * one text (an empty one when the call has none).
 */
public final class AppLog {
    public static final AppLog logger = new AppLog();

    public void begin(Object... args) {
        Timber.d(TextUtils.join(", ", args));
    }

    public void warn(Object... args) {
        Timber.w(TextUtils.join(", ", args));
    }

    public void fail(Object... args) {
        Timber.e(TextUtils.join(", ", args));
    }
}
