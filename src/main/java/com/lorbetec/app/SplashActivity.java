package com.lorbetec.app;

import android.content.Intent;

import com.lorbetec.app.ypylibs.activity.YPYSplashActivity;

import unnamed.AppConstants;

/**
 * Launcher splash: once Play Services are checked it asks for the storage permissions, then opens
 * the main screen.
 */
public class SplashActivity extends YPYSplashActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    public String[] getRequiredPermissions() {
        return AppConstants.storagePermissions;
    }

    /**
     * Reached after the Play Services check and again after the permissions are granted.
     */
    @Override
    public void onReady() {
        if (!hasPermissions(getRequiredPermissions())) {
            requestRequiredPermissions();
            return;
        }
        startActivity(new Intent(this, MusicMainActivity.class));
        finish();
    }
}
