// Stand-in for the User Messaging Platform's com.google.android.ump.ConsentRequestParameters and its Builder.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        /**
         * Has no setters, unlike UMP's Builder (setTagForUnderAgeOfConsent and others).
         */
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
