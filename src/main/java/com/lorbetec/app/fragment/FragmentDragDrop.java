/*
 * Hosts a two-page pager for the player screen: a home page (FragmentDragDropHome) and a queue
 * page (FragmentDragDropList), both built through the child fragment factory in loadData. Player
 * callbacks from PlayerListener are passed on to whichever page handles them. Queue edits coming
 * from the pages (remove, move, play) go first to the PlaybackManager singleton and then to the
 * home page. The current page index is saved as "top_index", and restoreConfig puts it into
 * topIndex for setupPager to reopen; without it, the home page opens. Pressing back on the queue
 * page returns to home, and the track options sheet lives in optionsDialog until it is cancelled
 * or the fragment is destroyed.
 */
package com.lorbetec.app.fragment;

import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.fragment.YPYFragment;
import com.lorbetec.app.ypylibs.fragment.YPYFragmentConfigModel;
import com.lorbetec.app.ypylibs.fragment.YPYFragmentPagerAdapter;
import com.lorbetec.app.ypylibs.model.AbstractModel;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;
import com.lorbetec.app.ypylibs.view.YPYViewPager;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.PlaybackManager;
import unnamed.PlayerListener;
import unnamed.OptionsSheetBuilder;
import unnamed.OptionsSheetDialog;

public class FragmentDragDrop extends YPYFragment implements PlayerListener, AppConstants {
    @BindView(R.id.view_pager_drag_drop)
    YPYViewPager mViewPager;
    protected MusicMainActivity activity;
    private FragmentDragDropHome homeFragment;
    private FragmentDragDropList listFragment;
    /**
     * Pages in pager order, home first and queue second. onDestroy sets this to null, which is why
     * the later callbacks check it.
     */
    private ArrayList<YPYFragment> fragments = new ArrayList<>();
    /**
     * The page to reopen, read from saved state; -1 means none, so setupPager falls back to the
     * home page.
     */
    private int topIndex = -1;
    /**
     * The open options sheet, if any; it is cleared once dismissed so it is not dismissed twice.
     */
    private OptionsSheetDialog optionsDialog;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        return inflater.inflate(R.layout.fragment_drag_drop_detail, container, false);
    }

    @Override
    public void onFirstLoad() {
        if (homeFragment != null) {
            homeFragment.onFirstLoad();
        }
        if (listFragment != null) {
            listFragment.onFirstLoad();
        }
    }

    private void dismissOptionsDialog() {
        try {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        activity = (MusicMainActivity) getActivity();
        // Returning true consumes every touch on the background image, so taps do not reach the
        // views beneath it.
        rootView.findViewById(R.id.img_bg_drag_drop).setOnTouchListener((v, event) -> true);
        setupPager();
    }

    private void setupPager() {
        Bundle homeFragmentParam = new Bundle();
        YPYFragmentConfigModel configModel = YPYFragmentConfigModel.Builder.createBasic(15).build();
        homeFragmentParam.putParcelable("configure_model", configModel);
        homeFragment = (FragmentDragDropHome) getChildFragmentManager().getFragmentFactory().instantiate(activity.getClassLoader(), FragmentDragDropHome.class.getName());
        homeFragment.setArguments(homeFragmentParam);
        fragments.add(homeFragment);
        //enable load more.
        homeFragment.setAllowLoadMore(true);
        Bundle queueFragmentParams = new Bundle();
        YPYFragmentConfigModel.Builder configBuilder = YPYFragmentConfigModel.Builder.createTabbed(16);
        // The queue page has neither load-more nor pull-to-refresh.
        configBuilder.setAllowLoadMore(false);
        configBuilder.setAllowRefresh(false);

        queueFragmentParams.putParcelable("configure_model", configBuilder.build());
        listFragment = (FragmentDragDropList) getChildFragmentManager().getFragmentFactory().instantiate(activity.getClassLoader(), FragmentDragDropList.class.getName());
        listFragment.setArguments(queueFragmentParams);
        fragments.add(listFragment);


        YPYFragmentPagerAdapter viewPagerAdapter = new YPYFragmentPagerAdapter(getChildFragmentManager(), fragments, mViewPager);
        mViewPager.setAdapter(viewPagerAdapter);
        // The limit equals the page count, so swiping keeps both pages alive instead of recreating
        // them.
        mViewPager.setOffscreenPageLimit(fragments.size());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    YPYFragment item = fragments.get(position);
                    item.onRefreshStarted();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Reopens the saved page, or the home page on a first start.
        if (topIndex >= 0) {
            mViewPager.setCurrentItem(topIndex);
        } else {
            mViewPager.setCurrentItem(fragments.indexOf(homeFragment));
        }
    }

    void showListPage() {
        if (mViewPager != null && listFragment != null && fragments != null) {
            mViewPager.setCurrentItem(fragments.indexOf(listFragment));
        }
    }

    /**
     * A favorite change reaches both pages: home updates its liked state, and the queue page
     * refreshes the row with that id.
     */
    public void onFavoriteChanged(long songId, boolean isFavorite) {
        if (homeFragment != null) {
            homeFragment.updateTrackLiked(songId, isFavorite);
        }
        if (listFragment != null) {
            listFragment.refreshItemById(songId, isFavorite);
        }
    }

    /**
     * The current track is read before removeAt, so the comparison uses the queue as it was before
     * the removal. The same position indexes both the manager's queue and the home page. If the
     * removed track was the one playing, playback moves on while items remain and stops when the
     * queue is empty. Synchronized with moveTrack so the two edits never interleave.
     */
    synchronized void removeTrack(TrackModel track, int position) {
        AbstractModel currentTrack = PlaybackManager.getInstance().getCurrentModel();
        boolean isSameTrack = currentTrack != null && currentTrack.equals(track);
        PlaybackManager.getInstance().removeAt(position);
        if (homeFragment != null) {
            homeFragment.removeTrackAt(position);
        }
        if (isSameTrack) {
            activity.sendPlaybackAction(PlaybackManager.getInstance().hasItems() ? ".action.ACTION_PLAY" : ".action.ACTION_STOP");
        }
    }

    /**
     * Swaps the entries at the two positions in the manager, then mirrors the change on the home
     * page with the same indices.
     */
    synchronized void moveTrack(int fromPosition, int toPosition) {
        PlaybackManager.getInstance().swap(fromPosition, toPosition);
        if (homeFragment != null) {
            homeFragment.moveTrack(fromPosition, toPosition);
        }
    }

    void showTrackOptions(final TrackModel trackModel) {
        // The artist and album entries appear only when their ids are positive. Each negative item
        // id maps back to an action in the click listener.
        OptionsSheetBuilder builder = new OptionsSheetBuilder(activity, R.style.AppTheme_BottomSheetDialog);
        //custom option.
        builder.setMode(Menu.NONE);
        builder.setBackgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.setItemTextColor(getResources().getColor(R.color.dialog_color_text));
        builder.setDividerBackground(R.drawable.dialog_divider);
        builder.expandOnStart(true);
        builder.setIconTintColor(getResources().getColor(R.color.dialog_color_accent));
        builder.setItemClickListener(item -> {
            switch (item.getItemId()) {
                case -11:
                    activity.showSongInfo(trackModel);
                    break;
                case -6:
                    activity.openAlbumOrArtist(trackModel, -6);
                    break;
                case -5:
                    activity.openAlbumOrArtist(trackModel, -5);
                    break;
                case -3:
                    activity.shareTrack(trackModel);
                    break;
                case -12:
                    activity.setRingtoneOrNotification(RingtoneManager.TYPE_RINGTONE, trackModel);
                    break;
                case -13:
                    activity.setRingtoneOrNotification(RingtoneManager.TYPE_NOTIFICATION, trackModel);
                    break;
                default:
                    break;
            }
        });
        builder.addTitleItem(R.string.title_options);
        builder.addDividerItem();
        if (trackModel.getArtistId() > 0) {
            builder.addItem(-5, R.string.title_go_to_artist, activity.getMenuIcon(R.drawable.ic_menu_artist_24dp));
        }
        if (trackModel.getAlbumId() > 0) {
            builder.addItem(-6, R.string.title_go_to_album, activity.getMenuIcon(R.drawable.ic_menu_album_24dp));
        }
        builder.addItem(-12, R.string.title_set_as_ringtone, activity.getMenuIcon(R.drawable.ic_menu_ringtone_24dp));
        builder.addItem(-13, R.string.title_set_as_notification, activity.getMenuIcon(R.drawable.ic_menu_notification_24dp));
        builder.addItem(-11, R.string.title_song_info, activity.getMenuIcon(R.drawable.ic_menu_info_24dp));
        builder.addItem(-3, R.string.title_share, activity.getMenuIcon(R.drawable.ic_menu_share_24dp));
        // The dialog is kept so that dismissOptionsDialog can close it on cancel or on destroy.
        optionsDialog = builder.createDialog();
        //detect when cancelled.
        optionsDialog.setOnCancelListener(view -> {
            dismissOptionsDialog();
        });
        optionsDialog.show();

    }

    /**
     * Starts playback only when the track differs from the current one and the manager accepts it
     * as current, so tapping the playing track does nothing.
     */
    void playIfNotCurrent(YPYMusicModel music) {
        AbstractModel track = PlaybackManager.getInstance().getCurrentModel();
        boolean isSame = track != null && track.equals(music);
        if (!isSame) {
            if (PlaybackManager.getInstance().setCurrentModel(music)) {
                activity.sendPlaybackAction(".action.ACTION_PLAY");
            }
        }
    }

    /**
     * Asks the home page to resize its artwork, passing true.
     */
    public void refreshHome() {
        if (homeFragment != null) {
            homeFragment.updateArtworkSize(true);
        }
    }

    public void refreshList() {
        //only refresh when the queue is in actived.
        try {
            if (listFragment != null) {
                // The flag is cleared even when the queue page is off screen; only a queue page
                // that is currently shown gets a refresh right away.
                listFragment.setLoadRequested(false);
                int position = mViewPager.getCurrentItem();
                if (position == fragments.indexOf(listFragment)) {
                    listFragment.onRefreshStarted();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTrackChanged(YPYMusicModel track) {
        if (homeFragment != null) {
            homeFragment.onTrackChanged(track);
        }
    }

    @Override
    public void onSleepTimerUpdated(long time) {
        if (homeFragment != null) {
            homeFragment.onSleepTimerUpdated(time);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (homeFragment != null) {
            homeFragment.onPlayStateChanged(isPlaying);
        }
        // The queue page gets an onVisible call on every play-state change.
        if (listFragment != null) {
            listFragment.onVisible();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (homeFragment != null) {
            homeFragment.onLoadingChanged(isLoading);
        }
    }

    @Override
    public void onQueueChanged() {
        try {
            if (mViewPager != null && fragments != null && fragments.size() > 0) {
                if (homeFragment != null) {
                    homeFragment.onQueueChanged();
                    mViewPager.setCurrentItem(fragments.indexOf(homeFragment));
                }
                refreshList();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPositionUpdated(long position) {
        if (homeFragment != null) {
            homeFragment.onPositionUpdated(position);
        }
    }

    // go back to the home page when the queue page is shown
    @Override
    public boolean handleBack() {
        try {
            // The value is -1 when the pager is gone. The back press is handled here only while
            // the queue page is current; otherwise it goes to the base.
            int position = mViewPager != null ? mViewPager.getCurrentItem() : -1;
            if (fragments != null && fragments.size() > 0 && position == fragments.indexOf(listFragment)) {
                mViewPager.setCurrentItem(fragments.indexOf(homeFragment));
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.handleBack();
    }

    @Override
    public void onDestroy() {
        // Closes any open sheet and drops the page list before the base destroy runs.
        dismissOptionsDialog();
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle config) {
        super.onSaveInstanceState(config);
        // Saves the current page so restoreConfig can bring it back.
        if (mViewPager != null && mViewPager.getCurrentItem() >= 0) {
            config.putInt("top_index", mViewPager.getCurrentItem());
        }
    }

    @Override
    public void restoreConfig(Bundle restoredConfig) {
        super.restoreConfig(restoredConfig);
        // When the key is missing, topIndex is -1, so the home page opens.
        if (restoredConfig != null) {
            topIndex = restoredConfig.getInt("top_index", -1);
        }
    }
}
