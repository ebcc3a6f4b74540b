/*
 * Drives `SplashActivity` through both answers to its storage permission request. When permission
 * is granted, the splash starts `MusicMainActivity` and finishes itself. The test then builds the
 * main screen from that exact intent and checks the tabs, the mini player and the back handling.
 * When permission is denied, the test feeds the splash the result it would get from the system and
 * expects a toast and no main screen. `openedMainScreen` checks every started intent, not only the
 * first one.
 */
package com.lorbetec.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the splash opens the main screen with its tabs once the storage permissions are
 * granted, and closes with a toast when they are denied.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void grantedOpensMainScreenWithItsTabs() {
        Device.useMusicFolder(new File("examples/music"));
        Device.grantStoragePermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pops the first intent the splash started; it is null if the splash started nothing.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MusicMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so the main screen receives whatever the splash put
        // into it.
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class, intent).setup().get();
        // Runs the posted main-thread work so the tabs exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        String[] titles = main.getResources().getStringArray(R.array.array_tab_titles);
        // The count is pinned to 8 as well, so a changed array fails here even if the tab count
        // still matches it.
        assertEquals(8, titles.length);
        assertEquals(titles.length, main.mTabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], main.mTabLayout.getTabAt(i).getText().toString());
        }
        // The mini player waits for something to play; back with the drawer open closes the drawer, not the screen.
        assertFalse(main.findViewById(R.id.layout_total_drag_drop).getVisibility() == View.VISIBLE);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is already open when back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void deniedShowsToastAndCloses() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is granted in this test, so the splash has to ask, and it is expected to use
        // request code 1001.
        assertEquals(1001, shadowOf(splash).getLastRequestedPermission().requestCode);

        // One denied result for each requested permission, standing in for the system's reply.
        splash.onRequestPermissionsResult(1001, AppConstants.storagePermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertFalse(openedMainScreen(splash));
    }

    private static boolean openedMainScreen(SplashActivity splash) {
        // Pops every started intent until the queue is empty. Intents without a component are
        // skipped.
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null
                    && MusicMainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
