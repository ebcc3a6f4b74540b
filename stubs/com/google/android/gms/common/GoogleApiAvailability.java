// Stand-in for Play Services' GoogleApiAvailability (play-services-base), written from the app's callers. Play
// Services' availability needs Google's own app on a device; this stand-in answers SUCCESS. The error checks and
// texts are play-services-basement's GoogleApiAvailabilityLight; an error dialog shows the error's text.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null).show();
        return true;
    }
}
