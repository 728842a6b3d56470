// Stand-in for Google UMP consent SDK (not served by Maven Central): only the members this app calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static Info instance;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    /** One per process. */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (instance == null) instance = new Info();
        return instance;
    }

    /** Succeeds only when the last consent-info update made a form available. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        Info info = (Info) getConsentInformation(context);
        post(() -> {
            if (info.formAvailable) {
                // Showing the form displays nothing: it only posts OBTAINED and a dismissal with a
                // null error, whereas the real form waits for the user's choice.
                onSuccess.onConsentFormLoadSuccess((activity, listener) -> post(() -> {
                    info.status = ConsentInformation.ConsentStatus.OBTAINED;
                    listener.onConsentFormDismissed(null);
                }));
            } else {
                onFailure.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "No available form can be built."));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** In the EEA (debug geography EEA on a test device) consent is REQUIRED until a form is dismissed. */
    private static class Info implements ConsentInformation {
        /**
         * Kept only in memory, so it starts UNKNOWN in every process; the real SDK keeps the
         * consent status across launches.
         */
        int status = ConsentStatus.UNKNOWN;
        boolean formAvailable;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            ConsentDebugSettings debug = params.debugSettings;
            // Only the debug settings decide here and no request is sent; the real update also
            // uses the device's actual location.
            boolean eea = debug != null && debug.isTestDevice()
                    && debug.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            post(() -> {
                formAvailable = eea;
                if (!eea) status = ConsentStatus.NOT_REQUIRED;
                else if (status != ConsentStatus.OBTAINED) status = ConsentStatus.REQUIRED;
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean isConsentFormAvailable() {
            return formAvailable;
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public void reset() {
            status = ConsentStatus.UNKNOWN;
            formAvailable = false;
        }
    }
}
