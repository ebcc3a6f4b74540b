/*
 * Robolectric tests that open the main screen on examples/music and pick drawer items through the
 * NavigationView menu. They then check what each pick produced: a started intent, a pager page or
 * a dialog. select is the shared path: it performs the menu action, idles, and pops the next
 * started activity from the shadow. Before the screen opens, tests set the device state each check
 * needs: a resolvable browser, a non-EEA geography. Every test ends with Device.settle so work
 * begun here cannot run during the next test.
 */
package com.lorbetec.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer: its items as a user picks them (links, share, smart playlist, sleep timer,
 * equalizer, ads consent, the version line), and the job service declaration.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * The link the Facebook item opens. It is also the data of the VIEW intent registered with the
     * package manager, so the two must match.
     */
    private static final String FACEBOOK = "https://facebook.com/examplevendor";

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void drawerItemsDoWhatTheirLabelsSay() {
        // Registering a ResolveInfo for exactly this VIEW intent lets the app find a browser.
        // linkWithoutBrowserShowsToast skips this step and gets the toast instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK)), browser);
        MusicMainActivity main = Lists.openMainScreen(new File("examples/music"));
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView version = nav.getHeaderView(0).findViewById(R.id.tv_version);
        assertEquals("Version 1.0", version.getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.action_setting_ads).isVisible());

        Intent link = select(main, R.id.action_facebook);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(FACEBOOK, link.getDataString());

        // Share starts a chooser, so the SEND intent being checked sits inside it as EXTRA_INTENT.
        Intent share = select(main, R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lorbetec.app",
                share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(MusicEqualizerActivity.class.getName(),
                select(main, R.id.action_equalizer).getComponent().getClassName());

        select(main, R.id.action_smart_playlist);
        // The smart playlist item starts no activity; it moves the main pager to page index 6.
        assertEquals(6, main.mViewpager.getCurrentItem());

        select(main, R.id.action_sleep_timer);
        assertEquals(main.getString(R.string.title_sleep_timer),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // The item is visible here by default, and picking it shows the consent form as a platform
        // AlertDialog.
        select(main, R.id.action_setting_ads);
        Dialog consentForm = ShadowDialog.getLatestDialog();
        assertTrue(consentForm instanceof AlertDialog && consentForm.isShowing());
    }

    @Test
    public void linkWithoutBrowserShowsToast() {
        MusicMainActivity main = Lists.openMainScreen(new File("examples/music"));
        // Without a resolvable browser no activity starts, so select returns null.
        assertNull(select(main, R.id.action_facebook));
        assertEquals(main.getString(R.string.info_no_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentItemHiddenOutsideTheEea() {
        // The geography is set before the screen opens, so the screen's check already sees a user
        // outside the EEA when it builds the drawer.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        MusicMainActivity main = Lists.openMainScreen(new File("examples/music"));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.action_setting_ads).isVisible());
    }

    @Test
    public void jobServiceIsDeclared() {
        // Resolves the job dispatcher's execute action against the manifest, restricted to the
        // app's package.
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage("com.lorbetec.app");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(execute, 0);
        assertEquals(new ComponentName("com.lorbetec.app", "com.lorbetec.app.firebasemsg.MusicJobService"),
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
    }

    /** Picks the drawer item as a tap does and returns the activity it started, if any. */
    private static Intent select(MusicMainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        // Lets the work posted by the item run before the started activity is read.
        Lists.idle(100);
        // getNextStartedActivity removes the intent it returns, so each select reads only what its
        // own item started, or null.
        return shadowOf(main).getNextStartedActivity();
    }
}
