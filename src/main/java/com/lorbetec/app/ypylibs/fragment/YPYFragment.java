/*
 * Base fragment that takes its configuration and search keyword from its arguments on first
 * creation, or from saved state when recreated, and then calls loadData once. It reads the
 * right-to-left flag from the owning YPYFragmentActivity before loading, and onFirstLoad runs only
 * when that flag is set. Searching stores a keyword and calls reloadData, which clears
 * loadRequested and calls the onRefreshStarted hook. swapInto removes this fragment and shows the
 * fragment found by container id or tag, restoring that fragment's title. Views are bound through
 * ButterKnife in onCreateView and unbound in onDestroy.
 */
package com.lorbetec.app.ypylibs.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorbetec.app.ypylibs.activity.YPYFragmentActivity;

import unnamed.DrawableStateConstants;

public abstract class YPYFragment extends Fragment implements DrawableStateConstants {

    protected YPYFragmentConfigModel configModel;
    protected String keyword;
    protected View rootView;
    private Unbinder fragmentUnbinder;
    private boolean initialized;
    private boolean isRtl;
    private boolean needsRefresh;
    private boolean activityCreated;

    private boolean loadRequested;
    private boolean allowLoadMore;


    /**
     * find the fragment previously added by container id or by tag
     */
    private Fragment findExistingFragment(FragmentActivity activity) {
        // A positive container id takes priority over the tag; with no config model, both lookups
        // are skipped and null is returned.
        int containerId = configModel != null ? configModel.getContainerId() : 0;
        Fragment previousFragment = null;
        if (containerId > 0) {
            previousFragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        } else {
            String tag = configModel != null ? configModel.getFragmentTag() : null;
            if (!TextUtils.isEmpty(tag)) {
                previousFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            }
        }
        return previousFragment;
    }

    /**
     * read the right-to-left flag from the owning YPYFragmentActivity
     */
    private void readRtlFromActivity() {
        try {
            FragmentActivity activity = getActivity();
            // If the host is not a YPYFragmentActivity, isRtl keeps its previous value, which
            // starts as false.
            if (activity instanceof YPYFragmentActivity) {
                YPYFragmentActivity ypyActivity = (YPYFragmentActivity) activity;
                isRtl = ypyActivity.isRtl();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * only filter by keyword and reload data
     */
    public void searchWithKeyword(String keyword, boolean forceSearch) {
        try {
            // A detached fragment is ignored, and so is an empty keyword unless forceSearch is
            // true; a forced empty search clears the filter and reloads.
            if (getActivity() == null || (TextUtils.isEmpty(keyword) && !forceSearch))
                return;
            this.keyword = keyword;
            reloadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * apply a transaction on this fragment and the previously added fragment, restoring that fragment's title
     */
    public void swapInto(YPYFragmentActivity activity) {
        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The removal and the show of the older fragment are committed together in one
            // transaction.
            transaction.remove(this);
            Fragment oldFragment = findExistingFragment(activity);
            if (oldFragment != null) {
                // A found fragment that is not a YPYFragment throws here, and the catch below
                // skips the commit, so nothing changes.
                String title = ((YPYFragment) oldFragment).getTitle();
                if (!TextUtils.isEmpty(title))
                    activity.setActionBarTitle(title);
                transaction.show(oldFragment);
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * get the title
     */
    public String getTitle() {
        return configModel != null ? configModel.getTitle() : null;
    }

    public int getType() {
        // Returns -1 when there is no config, which is the same as the Builder's default type.
        return configModel != null ? configModel.getType() : -1;
    }


    protected boolean hasKeyword() {
        return !TextUtils.isEmpty(keyword);
    }

    /**
     * Uses the same keys that onSaveInstanceState writes; a null bundle leaves both fields
     * unchanged.
     */
    public void restoreConfig(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            configModel = savedInstanceState.getParcelable("configure_model");
            keyword = savedInstanceState.getString("keyword");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialized makes the first-time setup run once per instance; later calls reload only
        // when needsRefresh is set.
        if (!initialized) {
            initialized = true;

            // A fresh fragment reads the arguments it was created with, and a recreated one reads
            // its saved state.
            if (savedInstanceState == null)
                restoreConfig(getArguments());
            else
                restoreConfig(savedInstanceState);

            // The right-to-left flag must be read before loadData so the onFirstLoad decision uses
            // the current activity.
            readRtlFromActivity();
            loadData();
            if (isRtl)
                onFirstLoad();

        } else if (needsRefresh) {
            readRtlFromActivity();
            loadData();
            if (isRtl)
                onFirstLoad();

        }
        // Set only after the first setup, so that onStart cannot reload before the config has been
        // restored.
        activityCreated = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        // A null view leaves fragmentUnbinder null, and onDestroy checks for that.
        if (rootView != null)
            fragmentUnbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragmentUnbinder != null)
            fragmentUnbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a config, nothing is saved, not even the keyword, so after recreation
        // configModel stays null.
        if (configModel == null) return;
        outState.putParcelable("configure_model", configModel);
        // An empty keyword is not saved and comes back as null.
        if (hasKeyword())
            outState.putString("keyword", keyword);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsRefresh && activityCreated) {
            loadData();
        }
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void loadData();

    public void onFirstLoad() {

    }

    public void refreshItemAt(int position) {

    }

    public boolean handleBack() {
        // The default false means the fragment does not consume back; subclasses return true to
        // handle it.
        return false;
    }


    public void clearKeyword() {
        // loadRequested is reset only when a keyword was actually cleared.
        if (hasKeyword()) {
            keyword = null;
            setLoadRequested(false);
        }
    }


    /**
     * force to reload data
     */
    public void reloadData() {
        // This is cleared before the refresh starts so a subclass loads again instead of keeping
        // stale results.
        setLoadRequested(false);
        onRefreshStarted();
    }

    public void onRefreshStarted() {

    }


    public void onVisible() {

    }


    protected boolean isAllowLoadMore() {
        return allowLoadMore;
    }

    public void setAllowLoadMore(boolean allowLoadMore) {
        this.allowLoadMore = allowLoadMore;
    }

    protected boolean isLoadRequested() {
        return loadRequested;
    }

    /**
     * Cleared by reloadData and clearKeyword so that subclasses know a new load is needed.
     */
    public void setLoadRequested(boolean loadRequested) {
        this.loadRequested = loadRequested;
    }
}
