package com.lorbetec.app.ypylibs.activity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbetec.app.R;

/**
 * Base activity: toasts, permissions, the progress dialog and the back handler that subclasses
 * extend. Subclasses build their views in setUpLayout once the content view is set.
 */
public abstract class YPYFragmentActivity extends AppCompatActivity {

    private MaterialDialog progressDialog;

    /**
     * Called once the content view is set (and bound); subclasses find and prepare their views.
     */
    public void setUpLayout() {

    }

    /**
     * Back handler. True when the press was consumed; false lets the system finish the activity.
     */
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        dismissProgressDialog();
        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.info_loading)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    /**
     * Frees what the activity holds before it closes.
     */
    public void releaseResources() {
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }
}
