/*
 * Asks the user for ad consent. showConsentForm builds a form for the activity that offers both
 * personalized and non-personalized ads, then starts loading it. The form's own listener shows it
 * once loaded, and only while the activity is still running. The one shared instance keeps the
 * current form in a single field, and the close and error callbacks clear that field.
 */
package unnamed;

import android.app.Activity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.net.URL;

/**
 * Ad consent (a plain stand-in over the consent SDK): loads the consent form with the privacy
 * policy and shows it once loaded; the SDK stores the choice.
 */
public class AdsConsentManager {
    private static AdsConsentManager instance;
    private ConsentForm consentForm;

    /**
     * The instance is created on the first call. The method is synchronized so that two threads
     * calling at once get the same object.
     */
    public static synchronized AdsConsentManager getInstance() {
        if (instance == null) {
            instance = new AdsConsentManager();
        }
        return instance;
    }

    public void showConsentForm(Activity activity, ConsentFormListener listener) {
        try {
            URL privacyUrl = new URL("http://vendor.example/privacy.html");
            // The form is kept in the field because onConsentFormLoaded runs later and must reach
            // this same form to show it.
            consentForm = new ConsentForm.Builder(activity, privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // A form that finishes loading after the user has left the activity is
                            // never shown, because a dialog cannot appear over a finishing
                            // activity.
                            if (consentForm != null && !activity.isFinishing()) {
                                consentForm.show();
                            }
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Clearing the field releases the form, and the next showConsentForm
                            // call builds a new one.
                            consentForm = null;
                        }

                        @Override
                        public void onConsentFormError(String reason) {
                            consentForm = null;
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            // Loading is asynchronous, so the form appears only through onConsentFormLoaded.
            consentForm.load();
        } catch (Exception e) {
            // If building or loading throws, the trace is printed and no form is shown.
            e.printStackTrace();
        }
    }
}
