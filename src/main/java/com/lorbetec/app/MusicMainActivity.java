/*
 * Runs the app's main screen: a pager of music tabs built from the AppConstants tables, a
 * navigation drawer, a mini player sheet driven by MiniPlayerController, and a stack of detail
 * fragments opened for playlists, albums, artists, folders and ringtones. Track and group menus
 * are bottom sheets whose negative item ids route to queue, playlist, ringtone, info, share, edit
 * and delete actions. Renaming, deleting, reading bit rate and cutting a ringtone run on the
 * AppExecutors disk thread and report back on the UI thread, usually with a toast. A back press
 * passes through the player sheet, the drawer, the superclass and the detail stack in a fixed
 * order. The visibility of the search and filter menu items follows the current tab or detail, and
 * each tab's sort choice lives in a FilterDialogModel whose keys point into PreferenceHelper.
 */
package com.lorbetec.app;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.lorbetec.app.fragment.FragmentAllSong;
import com.lorbetec.app.fragment.FragmentDetailTrack;
import com.lorbetec.app.fragment.FragmentDragDrop;
import com.lorbetec.app.fragment.FragmentGroup;
import com.lorbetec.app.fragment.FragmentMyFavorite;
import com.lorbetec.app.fragment.FragmentPlaylists;
import com.lorbetec.app.fragment.MusicListFragment;
import com.lorbetec.app.model.FilterDialogModel;
import com.lorbetec.app.model.FilterTrackModel;
import com.lorbetec.app.model.GroupModel;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.fragment.YPYFragment;
import com.lorbetec.app.ypylibs.fragment.YPYFragmentConfigModel;
import com.lorbetec.app.ypylibs.fragment.YPYFragmentPagerAdapter;
import com.lorbetec.app.ypylibs.model.AbstractModel;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.consent.ConsentInformation;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import unnamed.AdsConsentManager;
import unnamed.AppConstants;
import unnamed.AppDatabaseProvider;
import unnamed.AppExecutors;
import unnamed.ApplicationUtils;
import unnamed.LinkUtils;
import unnamed.MediaLibrary;
import unnamed.MiniPlayerController;
import unnamed.OptionsSheetBuilder;
import unnamed.OptionsSheetDialog;
import unnamed.PlaybackManager;
import unnamed.PlaylistManager;
import unnamed.PlaylistModel;
import unnamed.PreferenceHelper;

/**
 * Implements the navigation listener itself, so drawer taps arrive in onNavigationItemSelected
 * once setupDrawer registers this activity on the navigation view.
 */
public class MusicMainActivity extends MusicTabBarActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Bound by ButterKnife and then assigned again by findViewById in setupDrawer; closeDrawer,
	 * updateDrawerLock and the toolbar listener all use whichever instance is held here.
	 */
	@BindView(R.id.drawer_layout)
	DrawerLayout mDrawerLayout;

	@BindView(R.id.nav_view)
	NavigationView mNavigationView;

	/**
	 * Menu icon that updateDrawerLock shows when no detail is open; in a detail it switches to the
	 * superclass field backIcon instead.
	 */
	private Drawable                   homeIcon;
	private ActionBarDrawerToggle      drawerToggle;
	/**
	 * One sort model per pager page, added in createPagerAdapter in the same order as fragments,
	 * so a ViewPager position indexes both lists. onDestroy clears it and sets it to null, which
	 * is why readers check for null first.
	 */
	private ArrayList<FilterDialogModel>     filterModels = new ArrayList<>();
	/**
	 * Sort model used in place of the tab's model whenever the top fragment tag starts with
	 * FRAGMENT_DETAIL_TRACK_, as chosen in showFilterDialog.
	 */
	private FilterDialogModel          detailFilterModel;
	/**
	 * Player fragment found by id in setupDragDrop; many methods refresh it after queue, favorite
	 * or name changes, and each checks it for null.
	 */
	private FragmentDragDrop           dragDropFragment;
	/**
	 * Typed references to the pages whose order value is 8, 1 and 7, set in createPagerAdapter;
	 * they stay null when no page has that order value, and every use checks for null.
	 */
	private FragmentMyFavorite         favoriteFragment;
	private FragmentAllSong            allSongFragment;
	private FragmentPlaylists          playlistsFragment;
	/**
	 * Kept so that a cancel can dismiss it and clear the field through dismissOptionsDialog.
	 */
	private OptionsSheetDialog         optionsDialog;
	/**
	 * Kept so that refreshCurrentFragment and onDestroy can dismiss the open sort dialog and clear
	 * the field.
	 */
	private MaterialDialog             sortDialog;

	/**
	 * Created in setUpScreen and released in onDestroy; every use here checks it for null first.
	 */
	public PlaylistManager playlistManager;
	///------Drag Drop Controls-------
	public MiniPlayerController dragDropController;

	/**
	 * Navigate to previous page
	 */
	private boolean handleBackNavigation() {
		// Acts only when popTopFragment removed something. If detail fragments remain, the filter
		// item is shown unless the new top is the artist album list, and search is shown again;
		// with no details left the screen goes back to the pager.
		if (popTopFragment()) {
			//If one fragment added on DetailFragment frame
			if (detailFragments != null && detailFragments.size() > 0) {
				// The tag compared here is the one showArtistAlbums uses, so returning to that
				// list keeps the filter hidden, as it was when that list opened.
				String lastTag = getCurrentFragmentTag();
				if (TextUtils.isEmpty(lastTag)
						|| !lastTag.equalsIgnoreCase("TAG_FRAGMENT_DETAIL_ARTIST_ALBUM")) {
					setMenuItemVisible(R.id.action_filter, true);
				} else {
					setMenuItemVisible(R.id.action_filter, false);
				}
				setMenuItemVisible(R.id.action_search, true);

				return true;
			} else {
				// Back on the pager, the filter item follows the current tab's model, just as
				// onTabChanged sets it; a position of -1 skips this step.
				if (filterModels != null && filterModels.size() > 0) {
					int curPos = mViewpager != null ? mViewpager.getCurrentItem() : -1;
					if (curPos >= 0) {
						setMenuItemVisible(R.id.action_filter, filterModels.get(curPos).isHasFilter());
					}
				}

				// Leaving content mode also unlocks the drawer and restores the menu icon through
				// the setContentMode override below, then the app bar is expanded.
				setContentMode(false);
				setAppBarExpanded(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when it closed an open drawer, so handleBack can count that as one
	 * consumed step; any exception is logged and yields false.
	 */
	public boolean closeDrawer() {
		try {
			if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawer(Gravity.START);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_main;
	}

	@Override
	public int getTabMode() {
		return TabLayout.MODE_SCROLLABLE;
	}

	@Override
	protected int getOptionsMenuId() {
		return R.menu.menu_main;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void setUpScreen() {
		// Marks the app as running in preferences; onDestroyData writes false under the same key.
		PreferenceHelper.putBoolean(this, "is_online", true);
		title = getString(R.string.title_home_screen);

		searchEnabled = true;
		homeIcon = getResources().getDrawable(R.drawable.ic_menu_white_24dp);
		setupActionBar();
		setupDrawer();
		setupBackground(true);

		// The detail sort model is built with 11, the same value showDetailTrackFragment passes to
		// createPaged, and uses its own preference keys so a detail's sort order is stored apart
		// from the tabs.
		detailFilterModel = new FilterDialogModel(11, R.layout.dialog_filter_detail_song);
		detailFilterModel.setKeyFilterType("d_track_filter_type");
		detailFilterModel.setKeyAscending("d_track_ascending_type");
		detailFilterModel.setViewIds(AppConstants.detailSongFilterCheckboxIds);
		detailFilterModel.setFilterTypes(AppConstants.detailSongFilterTypes);

		// Created before super.setUpScreen runs, so anything that call reaches already finds the
		// playlist manager set.
		playlistManager = new PlaylistManager(this);
		super.setUpScreen();

		// Runs last; it reads mViewpager, mLayoutContainer and playbackStateHelper, and skips the
		// state listener when playbackStateHelper is null.
		setupDragDrop();
	}


	@Override
	public void onDestroyData() {
		super.onDestroyData();

		PreferenceHelper.putBoolean(this, "is_online", false);

		if (!PlaybackManager.getInstance().hasItems()) {
			AppDatabaseProvider appDb = AppDatabaseProvider.getInstance(getApplicationContext());
			appDb.closeDatabase();
		}
	}

	@Override
	public void onUpdateUi() {
		super.onUpdateUi();

		if (dragDropController != null) {
			dragDropController.setupTextLayout();
		}
	}

	private void setupDragDrop() {
		// heightReserve is the size_img_big dimension in pixels, handed to the controller together
		// with the player fragment found in the layout.
		int heightReserve = getResources().getDimensionPixelOffset(R.dimen.size_img_big);
		dragDropFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
		dragDropController = new MiniPlayerController(this, dragDropFragment, heightReserve);
		dragDropController.setSheetListener((expanded, dragOffset) -> {
			// While the sheet is expanded, the pager and the content container both get bottom
			// padding equal to dragOffset; once it collapses, the padding goes back to zero.
			mViewpager.setPadding(0, 0, 0, expanded ? dragOffset : 0);
			mLayoutContainer.setPadding(0, 0, 0, !expanded ? 0 : dragOffset);
		});
		// The receiver registered here is released in onDestroy through releasePlaybackReceiver.
		dragDropController.registerPlaybackReceiver();
		dragDropController.setKeepExpanded(false);
		if (playbackStateHelper != null) {
			// Each playback position or state change refreshes the player fragment's home view, if
			// that fragment exists.
			playbackStateHelper.addStateListener((positionState, playingState) -> {
				if (dragDropFragment != null) {
					dragDropFragment.refreshHome();
				}
			});
		}
	}

	private void setupActionBar() {
		setupToolbar();
		setToolbarBackground(0);
		setTitleText(title);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);

			// Starts with the drawer unlocked and the menu icon; this runs only when an action bar
			// exists.
			updateDrawerLock(false);
		}
	}

	private void setupDrawer() {
		// The toggle, the drawer listener and updateDrawerLock all work on this instance, so it is
		// found from the view tree before the toggle is built.
		mDrawerLayout = this.findViewById(R.id.drawer_layout);
		Toolbar toolbar = this.findViewById(R.id.my_toolbar);

		drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		mDrawerLayout.addDrawerListener(drawerToggle);
		// syncState is called here and again in onPostCreate, so the toggle matches the drawer
		// both at setup and after state restore.
		drawerToggle.syncState();
		// A toolbar navigation click first closes an open search. With no detail fragment it opens
		// a closed drawer. Everything else, including an already open drawer, goes through handleBack()
		// like back.
		drawerToggle.setToolbarNavigationClickListener(v -> {
			//Do when Search is running
			if (searchView != null && !searchView.isIconified()) {
				closeSearchView();
				return;
			}
			//Do when fragment on detail is on top
			if (detailFragments != null && detailFragments.size() == 0) {
				//Check and show slide menu
				if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.START)) {
					mDrawerLayout.openDrawer(Gravity.START);
					return;
				}
			}

			handleBack();
		});

		mNavigationView = this.findViewById(R.id.nav_view);
		// The ads consent item is shown only when the consent library reports the request location
		// as in the EEA or unknown.
		boolean isInEeaOrUnknown = ConsentInformation.getInstance(this)
				.isRequestLocationInEeaOrUnknown();
		final Menu nv = mNavigationView.getMenu();
		nv.findItem(R.id.action_setting_ads).setVisible(isInEeaOrUnknown);
		View v = mNavigationView.getHeaderView(0);
		TextView tvVersion = v.findViewById(R.id.tv_version);
		// The header's first view shows the version name, formatted with the format_version
		// string.
		tvVersion.setText(String.format(getString(R.string.format_version), ApplicationUtils.getVersionName(this)));

		mNavigationView.setNavigationItemSelectedListener(this);
		// Turns off the toggle's own drawer indicator; the icon then comes from updateDrawerLock,
		// and taps on it go to the toolbar navigation listener set above.
		drawerToggle.setDrawerIndicatorEnabled(false);
	}

	/**
	 * In a detail the drawer is locked closed and the up indicator becomes the back icon;
	 * otherwise the drawer is unlocked and shows the menu icon. Nothing changes when there is no
	 * action bar.
	 */
	public void updateDrawerLock(boolean isDetailFragment) {
		if (getSupportActionBar() != null) {
			if (isDetailFragment) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				getSupportActionBar().setHomeAsUpIndicator(backIcon);
			} else {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				getSupportActionBar().setHomeAsUpIndicator(homeIcon);
			}
		}
	}

	@Override
	protected YPYFragmentPagerAdapter createPagerAdapter() {
		// Builds one tab, one fragment and one FilterDialogModel for each title in
		// array_tab_titles. AppConstants.pageClassNames and pageOrder are read at the same index
		// i, so they must hold at least as many entries as there are titles.
		String[] tabTitles = getResources().getStringArray(R.array.array_tab_titles);
		int tabNum = tabTitles.length;
		int filterTypeNums = AppConstants.filterIndexSets.length;
		YPYFragment frag;
		for (int i = 0; i < tabNum; i++) {
			mTabLayout.addTab(mTabLayout.newTab().setText(tabTitles[i]));
			//Create pages for tabs
			Bundle args = new Bundle();
			// The fragment is made by class name through the fragment manager's factory; args is
			// attached first and filled with the config model below.
			frag = (YPYFragment) getSupportFragmentManager().getFragmentFactory().
					instantiate(getClassLoader(), AppConstants.pageClassNames[i]);
			frag.setArguments(args);

			// Order value 8 gets a basic config. Every other page gets a tabbed config that
			// updates when online, with show-when-no-data and refresh turned on only for order
			// value 7.
			if (AppConstants.pageOrder[i] == 8) {
				YPYFragmentConfigModel configModel = YPYFragmentConfigModel.Builder
						.createBasic(AppConstants.pageOrder[i]).build();
				args.putParcelable("configure_model", configModel);
			} else {
				YPYFragmentConfigModel.Builder configModelBuilder = YPYFragmentConfigModel.Builder
						.createTabbed(AppConstants.pageOrder[i]);
				configModelBuilder.setShowWhenNoData(AppConstants.pageOrder[i] == 7);
				configModelBuilder.setAlwaysUpdateWhenOnline(true);
				configModelBuilder.setAllowRefresh(AppConstants.pageOrder[i] == 7);
				args.putParcelable("configure_model", configModelBuilder.build());
			}
			// Only the first filterIndexSets.length pages get full sort models. Example: with
			// three filter sets and five titles, pages 0 to 2 get layouts, keys and types, and
			// pages 3 and 4 get models built with layout 0.
			if (i < filterTypeNums) {
				FilterDialogModel filterModel = new FilterDialogModel(AppConstants.pageOrder[i], AppConstants.filterLayouts[i]);
				filterModel.setKeyFilterType(AppConstants.filterTypeKeys[i]);
				filterModel.setKeyAscending(AppConstants.ascendingTypeKeys[i]);
				filterModel.setViewIds(AppConstants.filterCheckboxSets[i]);
				filterModel.setFilterTypes(AppConstants.filterIndexSets[i]);
				filterModels.add(filterModel);
			} else {
				FilterDialogModel filterModel = new FilterDialogModel(AppConstants.pageOrder[i], 0);
				filterModels.add(filterModel);
			}

			// The casts expect pageClassNames to name FragmentMyFavorite, FragmentAllSong and
			// FragmentPlaylists at the pages whose order values are 8, 1 and 7.
			if (AppConstants.pageOrder[i] == 8) {
				favoriteFragment = (FragmentMyFavorite) frag;
			} else if (AppConstants.pageOrder[i] == 1) {
				allSongFragment = (FragmentAllSong) frag;
			} else if (AppConstants.pageOrder[i] == 7) {
				playlistsFragment = (FragmentPlaylists) frag;
			}
			// Added in the same loop as filterModels, so both lists keep the same order as the
			// tabs.
			fragments.add(frag);
		}

		return new YPYFragmentPagerAdapter(getSupportFragmentManager(),
				fragments,
				mViewpager);
	}

	@Override
	protected void onTabChanged(final int position, int fragmentType) {
		super.onTabChanged(position, fragmentType);

		// Search is hidden when fragmentType is 8; filter visibility follows the model at this tab
		// position.
		setMenuItemVisible(R.id.action_search, fragmentType != 8);

		if (filterModels != null && filterModels.size() > 0) {
			setMenuItemVisible(R.id.action_filter, filterModels.get(position).isHasFilter());
		}
	}

	/**
	 * Back handling. While the sheet is expanded and the player fragment handles the back step, the
	 * press is consumed and nothing else runs. Otherwise the first step that applies wins:
	 * collapse the sheet, close the drawer, the superclass, then popping a detail fragment.
	 * Returns false only when none of them acted.
	 */
	@Override
	public boolean handleBack() {
		if (dragDropController.isSheetExpanded()) {
			if (dragDropFragment != null && dragDropFragment.handleBack()) {
				return true;
			}
		}

		if (dragDropController.collapseSheet()
				|| closeDrawer()
				|| super.handleBack()) {
			return true;
		}

		return handleBackNavigation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration to the toggle so that its indicator follows the change.
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button works like the toolbar navigation listener, except that search is not
		// closed first: on the pager a closed drawer opens, and anything else goes through
		// handleBack.
		if (item.getItemId() == android.R.id.home) {
			//Do when fragment on detail is on top
			if (detailFragments != null && detailFragments.size() == 0) {
				//Check and show slide menu
				if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(Gravity.START)) {
					mDrawerLayout.openDrawer(Gravity.START);
					return true;
				}
			}

			return handleBack();
		} else if (item.getItemId() == R.id.action_filter) {
			// Opens the sort dialog for the current tab or detail; showFilterDialog shows nothing
			// when that model has no filter.
			showFilterDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Releases the playlist manager, the sort dialog and the playback receiver registered in
		// setupDragDrop, then empties the filter models, all before the superclass is destroyed.
		if (playlistManager != null) {
			playlistManager.release();
		}
		dismissSortDialog();
		if (dragDropController != null) {
			dragDropController.releasePlaybackReceiver();
		}
		if (filterModels != null) {
			filterModels.clear();
			filterModels = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// The drawer is closed first for every item. The switch then opens a link, a dialog or a
		// screen; an unlisted id does nothing, and the method still returns true.
		closeDrawer();
		switch (item.getItemId()) {
			case R.id.action_setting_ads:
				// Shows the ads consent form, the item that setupDrawer makes visible only in the
				// EEA or unknown case.
				AdsConsentManager.getInstance().showConsentForm(this, null);
				break;
			case R.id.action_facebook:
				LinkUtils.openUrl(this, "https://facebook.com/examplevendor");
				break;
			case R.id.action_twitter:
				LinkUtils.openUrl(this, "https://twitter.com/examplevendor");
				break;
			case R.id.action_share:
				shareApp();
				break;
			case R.id.action_rate_me:
				// The store page address is built from this app's own package name.
				LinkUtils.openUrl(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
				break;
			case R.id.action_update_history:
				LinkUtils.openUrl(this, "http://vendor.example/updates-history.html");
				break;
			case R.id.action_about_us:
				LinkUtils.openUrl(this, "http://vendor.example/about-us.html");
				break;
			case R.id.action_contact_us:
				LinkUtils.openUrl(this, "http://vendor.example/contact.html");
				break;
			case R.id.action_privacy_policy:
				LinkUtils.openUrl(this, "http://vendor.example/privacy.html");
				break;
			case R.id.action_term_of_conditional:
				LinkUtils.openUrl(this, "http://vendor.example/terms-of-service.html");
				break;
			case R.id.action_sleep_timer:
				showSleepTimerDialog();
				break;
			case R.id.action_equalizer:
				openEqualizer();
				break;
			case R.id.action_smart_playlist:
				// Moves the pager to the first page whose order value is 7, through
				// selectTabByType.
				selectTabByType(7);
				break;
			case R.id.action_my_ringtone:
				openMyRingtones();
				break;
		}

		return true;
	}

	public void openEqualizer() {
		Intent intent = new Intent(this, MusicEqualizerActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows the ringtone list as a detail under the fixed tag TAG_FRAGMENT_MY_RINGTONE;
	 * showTrackMenu, deleteTrack and startRingtoneCut look the fragment up by that tag.
	 */
	private void openMyRingtones() {
		setTitleRes(R.string.title_my_ringtones);
		setContentMode(true);
		// Share, search and filter are hidden while the ringtone list is on top.
		setMenuItemVisible(R.id.action_share, false);
		setMenuItemVisible(R.id.action_search, false);
		setMenuItemVisible(R.id.action_filter, false);

		FilterTrackModel model = new FilterTrackModel();
		model.setTitle(getString(R.string.title_my_ringtones));
		model.setResImg(R.drawable.ic_rect_ringtone);
		YPYFragmentConfigModel.Builder builder =
				YPYFragmentConfigModel.Builder.createSimple(12);
		builder.setShowWhenNoData(false);
		builder.setAllowRefresh(false);
		builder.setTitle(getString(R.string.title_my_ringtones));
		Bundle bundle = new Bundle();
		bundle.putParcelable("ob_model", model);
		showConfiguredFragment("TAG_FRAGMENT_MY_RINGTONE",
				FragmentDetailTrack.class.getName(), bundle, builder);
	}

	/**
	 * Show detail tracks fragment
	 */
	private void showDetailTrackFragment(FilterTrackModel model, String title) {
		//Close search before showing the detail fragment
		closeSearchView();
		// The filter shows only for playlist id 0, and search only for ids of 0 or more. Example:
		// openPlaylist with id 5 hides the filter and shows search, while openFixedFragment with
		// id -1 hides both.
		setMenuItemVisible(R.id.action_filter, model.getPlaylistId() == 0);
		setMenuItemVisible(R.id.action_search, model.getPlaylistId() >= 0);
		//Show detail fragment
		YPYFragmentConfigModel.Builder contentModelBuilder =
				YPYFragmentConfigModel.Builder.createPaged(11);
		contentModelBuilder.setShowWhenNoData(false);
		contentModelBuilder.setAllowRefresh(false);
		contentModelBuilder.setTitle(title);
		Bundle bundle = new Bundle();
		bundle.putParcelable("ob_model", model);

		// The tag carries the model's hashCode, so models with different hash codes open separate
		// detail fragments; a hash code of 0 gives the bare prefix. The FRAGMENT_DETAIL_TRACK_
		// prefix is what showFilterDialog and refreshCurrentFragment test for.
		int hashCode = model.hashCode();
		String tag = hashCode != 0 ?
				"FRAGMENT_DETAIL_TRACK_" + hashCode :
				"FRAGMENT_DETAIL_TRACK_";
		showConfiguredFragment(tag,
				FragmentDetailTrack.class.getName(), bundle, contentModelBuilder);
	}

	/**
	 * Sets the title, enters content mode, and opens the playlist's tracks in a detail keyed by
	 * the playlist id and its default playlist image.
	 */
	public void openPlaylist(PlaylistModel playlistModel) {
		setTitleText(playlistModel.getName());
		setContentMode(true);

		FilterTrackModel model = new FilterTrackModel();
		model.setTitle(playlistModel.getName());
		model.setResImg(R.drawable.ic_playlist_rect_default);
		// A playlist id above 0 is what makes showTrackMenu offer remove-from-playlist instead of
		// add inside this detail.
		model.setPlaylistId(playlistModel.getId());

		showDetailTrackFragment(model, playlistModel.getName());
	}

	/**
	 * Builds a GroupModel through taskRunner, with a progress dialog shown meanwhile. Type -6
	 * builds it from the track's album id and name, and any other type from the artist fields. A
	 * name equal to MediaStore.UNKNOWN_STRING is replaced with a localized unknown title, and the
	 * album id is kept as the first album id in both cases.
	 */
	public void openAlbumOrArtist(TrackModel trackModel, int type) {
		//Resolve the group in background
		showProgressDialog();
		Observable<GroupModel> obs = taskRunner
				.fromCallable(() -> {
					GroupModel groupModel;
					if (type == -6) {
						groupModel = new GroupModel(trackModel.getAlbumId(), trackModel.getAlbum());
						if (trackModel.getAlbum() != null &&
								trackModel.getAlbum().equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
							groupModel.setName(getString(R.string.title_unknown_album));
						}
					} else {
						groupModel = new GroupModel(trackModel.getArtistId(), trackModel.getArtist());
						if (trackModel.getArtist() != null &&
								trackModel.getArtist().equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
							groupModel.setName(getString(R.string.title_unknown_artist));
						}
					}
					///Set first album id
					groupModel.setFirstAlbumId(trackModel.getAlbumId());
					return groupModel;
				});
		taskRunner.subscribe(obs, new DisposableObserver<GroupModel>() {
			@Override
			public void onNext(GroupModel groupModel) {
				dismissProgressDialog();
				// Only a group id above 0 opens a list: -6 opens type 2 and any other type opens
				// 3. An id of 0 or less, or an error, shows the not-found toast that matches the
				// type.
				if (groupModel != null && groupModel.getId() > 0) {
					if (type == -6) {
						openGroupList(2, groupModel);
					} else {
						openGroupList(3, groupModel);
					}
				} else {
					showToast(type == -6 ?
							R.string.info_not_found_album : R.string.info_not_found_artist);
				}
			}

			@Override
			public void onError(Throwable e) {
				dismissProgressDialog();
				showToast(type == -6 ?
						R.string.info_not_found_album : R.string.info_not_found_artist);
			}

			// Nothing to do on completion, since onNext already dismissed the progress dialog.
			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Process click action when need to open one list of group
	 */
	public void openGroupList(final int type, final GroupModel groupModel) {
		// With the player sheet expanded, the sheet is collapsed, the player fragment gets one
		// back step, and the ad check runs with 0; otherwise it runs with 5. In both cases
		// showGroupTracks runs through checkAdAndRun under the counter key cat_count.
		final int sleepTime;
		if (dragDropController != null && dragDropController.isSheetExpanded()) {
			dragDropController.collapseSheet();
			if (dragDropFragment != null) {
				dragDropFragment.handleBack();
			}
			sleepTime = 0;
		} else {
			sleepTime = 1;
		}

		checkAdAndRun("cat_count",
				sleepTime > 0 ? 5 : 0,
				() -> showGroupTracks(type, groupModel));
	}

	/**
	 * Passes only the group id, as a long under ob_model, to a FragmentGroup with paged type 17,
	 * under the tag that handleBackNavigation checks to keep the filter hidden.
	 */
	public void showArtistAlbums(GroupModel model) {
		setTitleText(model.getName());
		setContentMode(true);
		setMenuItemVisible(R.id.action_filter, false);
		YPYFragmentConfigModel.Builder contentModelBuilder =
				YPYFragmentConfigModel.Builder.createPaged(17);
		contentModelBuilder.setShowWhenNoData(false);
		contentModelBuilder.setAllowRefresh(false);
		contentModelBuilder.setTitle(model.getName());

		Bundle bundle = new Bundle();
		bundle.putLong("ob_model", model.getId());

		showConfiguredFragment("TAG_FRAGMENT_DETAIL_ARTIST_ALBUM",
				FragmentGroup.class.getName(), bundle, contentModelBuilder);
	}

	/**
	 * An image path on the group wins over its artwork Uri. The type picks which filter field is
	 * set: 3 sets the artist id, 2 and 17 the album id, 4 the genre id, 5 the year, and 6 the
	 * folder path; any other type sets none of them.
	 */
	public void showGroupTracks(int fragmentType, GroupModel groupModel) {
		setTitleText(groupModel.getName());
		setContentMode(true);
		FilterTrackModel model = new FilterTrackModel();
		model.setTitle(groupModel.getName());
		if (!TextUtils.isEmpty(groupModel.getImage())) {
			model.setImg(Uri.fromFile(new File(groupModel.getImage())));
		} else {
			model.setImg(groupModel.getUriArtWork());
		}
		if (fragmentType == 3) {
			model.setArtistId(groupModel.getId());
		} else if (fragmentType == 2 ||
				fragmentType == 17) {
			model.setAlbumId(groupModel.getId());
		} else if (fragmentType == 4) {
			model.setGenreId(groupModel.getId());
		} else if (fragmentType == 5) {
			model.setYear(groupModel.getId());
		} else if (fragmentType == 6) {
			model.setFolderPath(groupModel.getFolderPath());
		}

		showDetailTrackFragment(model, groupModel.getName());
	}

	/**
	 * Selects the first page whose order value matches; with no match, or with no pager, nothing
	 * changes.
	 */
	private void selectTabByType(int type) {
		if (mViewpager != null) {
			int pageNum = AppConstants.pageOrder.length;
			for (int i = 0; i < pageNum; i++) {
				if (AppConstants.pageOrder[i] == type) {
					mViewpager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	/**
	 * Opens a track detail from resource ids and a playlist id. A negative playlist id hides both
	 * filter and search in showDetailTrackFragment, while 0 shows both.
	 */
	public void openFixedFragment(int titleId, int iconId, int bgImgId, long playlistId) {
		setTitleRes(titleId);
		setContentMode(true);
		FilterTrackModel model = new FilterTrackModel();
		model.setResIconImg(iconId);
		model.setResBgImg(bgImgId);
		model.setTitle(getString(titleId));
		model.setPlaylistId(playlistId);
		showDetailTrackFragment(model, getString(titleId));
	}

	/**
	 * Opens the track menu without a header model, so its playlist id is 0 and the artist and
	 * album items depend only on the track.
	 */
	public void showTrackOptions(TrackModel trackModel, boolean isMusic) {
		showTrackMenu(trackModel, null, isMusic);
	}

	/**
	 * Show options menu for a track
	 */
	public void showTrackMenu(final TrackModel trackModel, FilterTrackModel headerModel, boolean isAddRemove) {
		// Without a header the playlist id is 0, so the menu offers add-to-playlist instead of
		// remove.
		long playlistId = headerModel != null ? headerModel.getPlaylistId() : 0;
		OptionsSheetBuilder dialogBuilder =
				new OptionsSheetBuilder(this, R.style.AppTheme_BottomSheetDialog);

		dialogBuilder.setMode(Menu.NONE);
		dialogBuilder.setBackgroundColor(getResources().getColor(R.color.dialog_bg_color));
		dialogBuilder.setItemTextColor(getResources().getColor(R.color.dialog_color_text));
		dialogBuilder.setDividerBackground(R.drawable.dialog_divider);
		dialogBuilder.expandOnStart(true);
		dialogBuilder.setIconTintColor(getResources().getColor(R.color.dialog_color_accent));
		// The item ids are the negative values added below. -18 and -17 both call updateQueue,
		// with true for play next and false for add to queue, and -6 and -5 both go to
		// openAlbumOrArtist, which treats -6 as album.
		dialogBuilder.setItemClickListener(item -> {
			switch (item.getItemId()) {
				case -18:
					if (dragDropController != null) {
						dragDropController.updateQueue(trackModel, true);
					}
					break;
				case -17:
					if (dragDropController != null) {
						dragDropController.updateQueue(trackModel, false);
					}
					break;
				case -13:
					setRingtoneOrNotification(RingtoneManager.TYPE_NOTIFICATION, trackModel);
					break;
				case -12:
					setRingtoneOrNotification(RingtoneManager.TYPE_RINGTONE, trackModel);
					break;
				case -11:
					showSongInfo(trackModel);
					break;
				case -10:
					showEditSongDialog(trackModel);
					break;
				case -8:
					removeFromPlaylist(trackModel, playlistId);
					break;
				case -6:
					openAlbumOrArtist(trackModel, -6);
					break;
				case -5:
					openAlbumOrArtist(trackModel, -5);
					break;
				case -4:
					addToPlaylist(trackModel);
					break;
				case -3:
					shareTrack(trackModel);
					break;
				case -2:
					confirmDeleteSong(trackModel);
					break;
			}
		});
		dialogBuilder.addTitleItem(R.string.title_options);
		dialogBuilder.addDividerItem();

		//Queue state of this track
		boolean isNextPosition = PlaybackManager.getInstance()
				.isNearCurrent(trackModel.getId());
		// Add to queue is offered only when the track is not in the queue, and play next only when
		// it is not near the current position; both items can appear together.
		boolean isContainedTrack = PlaybackManager.getInstance().contains(trackModel.getId());
		//Add Add queue and play next option
		if (!isContainedTrack) {
			dialogBuilder.addItem(-17,
					R.string.title_add_queue,
					getMenuIcon(R.drawable.ic_menu_add_queue_24dp));
		}
		//Add play next menu item
		if (!isNextPosition) {
			dialogBuilder.addItem(-18,
					R.string.title_play_next,
					getMenuIcon(R.drawable.ic_menu_play_next_24dp));
		}
		//Remove from or add to playlist
		if (playlistId > 0) {
			dialogBuilder.addItem(-8,
					R.string.title_remove_from_playlist,
					getMenuIcon(R.drawable.ic_menu_remove_from_list_24dp));
		} else {
			dialogBuilder.addItem(-4,
					R.string.title_add_playlist,
					getMenuIcon(R.drawable.ic_menu_playlist_add_24dp));
		}
		//Show artist
		if (headerModel == null || headerModel.getArtistId() == 0) {
			// Go to artist is left out inside an artist detail, where the header has an artist id,
			// and for tracks whose artist id is not above 0; the album item below follows the same
			// rule.
			if (trackModel.getArtistId() > 0) {
				dialogBuilder.addItem(-5,
						R.string.title_go_to_artist,
						getMenuIcon(R.drawable.ic_menu_artist_24dp));
			}
		}
		//Show album
		if (headerModel == null || headerModel.getAlbumId() == 0) {
			if (trackModel.getAlbumId() > 0) {
				dialogBuilder.addItem(-6,
						R.string.title_go_to_album,
						getMenuIcon(R.drawable.ic_menu_album_24dp));
			}
		}
		//Ringtone and notification
		dialogBuilder.addItem(-12,
				R.string.title_set_as_ringtone,
				getMenuIcon(R.drawable.ic_menu_ringtone_24dp));
		// Ringtone, notification, info and share are added for every track, whatever the header or
		// mode.
		dialogBuilder.addItem(-13,
				R.string.title_set_as_notification,
				getMenuIcon(R.drawable.ic_menu_notification_24dp));

		dialogBuilder.addItem(-11,
				R.string.title_song_info,
				getMenuIcon(R.drawable.ic_menu_info_24dp));

		dialogBuilder.addItem(-3,
				R.string.title_share,
				getMenuIcon(R.drawable.ic_menu_share_24dp));

		if (!trackModel.isRingtone()) {
			//Edit track function only working for Music
			if (isAddRemove) {
				// Edit is offered only for tracks that are not ringtones, and only when
				// isAddRemove is true.
				dialogBuilder.addItem(-10,
						R.string.title_edit_song,
						getMenuIcon(R.drawable.ic_menu_edit_24dp));
			}
		}
		///Delete is also offered inside my ringtones
		boolean isMyRingtones = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_MY_RINGTONE") != null;
		// Delete appears in add/remove mode, or whenever the ringtone list fragment exists in the
		// fragment manager, even if another detail is on top of it.
		if (isAddRemove || isMyRingtones) {
			dialogBuilder.addItem(-2,
					R.string.title_delete,
					getMenuIcon(R.drawable.ic_menu_delete_24dp));
		}

		// Kept in optionsDialog so that a cancel dismisses it and clears the field through
		// dismissOptionsDialog.
		optionsDialog = dialogBuilder.createDialog();
		optionsDialog.setOnCancelListener(dialogInterface -> dismissOptionsDialog());
		optionsDialog.show();
	}

	/**
	 * Show options for artist
	 */
	public void showGroupMenu(final GroupModel groupModel, int type) {
		// Only type 3 gets a menu, with one item, -6, that opens the group's album list; any other
		// type shows nothing.
		if (type == 3) {
			OptionsSheetBuilder dialogBuilder = new OptionsSheetBuilder(this,
					R.style.AppTheme_BottomSheetDialog);

			dialogBuilder.setMode(Menu.NONE);
			dialogBuilder.setBackgroundColor(getResources().getColor(R.color.dialog_bg_color));
			dialogBuilder.setItemTextColor(getResources().getColor(R.color.dialog_color_text));
			dialogBuilder.setDividerBackground(R.drawable.dialog_divider);
			dialogBuilder.expandOnStart(true);
			dialogBuilder.setIconTintColor(getResources().getColor(R.color.dialog_color_accent));
			dialogBuilder.setItemClickListener(item -> {
				if (item.getItemId() == -6) {
					showArtistAlbums(groupModel);
				}
			});
			dialogBuilder.addTitleItem(R.string.title_options);
			dialogBuilder.addDividerItem();

			///Add show album
			dialogBuilder.addItem(-6,
					R.string.title_show_album_artist,
					getMenuIcon(R.drawable.ic_menu_album_24dp));

			optionsDialog = dialogBuilder.createDialog();
			optionsDialog.setOnCancelListener(dialogInterface -> dismissOptionsDialog());
			optionsDialog.show();
		}
	}

	/**
	 * Edit song name if needed
	 */
	private void showEditSongDialog(final TrackModel trackModel) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_edit_song, null);
		final AppCompatEditText edtName = v.findViewById(R.id.ed_song);
		// The field starts with the current name; the save button compares against it below.
		edtName.setText(trackModel.getName());

		MaterialDialog.Builder builder = createBasicDialog(R.string.title_edit_song, R.string.title_save, R.string.title_cancel);
		builder.customView(v, true);
		builder.onPositive((materialDialog, dialogAction) -> {
					try {
						String newName = edtName.getText().toString();
						// An empty name shows a toast. A name that differs from the current one
						// only in letter case counts as unchanged, so nothing is saved and no
						// toast appears.
						if (!TextUtils.isEmpty(newName)) {
							if (!newName.equalsIgnoreCase(trackModel.getName())) {
								trackModel.setName(newName);
								updateTrack(trackModel);
							}
						} else {
							showToast(R.string.info_empty);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		);
		MaterialDialog dialog = builder.build();
		// The dialog is shown only when it has a window, with the keyboard forced visible and
		// focus on the name field.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialog.show();
			edtName.requestFocus();
		}
	}

	/**
	 * Update track info in database
	 */
	private boolean renameTrack(TrackModel trackModel, boolean isFavDetail) {
		// Runs on the disk thread. The result is only MediaLibrary's update; the playlist update
		// just clears playlistsFragment's load-requested flag. An empty path or an exception yields
		// false.
		boolean isSuccess = false;
		try {
			if (!TextUtils.isEmpty(trackModel.getPath())) {
				//update database
				if (isFavDetail) {
					// Type 8 is notified only when updateTrack found the track in the favorites
					// page.
					musicStore.notifyTypeChanged(8);
				}

				// The playlists page is marked for reload only when the playlist manager reports
				// that some playlist entry changed.
				if (playlistManager != null && playlistManager.updateTrackInPlaylists(trackModel)) {
					if (playlistsFragment != null) {
						playlistsFragment.setLoadRequested(false);
					}
				}
				// The result depends only on this library update, so a failed playlist update
				// still returns true when this call succeeds.
				isSuccess = MediaLibrary.updateTrackInfo(this, trackModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * Updates the in-memory copies first, on the calling thread: all songs, favorites, the player
	 * list, and the name on any queued copy. renameTrack then runs on the disk thread, and the
	 * favorites page's return value decides whether it notifies type 8.
	 */
	private void updateTrack(final TrackModel trackModel) {
		boolean isFavoriteDetail = false;
		if (allSongFragment != null) {
			allSongFragment.updateOrAddItem(trackModel, false);
		}
		if (favoriteFragment != null) {
			isFavoriteDetail = favoriteFragment.updateOrAddItem(trackModel, false);
		}

		if (PlaybackManager.getInstance().hasItems()) {
			if (dragDropFragment != null) dragDropFragment.refreshList();
		}
		///Change current item
		TrackModel playingTrack = (TrackModel) PlaybackManager.getInstance().getCurrentModel();
		// The playing track's name is set directly and shown again in the mini player; otherwise a
		// queued copy with the same id, if there is one, is renamed.
		if (playingTrack != null && playingTrack.getId() == trackModel.getId()) {
			playingTrack.setName(trackModel.getName());
			if (dragDropController != null) dragDropController.showTrack(playingTrack);
		} else {
			TrackModel currentTrack = (TrackModel) PlaybackManager.getInstance()
					.findById(trackModel.getId());
			if (currentTrack != null) {
				currentTrack.setName(trackModel.getName());
			}
		}
		showProgressDialog();

		final boolean isFavDetail = isFavoriteDetail;
		AppExecutors.getInstance().diskIO().execute(() -> {
			boolean isSuccess = renameTrack(trackModel, isFavDetail);
			runOnUiThread(() -> {
				dismissProgressDialog();
				// On failure only the progress dialog closes; no error toast is shown.
				if (isSuccess) {
					showToast(R.string.info_updated_success);
				}
			});
		});
	}

	/**
	 * Remove track from lists and queue, then delete its file
	 */
	private void deleteTrack(final TrackModel trackModel) {
		// Removes the track from each open list, the queue and the ringtone detail first, then
		// deletes the file on the disk thread. The favorites and ringtone results decide which
		// store types deleteTrackFile notifies.
		boolean isFavorite = false, isRingtone = false;
		if (allSongFragment != null) {
			allSongFragment.removeItem(trackModel);
		}
		if (favoriteFragment != null) {
			isFavorite = favoriteFragment.removeItem(trackModel);
		}

		if (playlistsFragment != null) {
			playlistsFragment.setLoadRequested(false);
		}

		// The cast holds because openMyRingtones shows a FragmentDetailTrack under this tag.
		FragmentDetailTrack ringTones = (FragmentDetailTrack) getSupportFragmentManager()
				.findFragmentByTag("TAG_FRAGMENT_MY_RINGTONE");
		if (ringTones != null) {
			isRingtone = ringTones.removeItem(trackModel);
		}

		// isCurrent is read before removeModel takes the track out of the queue. If it was current
		// and items remain, ACTION_PLAY is sent; if the queue is now empty, ACTION_STOP is sent.
		boolean isCurrentTrack = PlaybackManager.getInstance().isCurrent(trackModel.getId());
		if (PlaybackManager.getInstance().removeModel(trackModel)) {
			if (PlaybackManager.getInstance().hasItems()) {
				if (dragDropFragment != null) dragDropFragment.onQueueChanged();
				if (isCurrentTrack) {
					sendPlaybackAction(".action.ACTION_PLAY");
				}
			} else {
				sendPlaybackAction(".action.ACTION_STOP");
			}
		}
		showProgressDialog();
		final boolean removedFromFav = isFavorite;
		final boolean removedFromRing = isRingtone;

		// The progress dialog stays up until the disk thread finishes; only a successful file
		// delete shows the toast.
		AppExecutors.getInstance().diskIO().execute(() -> {
			boolean isSuccess = deleteTrackFile(trackModel, removedFromFav, removedFromRing);
			runOnUiThread(() -> {
				dismissProgressDialog();
				if (isSuccess) {
					showToast(R.string.info_deleted_success);
				}
			});
		});
	}

	/**
	 * Delete track file
	 */
	private boolean deleteTrackFile(TrackModel trackModel,
									boolean removedFromFav, boolean removedFromRingTone) {
		// Types 8 and 12 are notified for the lists the track left, even when the file turns out
		// to be missing. The media row and the playlist entries are removed only when the path is
		// an existing file, and the result is just file.delete()'s.
		boolean isSuccess = false;
		try {
			String path = trackModel.getPath();
			if (!TextUtils.isEmpty(path)) {
				//update database
				if (removedFromFav) {
					musicStore.notifyTypeChanged(8);
				}
				if (removedFromRingTone) {
					musicStore.notifyTypeChanged(12);
				}
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					isSuccess = file.delete();
					// The media library row is removed by track id whether or not file.delete()
					// succeeded.
					getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackModel.getId()), null, null);
					if (playlistManager != null) {
						playlistManager.removeTrackFromPlaylists(trackModel.getId());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	private void confirmDeleteSong(final TrackModel trackModel) {
		// deleteTrack runs only from the positive button, whose color is color_heart; the message
		// includes the track name.
		MaterialDialog.Builder dialogBuilder = createFullDialog(-1,
				R.string.title_confirm,
				R.string.title_delete,
				R.string.title_cancel,
				String.format(getString(R.string.format_delete_song), trackModel.getName()),
				() -> deleteTrack(trackModel), null);
		dialogBuilder.positiveColorRes(R.color.color_heart);
		dialogBuilder.show();
	}

	/**
	 * Remove track from playlist
	 */
	private void removeFromPlaylist(TrackModel trackModel, long playlistId) {
		if (playlistManager != null) {
			// After a removal, the track leaves the top fragment only when that fragment is a
			// FragmentDetailTrack. The playlists page's count drops by one only when the item was
			// found in that detail.
			playlistManager.removeFromPlaylist(playlistId, trackModel.getId(), isRemoved -> {
				if (isRemoved) {
					String tag = getCurrentFragmentTag();
					if (!TextUtils.isEmpty(tag)) {
						Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
						if (frag instanceof FragmentDetailTrack) {
							FragmentDetailTrack detailFragment = (FragmentDetailTrack) frag;
							if (detailFragment.removeItem(trackModel)) {
								showToast(R.string.info_deleted_success);
								if (playlistsFragment != null) {
									playlistsFragment.updateSongCount(playlistId, -1);
								}
							}
						}
					}
				}
			});
		}
	}

	public void addToPlaylist(TrackModel trackModel) {
		if (playlistManager != null) {
			// The playlists page gets whatever the callback returns, null included. Only an id
			// above 0 then searches detailFragments for an open detail of that playlist, and the
			// track is added to the first match.
			playlistManager.addToPlaylist(trackModel, playlistModel -> {
				if (playlistsFragment != null) {
					playlistsFragment.updateOrAddItem(playlistModel, true);
				}
				long playlistId = playlistModel != null ? playlistModel.getId() : -1;
				if (playlistId > 0) {
					//Add the track to an opened detail of this playlist
					for (Fragment fragment : detailFragments) {
						if (fragment instanceof FragmentDetailTrack) {
							FragmentDetailTrack detailFragment = (FragmentDetailTrack) fragment;
							if (detailFragment.isCurrentPlaylist(playlistId)) {
								detailFragment.updateOrAddItem(trackModel, true);
								return;
							}
						}
					}
				}
			});
		}
	}

	public void showSongInfo(final TrackModel trackModel) {
		try {
			String filePath = trackModel.getPath();
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists() && file.isFile()) {
					showProgressDialog();
					// The bit rate is read on the disk thread before the share text is built, so
					// the dialog shows it. A missing path, a path that is not a file, or an
					// exception before this point gives the file error toast.
					AppExecutors.getInstance().diskIO().execute(() -> {
						MediaLibrary.loadBitRate(trackModel);
						String trackInfo = trackModel.getShareStr(this);

						runOnUiThread(() -> {
							dismissProgressDialog();
							showInfoDialog(R.string.title_file_info, trackInfo, R.string.title_close);
						});
					});

					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showToast(R.string.title_file_error);
	}

	/**
	 * Hands the track's file to the system share sheet, through its media library Uri
	 */
	public void shareTrack(final TrackModel trackModel) {
		try {
			String filePath = trackModel.getPath();
			if (!TextUtils.isEmpty(filePath) && new File(filePath).isFile()) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType(TextUtils.isEmpty(trackModel.getMimeType()) ? "audio/*" : trackModel.getMimeType());
				intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackModel.getId()));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showToast(R.string.title_file_error);
	}

	/**
	 * Makes the track the system's default sound of the type (RingtoneManager.TYPE_RINGTONE or
	 * TYPE_NOTIFICATION). Without the write-settings grant the system screen that gives it opens.
	 */
	public void setRingtoneOrNotification(int type, TrackModel trackModel) {
		// From API 23, writing system settings needs the user's grant. Without it the method stops
		// after opening the settings screen, so the user has to pick the menu item again after
		// granting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
			showToast(R.string.info_permission_write_settings);
			startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
			return;
		}
		try {
			// The Uri is built from the track id, so the id must be a media library row id; any
			// exception shows the file error toast.
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackModel.getId());
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			showToast(type == RingtoneManager.TYPE_RINGTONE ? R.string.info_set_ringtone_success
					: R.string.info_set_notification_success);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.title_file_error);
		}
	}

	/**
	 * Asks for the part of the track to keep (start and length in seconds), then cuts it into a
	 * ringtone listed under My ringtones. A start past the end of the track is refused.
	 */
	public void startRingtoneCut(final TrackModel trackModel) {
		if (trackModel == null || TextUtils.isEmpty(trackModel.getPath()) || !new File(trackModel.getPath()).isFile()) {
			showToast(R.string.title_file_error);
			return;
		}
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_cut_ringtone, null);
		final AppCompatEditText edStart = v.findViewById(R.id.ed_start);
		final AppCompatEditText edLength = v.findViewById(R.id.ed_length);
		// The duration in seconds is truncated. Example: 95,500 ms gives 95 s, and the default
		// length is min(30, 95) = 30; a track shorter than 30 s defaults to its whole length.
		final long durationSec = trackModel.getDuration() / 1000;
		edStart.setText("0");
		edLength.setText(String.valueOf(Math.min(30, durationSec)));

		MaterialDialog.Builder builder = createBasicDialog(R.string.title_cut_ringtone, R.string.title_save, R.string.title_cancel);
		builder.customView(v, true);
		builder.onPositive((materialDialog, dialogAction) -> {
			long start, length;
			try {
				start = Long.parseLong(edStart.getText().toString().trim());
				length = Long.parseLong(edLength.getText().toString().trim());
			} catch (NumberFormatException e) {
				// Unparseable input sets both values to -1 so the range check below rejects it.
				start = length = -1;
			}
			// Example with a 95 s track: a start of 95 is refused, and a start of 90 with a length
			// of 30 is accepted; a length of 0 or less is refused.
			if (start < 0 || start >= durationSec || length <= 0) {
				showToast(R.string.info_ringtone_invalid);
				return;
			}
			//Keep the part within the track
			final long startMs = start * 1000;
			// The length is clamped to the end of the track: start 90 s and length 30 s on a
			// 95,500 ms track give lengthMs = min(30000, 95500 - 90000) = 5500.
			final long lengthMs = Math.min(length * 1000, trackModel.getDuration() - startMs);
			showProgressDialog();
			AppExecutors.getInstance().diskIO().execute(() -> {
				TrackModel ringtone = cutRingtone(trackModel, startMs, lengthMs);
				runOnUiThread(() -> {
					dismissProgressDialog();
					if (ringtone != null) {
						//Show it in an open My ringtones, then keep it in the store's list 12
						FragmentDetailTrack ringTones = (FragmentDetailTrack) getSupportFragmentManager()
								.findFragmentByTag("TAG_FRAGMENT_MY_RINGTONE");
						// An open ringtone list gets the new item added right away.
						if (ringTones != null) {
							ringTones.updateOrAddItem(ringtone, true);
						}
						// The cached list 12 is edited in place: the new ringtone goes to the
						// front unless its id is already there, and then type 12 is notified.
						ArrayList<TrackModel> ringtones = musicStore.getCachedList(12);
						if (!musicStore.containsId(ringtones, ringtone.getId())) {
							ringtones.add(0, ringtone);
						}
						musicStore.notifyTypeChanged(12);
						showToast(R.string.info_ringtone_created);
					} else {
						showToast(R.string.info_ringtone_error);
					}
				});
			});
		});
		builder.build().show();
	}

	/**
	 * Copies the audio samples from startMs for lengthMs into an .m4a under the ringtones folder
	 * "ADO" and adds it to the media library as a ringtone. Null when the track cannot be cut.
	 */
	private TrackModel cutRingtone(TrackModel trackModel, long startMs, long lengthMs) {
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;
		File outFile = null;
		try {
			extractor.setDataSource(trackModel.getPath());
			int audioTrack = -1;
			MediaFormat format = null;
			// The first track whose MIME type starts with audio/ is chosen, and format keeps that
			// track's format for the muxer.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("audio/")) {
					audioTrack = i;
					break;
				}
			}
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "ADO");
			// Returns null before writing anything when no audio track exists or the folder cannot
			// be made.
			if (audioTrack < 0 || (!dir.isDirectory() && !dir.mkdirs())) {
				return null;
			}
			TrackModel ringtone = trackModel.createRingtoneModel();
			// Characters other than word characters, hyphens and spaces become underscores, then
			// the new model's id is added. Example: "My Song!" with id 42 gives My Song__42.m4a.
			outFile = new File(dir, trackModel.getName().replaceAll("[^\\w\\- ]", "_") + "_" + ringtone.getId() + ".m4a");
			extractor.selectTrack(audioTrack);
			muxer = new MediaMuxer(outFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int outTrack = muxer.addTrack(format);
			// The read buffer uses the track's maximum input size when the format gives one,
			// otherwise 1 MiB.
			ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ?
					format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// Milliseconds become microseconds for the extractor. Example: startMs 90000 and
			// lengthMs 5500 give startUs 90,000,000 and endUs 95,500,000.
			long startUs = startMs * 1000;
			long endUs = (startMs + lengthMs) * 1000;
			// Seeking to the closest sync sample can land before startUs, so those early samples
			// are written with a presentation time clamped to 0 below.
			extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			muxer.start();
			while (true) {
				info.offset = 0;
				info.size = extractor.readSampleData(buffer, 0);
				long sampleTime = extractor.getSampleTime();
				// The loop ends at end of stream, where the size or the sample time is negative,
				// or at the first sample at or past endUs.
				if (info.size < 0 || sampleTime < 0 || sampleTime >= endUs) {
					break;
				}
				// Times are shifted so the cut starts near zero. Example: a sample at 90,020,000
				// us with startUs 90,000,000 is written at 20,000 us.
				info.presentationTimeUs = Math.max(0, sampleTime - startUs);
				// Key frame flags are copied from the extractor's sync flag, so the muxer keeps
				// sync samples marked.
				info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
				muxer.writeSampleData(outTrack, buffer, info);
				extractor.advance();
			}
			// stop finalizes the MPEG-4 file; it runs only after the loop ends without an
			// exception.
			muxer.stop();

			ringtone.setPath(outFile.getAbsolutePath());
			ringtone.setDuration(lengthMs);
			ringtone.setMimeType("audio/mp4");
			//Add to the media library, whose id it takes
			ContentValues values = new ContentValues();
			// The new row is marked as a ringtone and not music, with the file path, title, MIME
			// type and cut length.
			values.put(MediaStore.MediaColumns.DATA, ringtone.getPath());
			values.put(MediaStore.MediaColumns.TITLE, ringtone.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, ringtone.getMimeType());
			values.put(MediaStore.Audio.Media.DURATION, lengthMs);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// When the insert returns a Uri, the ringtone takes that library row id; otherwise it
			// keeps the id it had when the file was named.
			if (uri != null) {
				ringtone.setId(ContentUris.parseId(uri));
			}
			return ringtone;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure deletes a partly written file and returns null.
			if (outFile != null) {
				outFile.delete();
			}
			return null;
		} finally {
			// The extractor and the muxer are released on every path, and a failure on muxer
			// release is only logged.
			extractor.release();
			if (muxer != null) {
				try {
					muxer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void updateFragmentsFavorite(long songId, boolean toFavorite) {
		// The all-songs and player updates run on the calling thread, while the favorites refresh
		// and the toast are posted to the UI thread.
		super.updateFragmentsFavorite(songId, toFavorite);
		//Refresh All song fragment
		if (allSongFragment != null) {
			allSongFragment.refreshItemById(songId, toFavorite);
		}

		if (dragDropFragment != null) {
			dragDropFragment.onFavoriteChanged(songId, toFavorite);
		}

		runOnUiThread(() -> {
			//Keep favorite list up to date
			if (favoriteFragment != null) {
				favoriteFragment.onVisible();
			}

			showToast(toFavorite ? R.string.info_add_song_favorite :
					R.string.info_remove_song_favorite);
		});
	}

	/**
	 * Dismiss Sort dialog
	 */
	private void dismissSortDialog() {
		// Dismisses and clears the field, so a second call does nothing.
		if (sortDialog != null) {
			sortDialog.dismiss();
			sortDialog = null;
		}
	}

	private void dismissOptionsDialog() {
		try {
			// Any exception from dismiss is logged, and then the field stays set.
			if (optionsDialog != null) {
				optionsDialog.dismiss();
				optionsDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playTrackList(ArrayList<TrackModel> playAbleList, TrackModel currentTrack) {
		if (searchView != null) {
			ApplicationUtils.hideKeyboard(this, searchView);
		}
		//Expand appbar
		setAppBarExpanded(true);

		// Picking the track that is already current returns early, after the keyboard is hidden
		// and the app bar expanded, without touching playback or the ad counter.
		AbstractModel curModel = PlaybackManager.getInstance().getCurrentModel();
		if (curModel != null && curModel.equals(currentTrack)) {
			return;
		}

		// Otherwise the list plays through checkAdAndRun under the counter key song_count with 5.
		checkAdAndRun("song_count",
				5, () -> {
					if (dragDropController != null) {
						dragDropController.playTrackList(playAbleList, currentTrack);
					}
				});
	}

	private void showFilterDialog() {
		int curPos = mViewpager != null ? mViewpager.getCurrentItem() : -1;
		// With no pager there is no position, so no dialog is shown.
		if (curPos == -1) {
			return;
		}
		FilterDialogModel filterModel;
		// The detail sort model is picked when the top tag starts with FRAGMENT_DETAIL_TRACK_, and
		// the current tab's model otherwise; nothing is shown when that model has no filter.
		String lastTag = getCurrentFragmentTag();
		//Inside details use the detail filter model
		if (TextUtils.isEmpty(lastTag) || !lastTag.startsWith("FRAGMENT_DETAIL_TRACK_")) {
			filterModel = filterModels.get(curPos);
		} else {
			filterModel = detailFilterModel;
		}

		if (filterModel != null && filterModel.isHasFilter()) {
			View dialogView = LayoutInflater.from(this).
					inflate(filterModel.getResLayoutDialogId(), null);
			///Get Views
			AppCompatCheckBox cbAscending = dialogView.findViewById(R.id.cb_ascending);
			// The inflated layout must contain cb_ascending, radio_group and every id in the
			// model's view ids.
			RadioGroup group = dialogView.findViewById(R.id.radio_group);
			///Get Data
			final String ascKey = filterModel.getKeyAscending();
			final String filterKey = filterModel.getKeyFilterType();

			int[] checkBoxIds = filterModel.getViewIds();
			final int[] filterTypes = filterModel.getFilterTypes();

			///Set Ascending Settings
			boolean isAscending = PreferenceHelper.getBoolean(this, ascKey, true);
			// Ascending defaults to true. Each toggle saves at once and reloads the list, which
			// also closes the dialog through refreshCurrentFragment.
			cbAscending.setChecked(isAscending);
			cbAscending.setOnCheckedChangeListener((compoundButton, isChecked) -> {
				PreferenceHelper.putBoolean(MusicMainActivity.this, ascKey, isChecked);
				refreshCurrentFragment();
			});

			///Set Category Settings
			final int selectedId = PreferenceHelper.getInt(this, filterKey);
			final int typeNum = filterTypes.length;
			// The stored type is looked up in filterTypes, and the radio button at the same index
			// in the view ids is checked; when no type matches, none is checked. This runs before
			// the group listener is set, so it neither saves nor reloads.
			for (int i = 0; i < typeNum; i++) {
				if (filterTypes[i] == selectedId) {
					AppCompatRadioButton radioButton = dialogView.findViewById(checkBoxIds[i]);
					radioButton.setChecked(true);
					break;
				}
			}

			///Set listener to filter
			group.setOnCheckedChangeListener((radioGroup, idSelected) -> {
				// A selection saves the type at the same index as the button id, then reloads the
				// list and closes the dialog.
				for (int i = 0; i < typeNum; i++) {
					if (idSelected == checkBoxIds[i]) {
						PreferenceHelper.putInt(MusicMainActivity.this, filterKey, filterTypes[i]);
						refreshCurrentFragment();
						break;
					}
				}
			});

			///Show dialog
			MaterialDialog.Builder builder = createBasicDialog(
					R.string.title_sort_by,
					R.string.title_cancel, Menu.NONE);
			// The dialog has only a cancel button, because each choice takes effect as soon as it
			// is made.
			builder.customView(dialogView, true);

			sortDialog = builder.build();
			sortDialog.show();
		}
	}

	/**
	 * Closes the sort dialog, then reloads the top detail when its tag starts with
	 * FRAGMENT_DETAIL_TRACK_ and the fragment exists. Otherwise it reloads the current page, if
	 * that page is a MusicListFragment and its position is within range.
	 */
	private void refreshCurrentFragment() {
		dismissSortDialog();

		boolean isReloaded = false;
		String lastTag = getCurrentFragmentTag();
		//Check detail fragment came first
		if (!(TextUtils.isEmpty(lastTag) || !lastTag.startsWith("FRAGMENT_DETAIL_TRACK_"))) {
			// The cast holds because showDetailTrackFragment creates a FragmentDetailTrack for
			// every tag with this prefix.
			FragmentDetailTrack detail = (FragmentDetailTrack) getSupportFragmentManager()
					.findFragmentByTag(lastTag);
			if (detail != null) {
				detail.reloadData();
				isReloaded = true;
			}
		}
		///Reload main fragment
		if (!isReloaded) {
			int pos = mViewpager.getCurrentItem();
			if (fragments != null && fragments.size() > 0 && pos < fragments.size() && pos >= 0) {
				Fragment fragment = fragments.get(pos);
				if (fragment instanceof MusicListFragment) {
					MusicListFragment listFragment = (MusicListFragment) fragment;
					listFragment.reloadData();
				}
			}
		}
	}

	@Override
	public void setContentMode(boolean isContentMode) {
		// The drawer lock and icon are updated before the superclass switches the mode.
		updateDrawerLock(isContentMode);
		super.setContentMode(isContentMode);
	}

	@Override
	public void setAppBarExpanded(boolean isVisible) {
		// Ignored while the player sheet is expanded, so calls from playTrackList or
		// handleBackNavigation leave the app bar as it is then.
		if (dragDropController == null || !dragDropController.isSheetExpanded()) {
			super.setAppBarExpanded(isVisible);
		}
	}

	/**
	 * True when the current tab's MusicListFragment handles the back step. Otherwise, or on an
	 * exception, the superclass decides.
	 */
	@Override
	public boolean handlePageBack() {
		try {
			if (fragments != null && fragments.size() > 0) {
				int currentPos = mViewpager != null ? mViewpager.getCurrentItem() : -1;
				if (currentPos >= 0) {
					// The current position indexes fragments, which createPagerAdapter filled in
					// tab order, and any exception here falls through to the superclass.
					Fragment fragment = fragments.get(currentPos);
					if (fragment instanceof MusicListFragment) {
						MusicListFragment listFragment = (MusicListFragment) fragment;
						if (listFragment.handleBack()) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//If not found now check again with main
		return super.handlePageBack();
	}
}
