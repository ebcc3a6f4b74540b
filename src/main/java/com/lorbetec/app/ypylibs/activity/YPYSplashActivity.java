/*
 * Serves as a base splash screen that checks Google Play Services on its first resume and then
 * either hands control to the subclass through onReady or ends the activity. The check sets
 * playServicesChecked before it runs so that later resumes skip it. A user-resolvable error clears
 * that flag, which makes the check run again when the user comes back from the error dialog.
 * Permissions follow a separate path: requestRequiredPermissions asks with request code 1001, and
 * the result leads to onReady or onPermissionDenied. Views are bound through ButterKnife inside
 * setContentView and unbound in onDestroy.
 */
package com.lorbetec.app.ypylibs.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorbetec.app.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import unnamed.BuildVersion;

public abstract class YPYSplashActivity extends YPYFragmentActivity {
    /**
     * Subclasses set this to false to skip the Play Services check entirely; onResume then never
     * reaches onReady on its own.
     */
    public boolean shouldCheckPlayServices = true;
    private Unbinder unbinder;
    private GoogleApiAvailability apiAvailability;
    /**
     * Guards onResume so the check runs once per activity instance unless a resolvable error
     * resets it.
     */
    private boolean playServicesChecked;

    private void checkPlayServices() {
        apiAvailability = GoogleApiAvailability.getInstance();
        try {
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode == ConnectionResult.SUCCESS) {
                proceedToApp();
                return;
            }
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // allow the check to run again once the user returns from the error dialog
                playServicesChecked = false;
                // Request code 1000 identifies the dialog; closing it resumes the activity, and
                // because the flag was cleared above, onResume checks again.
                apiAvailability.showErrorDialogFragment(this, resultCode, 1000);
                return;
            }
            // An error the user cannot resolve shows its text and then finishes the splash through
            // handleBack.
            showToast(apiAvailability.getErrorString(resultCode));
            handleBack();
        } catch (Exception e) {
            // On an exception the activity neither proceeds nor finishes and stays on the splash
            // layout.
            e.printStackTrace();
        }
    }

    private void proceedToApp() {
        onReady();
    }

    public abstract int getLayoutResId();

    public abstract void onReady();

    public void onPermissionDenied() {
        showToast(R.string.info_permission_denied);
        handleBack();
    }

    public void requestRequiredPermissions() {
        try {
            // A request is made only when runtime permissions apply and at least one required
            // permission is missing; otherwise this method does nothing.
            if (BuildVersion.supportsRuntimePermissions() && !hasPermissions(getRequiredPermissions())) {
                ActivityCompat.requestPermissions(this, getRequiredPermissions(), 1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public abstract String[] getRequiredPermissions();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overridden setContentView binds ButterKnife right after inflation, so setUpLayout
        // already sees bound views.
        setContentView(getLayoutResId());
        setUpLayout();
    }

    @Override
    protected void onDestroy() {
        // The unbinder stays null if setContentView never ran, so this check avoids unbinding
        // nothing.
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key is ignored on the splash screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for code 1001 are handled, which matches the code used in
        // requestRequiredPermissions; other codes go to the superclass only.
        if (requestCode == 1001) {
            try {
                if (isAllPermissionsGranted(grantResults)) {
                    proceedToApp();
                } else {
                    onPermissionDenied();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while reading the results counts as a denial, which shows the message
                // and finishes.
                onPermissionDenied();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playServicesChecked || !shouldCheckPlayServices) return;
        playServicesChecked = true;
        checkPlayServices();

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public boolean handleBack() {
        // Resources are released before finish, and returning true marks the back action as
        // consumed.
        releaseResources();
        finish();
        return true;
    }
}
