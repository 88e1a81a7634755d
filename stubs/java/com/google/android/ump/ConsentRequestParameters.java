// Stand-in for the UMP consent SDK's ConsentRequestParameters (no registry serves that SDK).
package com.google.android.ump;

/**
 * Holds only the under-age-of-consent tag; this stub's Builder lacks the UMP SDK's
 * setConsentDebugSettings.
 */
public class ConsentRequestParameters {
    private final boolean underAgeOfConsent;

    private ConsentRequestParameters(Builder builder) {
        this.underAgeOfConsent = builder.underAgeOfConsent;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public static final class Builder {
        private boolean underAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
