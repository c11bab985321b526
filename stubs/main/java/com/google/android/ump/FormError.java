// Stand-in for the User Messaging Platform's com.google.android.ump.FormError (not served by any registry).
package com.google.android.ump;

/**
 * Holds no error code or message, unlike UMP's FormError (getErrorCode, getMessage).
 */
public final class FormError {
    FormError() {}
}
