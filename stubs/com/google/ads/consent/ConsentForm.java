// Stand-in for the Google ads consent SDK's ConsentForm (an ad service: plain stand-in): instead of the SDK's web
// form, a dialog offering personalized or non-personalized ads; the choice is stored in ConsentInformation and
// handed to the listener.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
    }

    /**
     * Reports loaded at once, while the SDK loads its web form in the background and can report an
     * error instead.
     */
    public void load() {
        if (listener != null) {
            listener.onConsentFormLoaded();
        }
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("Can we use your data to show you relevant ads?"
                        + (privacyUrl != null ? "\n" + privacyUrl : ""))
                .setPositiveButton("Yes", (d, which) -> close(ConsentStatus.PERSONALIZED))
                .setNegativeButton("No, show ads that are less relevant", (d, which) -> close(ConsentStatus.NON_PERSONALIZED))
                .setCancelable(false)
                .show();
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        if (listener != null) {
            listener.onConsentFormClosed(status, false);
        }
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored: the dialog always offers both choices, while the SDK form shows only the
         * options requested.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
