package com.lorbetec.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lorbetec.app.fragment.MusicListFragment;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.musicpkg.service.YPYMusicService;
import com.lorbetec.app.ypylibs.activity.YPYFragmentActivity;
import com.lorbetec.app.ypylibs.fragment.YPYFragment;
import com.lorbetec.app.ypylibs.fragment.YPYFragmentConfigModel;
import com.lorbetec.app.ypylibs.fragment.YPYFragmentPagerAdapter;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

import unnamed.FavoritesStore;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;
import unnamed.TaskRunner;

/**
 * Activity with a toolbar, tabs over a pager, a search view and a stack of detail fragments shown
 * over the tabs. It also holds the list store, the task runner and the helpers its fragments call.
 */
public abstract class MusicTabBarActivity extends YPYFragmentActivity {
    /**
     * Sleep timer choices in minutes; 0 turns the timer off.
     */
    private static final int[] SLEEP_TIMER_MINUTES = {0, 5, 10, 15, 30, 45, 60, 90, 120};

    public Toolbar mToolbar;
    public AppBarLayout mAppBarLayout;
    public TabLayout mTabLayout;
    public ViewPager mViewpager;
    public View mLayoutContainer;
    public SearchView searchView;

    public ArrayList<YPYFragment> fragments = new ArrayList<>();
    public ArrayList<Fragment> detailFragments = new ArrayList<>();

    protected String title;
    protected boolean searchEnabled;
    protected Drawable backIcon;

    public FavoritesStore musicStore;
    public TaskRunner taskRunner;
    public PlaybackStateHelper playbackStateHelper;

    private Unbinder unbinder;
    private Menu menu;
    private MenuItem searchItem;
    private final SparseBooleanArray menuVisibility = new SparseBooleanArray();
    private String searchKeyword;

    public abstract int getLayoutResId();

    protected abstract YPYFragmentPagerAdapter createPagerAdapter();

    protected abstract int getOptionsMenuId();

    public int getTabMode() {
        return TabLayout.MODE_FIXED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages and the detail stack live in the lists above and are built again here, so no
        // fragment is restored from the saved state (the views still restore theirs).
        super.onCreate(null);
        setContentView(getLayoutResId());
        unbinder = ButterKnife.bind(this);
        setUpLayout();
    }

    @Override
    public void setUpLayout() {
        mToolbar = findViewById(R.id.my_toolbar);
        mAppBarLayout = findViewById(R.id.app_bar);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewpager = findViewById(R.id.view_pager);
        mLayoutContainer = findViewById(R.id.container);
        backIcon = loadDrawable(R.drawable.ic_arrow_back_white_24dp);

        musicStore = FavoritesStore.getInstance(this);
        taskRunner = new TaskRunner(MainThreadScheduler.get(), IoScheduler.get());
        playbackStateHelper = new PlaybackStateHelper();
        playbackStateHelper.register(this);

        setUpScreen();
        if (isRtl()) {
            onUpdateUi();
        }
    }

    /**
     * Builds the tabs and the pager. Subclasses prepare what the pages need, then call this.
     */
    public void setUpScreen() {
        YPYFragmentPagerAdapter adapter = createPagerAdapter();
        mTabLayout.setTabMode(getTabMode());
        mViewpager.setAdapter(adapter);
        mViewpager.setOffscreenPageLimit(fragments.size());
        mViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabChanged(position, fragments.get(position).getType());
            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewpager));
        // The first page is loaded once the pager has attached its fragments.
        mViewpager.post(() -> {
            int position = mViewpager.getCurrentItem();
            if (position >= 0 && position < fragments.size()) {
                onTabChanged(position, fragments.get(position).getType());
            }
        });
    }

    /**
     * A page became current: its first load starts here (later calls do nothing once it has
     * loaded).
     */
    protected void onTabChanged(int position, int fragmentType) {
        fragments.get(position).onRefreshStarted();
    }

    /**
     * Right-to-left adjustments; the tab bar itself mirrors with the layout direction.
     */
    public void onUpdateUi() {

    }

    public void onDestroyData() {
        if (taskRunner != null) {
            taskRunner.dispose();
        }
        if (playbackStateHelper != null) {
            playbackStateHelper.unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onDestroy() {
        onDestroyData();
        super.onDestroy();
    }

    public void setupToolbar() {
        setSupportActionBar(mToolbar);
    }

    public void setToolbarBackground(int color) {
        mToolbar.setBackgroundColor(color);
    }

    /**
     * Uses the app background behind the pages, or the plain window colour.
     */
    public void setupBackground(boolean showAppBackground) {
        getWindow().setBackgroundDrawableResource(showAppBackground ? R.drawable.bg_app : R.color.colorBackground);
    }

    public void setTitleText(String title) {
        setActionBarTitle(title);
    }

    public void setTitleRes(int titleId) {
        setTitleText(getString(titleId));
    }

    public void setAppBarExpanded(boolean isVisible) {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(isVisible);
        }
    }

    /**
     * Content mode shows the detail container instead of the tabs and the pager; leaving it
     * restores the screen title.
     */
    public void setContentMode(boolean isContentMode) {
        mLayoutContainer.setVisibility(isContentMode ? View.VISIBLE : View.GONE);
        mTabLayout.setVisibility(isContentMode ? View.GONE : View.VISIBLE);
        mViewpager.setVisibility(isContentMode ? View.GONE : View.VISIBLE);
        if (!isContentMode) {
            setTitleText(title);
        }
    }

    // ------ detail fragments ------

    /**
     * Adds a fragment of the class over the tabs (or over the detail fragment on top), configured
     * by the builder and found again by its tag.
     */
    public void showConfiguredFragment(String tag, String className, Bundle args, YPYFragmentConfigModel.Builder builder) {
        builder.setFragmentTag(tag);
        args.putParcelable("configure_model", builder.build());
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
            detailFragments.remove(oldFragment);
        }
        if (detailFragments.size() > 0) {
            transaction.hide(detailFragments.get(detailFragments.size() - 1));
        }
        transaction.add(R.id.container, fragment, tag);
        transaction.commitAllowingStateLoss();
        detailFragments.add(fragment);
    }

    /**
     * Removes the detail fragment on top and shows the one below with its title. False when no
     * detail fragment is shown.
     */
    public boolean popTopFragment() {
        if (detailFragments.size() == 0) {
            return false;
        }
        Fragment topFragment = detailFragments.remove(detailFragments.size() - 1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(topFragment);
        if (detailFragments.size() > 0) {
            Fragment fragment = detailFragments.get(detailFragments.size() - 1);
            transaction.show(fragment);
            if (fragment instanceof YPYFragment && !TextUtils.isEmpty(((YPYFragment) fragment).getTitle())) {
                setTitleText(((YPYFragment) fragment).getTitle());
            }
        }
        transaction.commitAllowingStateLoss();
        return true;
    }

    public String getCurrentFragmentTag() {
        if (detailFragments.size() > 0) {
            return detailFragments.get(detailFragments.size() - 1).getTag();
        }
        return null;
    }

    /**
     * Closes the search view first; the subclass undoes the other layers.
     */
    @Override
    public boolean handleBack() {
        if (searchView != null && !searchView.isIconified()) {
            closeSearchView();
            return true;
        }
        return false;
    }

    /**
     * True when the detail fragment on top handles the back step (while it is loading or moving).
     */
    public boolean handlePageBack() {
        if (detailFragments.size() > 0) {
            Fragment fragment = detailFragments.get(detailFragments.size() - 1);
            return fragment instanceof YPYFragment && ((YPYFragment) fragment).handleBack();
        }
        return false;
    }

    // ------ menu and search ------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getOptionsMenuId(), menu);
        this.menu = menu;
        for (int i = 0; i < menuVisibility.size(); i++) {
            setMenuItemVisible(menuVisibility.keyAt(i), menuVisibility.valueAt(i));
        }
        searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setVisible(searchEnabled && menuVisibility.get(R.id.action_search, true));
            searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String keyword) {
                        searchWithKeyword(keyword);
                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String keyword) {
                        searchWithKeyword(keyword);
                        return true;
                    }
                });
            }
        }
        return true;
    }

    /**
     * Shows or hides a toolbar action; a choice made before the menu exists is applied when it is
     * created.
     */
    public void setMenuItemVisible(int itemId, boolean isVisible) {
        menuVisibility.put(itemId, isVisible);
        if (menu != null) {
            MenuItem item = menu.findItem(itemId);
            if (item != null) {
                item.setVisible(isVisible);
            }
        }
    }

    /**
     * Filters the detail fragment on top, or the current tab, by the keyword; an empty keyword
     * clears the filter.
     */
    public void searchWithKeyword(String keyword) {
        YPYFragment fragment = getSearchTarget();
        if (fragment != null) {
            // An unchanged keyword (e.g. the empty text when the view opens) reloads nothing.
            if (TextUtils.equals(searchKeyword, keyword) || (TextUtils.isEmpty(searchKeyword) && TextUtils.isEmpty(keyword))) {
                return;
            }
            searchKeyword = keyword;
            fragment.searchWithKeyword(keyword, true);
        }
    }

    /**
     * Collapses the search view and clears its filter from the list it was applied to.
     */
    public void closeSearchView() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        } else if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        searchWithKeyword(null);
    }

    private YPYFragment getSearchTarget() {
        if (detailFragments.size() > 0) {
            Fragment fragment = detailFragments.get(detailFragments.size() - 1);
            return fragment instanceof YPYFragment ? (YPYFragment) fragment : null;
        }
        int position = mViewpager != null ? mViewpager.getCurrentItem() : -1;
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    // ------ lists ------

    public void setUpListRecyclerView(RecyclerView recyclerView, Drawable divider) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        if (divider != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(divider);
            recyclerView.addItemDecoration(decoration);
        }
    }

    public void setUpHorizontalRecyclerView(RecyclerView recyclerView, Drawable divider, Drawable verticalDivider) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        addDividers(recyclerView, divider, verticalDivider);
    }

    public void setUpGridRecyclerView(RecyclerView recyclerView, int spanCount, Drawable divider, Drawable verticalDivider) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        addDividers(recyclerView, divider, verticalDivider);
    }

    /**
     * The first drawable separates columns, the second rows.
     */
    private void addDividers(RecyclerView recyclerView, Drawable divider, Drawable verticalDivider) {
        if (divider != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
            decoration.setDrawable(divider);
            recyclerView.addItemDecoration(decoration);
        }
        if (verticalDivider != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(verticalDivider);
            recyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * Menu icons of the option sheets.
     */
    public Drawable getMenuIcon(int resId) {
        return loadDrawable(resId);
    }

    // ------ dialogs ------

    public MaterialDialog.Builder createBasicDialog(int titleId, int positiveId, int negativeId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(titleId);
        builder.positiveText(positiveId);
        if (negativeId != 0) {
            builder.negativeText(negativeId);
        }
        return builder;
    }

    /**
     * A dialog with a message and two actions; an icon id of -1 shows no icon.
     */
    public MaterialDialog.Builder createFullDialog(int iconId, int titleId, int positiveId, int negativeId, String message,
                                                   Runnable positiveAction, Runnable negativeAction) {
        MaterialDialog.Builder builder = createBasicDialog(titleId, positiveId, negativeId);
        if (iconId != -1) {
            builder.iconRes(iconId);
        }
        builder.content(message);
        builder.onPositive((dialog, which) -> {
            if (positiveAction != null) {
                positiveAction.run();
            }
        });
        builder.onNegative((dialog, which) -> {
            if (negativeAction != null) {
                negativeAction.run();
            }
        });
        return builder;
    }

    public void showInfoDialog(int titleId, String message, int positiveId) {
        createBasicDialog(titleId, positiveId, 0).content(message).show();
    }

    /**
     * Lets the user pick the sleep timer; the minutes are stored under "sleep_timer" and the
     * service restarts its countdown from them (0 turns it off).
     */
    public void showSleepTimerDialog() {
        String[] choices = new String[SLEEP_TIMER_MINUTES.length];
        int selected = 0;
        int current = PreferenceHelper.getInt(this, "sleep_timer");
        for (int i = 0; i < SLEEP_TIMER_MINUTES.length; i++) {
            choices[i] = SLEEP_TIMER_MINUTES[i] == 0 ? getString(R.string.title_off)
                    : String.format(getString(R.string.format_minutes), SLEEP_TIMER_MINUTES[i]);
            if (SLEEP_TIMER_MINUTES[i] == current) {
                selected = i;
            }
        }
        // Without a positive button a tap on a choice applies it and closes the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.title_sleep_timer)
                .negativeText(R.string.title_cancel)
                .items(choices)
                .itemsCallbackSingleChoice(selected, (dialog, view, which, text) -> {
                    PreferenceHelper.putInt(this, "sleep_timer", SLEEP_TIMER_MINUTES[which]);
                    sendPlaybackAction(".action.ACTION_UPDATE_SLEEP_MODE");
                    return true;
                })
                .show();
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
        startActivity(Intent.createChooser(intent, getString(R.string.title_share)));
    }

    /**
     * Runs the action. The interstitial that counts uses under the key belongs to the ad stand-in,
     * which shows none.
     */
    public void checkAdAndRun(String key, int count, Runnable action) {
        action.run();
    }

    // ------ playback ------

    /**
     * Sends the action (package name + suffix) to the music service.
     */
    public void sendPlaybackAction(String action) {
        Intent intent = new Intent(this, YPYMusicService.class);
        intent.setAction(getPackageName() + action);
        startService(intent);
    }

    public void sendPlaybackActionWithValue(String action, int value) {
        Intent intent = new Intent(this, YPYMusicService.class);
        intent.setAction(getPackageName() + action);
        intent.putExtra("value", value);
        startService(intent);
    }

    /**
     * Adds the track to or removes it from the store's list of the type (8: favourites), which the
     * store keeps across restarts, then refreshes the lists that show it.
     */
    public void toggleFavorite(TrackModel track, int type, boolean like) {
        track.setFavorite(like);
        ArrayList<TrackModel> list = musicStore.getCachedList(type);
        boolean inList = musicStore.containsId(list, track.getId());
        if (like && !inList) {
            TrackModel copy = track.cloneObject();
            copy.setFavorite(true);
            list.add(0, copy);
        } else if (!like && inList) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == track.getId()) {
                    list.remove(i);
                    break;
                }
            }
        }
        // The list is saved off the main thread.
        taskRunner.subscribe(taskRunner.fromCallable(() -> {
            musicStore.notifyTypeChanged(type);
            return true;
        }), new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean changed) {
                updateFragmentsFavorite(track.getId(), like);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Refreshes the favourite mark of the song in the detail lists; subclasses refresh their tabs.
     */
    public void updateFragmentsFavorite(long songId, boolean toFavorite) {
        for (Fragment fragment : detailFragments) {
            if (fragment instanceof MusicListFragment) {
                ((MusicListFragment) fragment).refreshItemById(songId, toFavorite);
            }
        }
    }

    /**
     * Tells its listeners when the queue position of the playing track or its playing state
     * changes, from the player's broadcasts.
     */
    public static class PlaybackStateHelper extends BroadcastReceiver {
        public interface StateListener {
            void onStateChanged(int positionState, boolean playingState);
        }

        private final ArrayList<StateListener> listeners = new ArrayList<>();

        public void addStateListener(StateListener listener) {
            listeners.add(listener);
        }

        void register(Context context) {
            context.registerReceiver(this, new IntentFilter(context.getPackageName() + ".action.ACTION_BROADCAST_PLAYER"));
        }

        void unregister(Context context) {
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listeners.clear();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String keyAction = intent.getStringExtra("KEY_ACTION");
            // Position ticks and sleep countdowns are not state changes.
            if (TextUtils.isEmpty(keyAction) || keyAction.equals(".action.UPDATE_POS")
                    || keyAction.equals(".action.ACTION_UPDATE_SLEEP_MODE")) {
                return;
            }
            int position = PlaybackManager.getInstance().getCurrentIndex();
            boolean playing = keyAction.equals(".action.ACTION_PLAY");
            for (StateListener listener : new ArrayList<>(listeners)) {
                listener.onStateChanged(position, playing);
            }
        }
    }
}
