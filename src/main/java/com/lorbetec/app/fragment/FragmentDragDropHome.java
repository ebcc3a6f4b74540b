/*
 * Drives the expanded now-playing panel: it mirrors playback state reported through the
 * PlayerListener callbacks into the bound views, and turns button taps into preference changes or
 * playback actions sent through the hosting activity. loadData captures the activity and wires the
 * seek, like and spark listeners. If the playback manager already has items, it then replays
 * loading, play state, current track and queue, so the panel matches a session already in
 * progress. The queue is held as a shallow clone in mPlaylist and shown in a pager. Swiping to a
 * page asks the parent fragment, after a 300 ms debounce on mHandler, to play that track. Removal
 * and reordering edit that copy, then re-select the pager page from the manager's current index.
 */
package com.lorbetec.app.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.adapter.TrackPagerAdapter;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.fragment.YPYFragment;
import com.lorbetec.app.ypylibs.model.AbstractModel;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;
import com.lorbetec.app.ypylibs.view.YPYViewPager;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.elvelix.widget.EqualizerView;
import com.elvelix.widget.FloatMusicButton;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppConstants;
import unnamed.FormatUtils;
import unnamed.PlaybackManager;
import unnamed.PlayerListener;
import unnamed.PreferenceHelper;

/**
 * Both the class's own onClick and the annotated click bindings route taps here; AppConstants is
 * implemented only for its constants.
 */
public class FragmentDragDropHome extends YPYFragment implements PlayerListener, AppConstants, View.OnClickListener {

    @BindView(R.id.layout_img)
    RelativeLayout mLayoutImg;
    @BindView(R.id.tv_current_time)
    AppCompatTextView mTvCurrentTime;
    @BindView(R.id.tv_duration)
    AppCompatTextView mTvDuration;
    @BindView(R.id.seekBar1)
    IndicatorSeekBar mSeekBar;
    @BindView(R.id.view_pager_playing)
    YPYViewPager mViewPager;
    @BindView(R.id.equalizer)
    EqualizerView mEqualizerView;
    @BindView(R.id.tv_drag_song)
    AppCompatTextView mTvDragSong;
    @BindView(R.id.tv_drag_singer)
    AppCompatTextView mTvDragSinger;
    @BindView(R.id.tv_sleep_timer)
    AppCompatTextView mTvSleepTimer;
    @BindView(R.id.btn_repeat)
    AppCompatImageView mBtnRepeat;
    @BindView(R.id.fb_play)
    FloatMusicButton mBtnPlay;
    @BindView(R.id.btn_shuffle)
    AppCompatImageView mBtnShuffle;
    @BindView(R.id.btn_favourite)
    LikeButton mBtnFavorite;
    @BindView(R.id.spark_button)
    SparkButton mIconBigFav;
    @BindView(R.id.layout_control_bt)
    View mLayoutBottomControl;
    @BindView(R.id.play_progressBar1)
    AVLoadingIndicatorView mProgressBar;

    /**
     * Set in onDestroy and checked by updateArtworkSize, so layout work is skipped once the
     * fragment is torn down.
     */
    private boolean mDestroyed;
    /**
     * Null until loadData runs; most callbacks return early while it is null, so state reported
     * before loading has no effect on the views.
     */
    protected MusicMainActivity mActivity;

    /**
     * Zero means the artwork area has not been measured yet. It holds the smaller side of
     * mLayoutImg before margins are subtracted.
     */
    private int mArtworkSize;
    private TrackPagerAdapter mAdapter;
    /**
     * Local copy of the manager's queue, replaced by onQueueChanged. removeTrackAt and moveTrack
     * change it in place, and onPageSelected reads it to find the swiped track.
     */
    private ArrayList<? extends YPYMusicModel> mPlaylist;

    /**
     * Holds the delayed play request from page swipes. It is emptied on each new selection, on
     * queue change and in onDestroy, so only the latest pending request can run.
     */
    private android.os.Handler mHandler = new android.os.Handler();

    public FragmentDragDropHome() {

    }

    /**
     * The current model and parent fragment are read before the switch for every click, though
     * only some branches use them. The cast assumes the current model is a TrackModel, and a null
     * model is passed on as null.
     */
    @OnClick({R.id.btn_close, R.id.btn_repeat, R.id.fb_play, R.id.btn_shuffle,
            R.id.btn_add_playlist, R.id.btn_cut_ringtone, R.id.btn_list_play, R.id.btn_menu,
            R.id.btn_clock, R.id.btn_next, R.id.btn_prev})
    @Override
    public void onClick(View view) {

        TrackModel currentTrack = (TrackModel) PlaybackManager.getInstance().getCurrentModel();
        FragmentDragDrop parentFragment = (FragmentDragDrop) getParentFragment();
        switch (view.getId()) {
            case R.id.btn_close:
                mActivity.dragDropController.collapseSheet();
                break;
            case R.id.btn_repeat:
                // Repeat mode cycles 0, 1, 2, 0. For example, a stored 2 becomes 3 and wraps to 0.
                // Any stored value above 1, or below 0, also ends at 0 after the increment.
                int repeatMode = PreferenceHelper.getInt(mActivity, "repeat_type");
                repeatMode++;
                if (repeatMode > 2) {
                    repeatMode = 0;
                }
                PreferenceHelper.putInt(mActivity, "repeat_type", repeatMode);
                setRepeatMode(repeatMode);
                break;
            case R.id.fb_play:
                // The play button's icon is not changed here; it follows the later
                // onPlayStateChanged callback.
                mActivity.sendPlaybackAction(".action.ACTION_TOGGLE_PLAYBACK");
                break;
            case R.id.btn_shuffle:
                // The stored flag is flipped and saved; only the button tint is updated locally.
                boolean shuffle = !PreferenceHelper.getBoolean(mActivity, "is_Shuffle");
                PreferenceHelper.putBoolean(mActivity, "is_Shuffle", shuffle);
                updateShuffleTint(shuffle);
                break;
            case R.id.btn_add_playlist:
                mActivity.addToPlaylist(currentTrack);
                break;
            case R.id.btn_cut_ringtone:
                mActivity.startRingtoneCut(currentTrack);
                break;
            case R.id.btn_menu:
                if (parentFragment != null) {
                    parentFragment.showTrackOptions(currentTrack);
                }
                break;
            case R.id.btn_clock:
                mActivity.showSleepTimerDialog();
                break;
            case R.id.btn_list_play:
                if (parentFragment != null) {
                    parentFragment.showListPage();
                }
                break;
            case R.id.btn_next:
                mActivity.sendPlaybackAction(".action.ACTION_NEXT");
                break;
            case R.id.btn_prev:
                mActivity.sendPlaybackAction(".action.ACTION_PREVIOUS");
                break;
        }
    }

    /**
     * Mode 0 shows the repeat-all icon in the secondary text colour (the off look), 1 shows
     * repeat-one in the accent colour, and 2 shows repeat-all in the accent colour. Any other
     * value leaves the button as it was.
     */
    private void setRepeatMode(int repeatMode) {
        if (repeatMode == 0) {
            ColorStateList buttonColor = AppCompatResources.getColorStateList(mActivity, R.color.play_color_secondary_text);
            mBtnRepeat.setImageResource(R.drawable.ic_repeat_all_36dp);
            mBtnRepeat.setSupportImageTintList(buttonColor);
        } else if (repeatMode == 1) {
            ColorStateList buttonColor = AppCompatResources.getColorStateList(mActivity, R.color.seek_bar_color);
            mBtnRepeat.setImageResource(R.drawable.ic_repeat_one_36dp);
            mBtnRepeat.setSupportImageTintList(buttonColor);
        } else if (repeatMode == 2) {
            ColorStateList buttonColor = AppCompatResources.getColorStateList(mActivity, R.color.seek_bar_color);
            mBtnRepeat.setImageResource(R.drawable.ic_repeat_all_36dp);
            mBtnRepeat.setSupportImageTintList(buttonColor);
        }
    }

    private void updateShuffleTint(boolean shuffle) {
        ColorStateList buttonColor = AppCompatResources.getColorStateList(mActivity,
                shuffle ? R.color.seek_bar_color : R.color.play_color_secondary_text);
        mBtnShuffle.setSupportImageTintList(buttonColor);
    }

    /**
     * Two callers with different meanings. The like button passes animate false and the wanted
     * state in like. The pager double-tap passes animate true, which ignores like and flips the
     * track's current favourite state. Nothing happens without a current track or before loadData.
     */
    private void updateFavorite(boolean like, boolean animate) {
        AbstractModel track = PlaybackManager.getInstance().getCurrentModel();
        if (track == null || mActivity == null) {
            return;
        }

        // For example, a double tap on a track already marked favourite gives like false, so the
        // spark is hidden and the track is unliked.
        if (animate) {
            like = !track.isFavorite();
        }

        if (animate) {
            if (like) {
                // The big spark animates only when a double tap turns a track into a favourite;
                // the spark listener hides it again when the animation ends.
                mIconBigFav.setVisibility(View.VISIBLE);
                mIconBigFav.playAnimation();
            } else {
                mIconBigFav.setVisibility(View.INVISIBLE);
            }
        }

        mActivity.toggleFavorite((TrackModel) track, 8, like);
    }

    private void setPlaylist(ArrayList<? extends YPYMusicModel> playlist, int currentTrackIndex) {
        if (mActivity == null || mViewPager == null) {
            return;
        }
        // The first call creates the adapter and attaches the double-tap handler. Later calls only
        // hand the adapter the new list, so that handler is attached once.
        if (mAdapter == null) {
            mAdapter = new TrackPagerAdapter(mActivity, playlist);
            mAdapter.setOnDoubleTapListener(() -> {
                updateFavorite(false, true);
            });
            mViewPager.setAdapter(mAdapter);
        } else {
            mAdapter.setTracks(playlist);
        }

        // The listener of an earlier call is replaced, not added to.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // The position is checked against the list as it is when the event fires,
                    // because mPlaylist may have been replaced since the listener was registered.
                    if (mPlaylist != null && position >= 0 && position < mPlaylist.size()) {
                        YPYMusicModel track = mPlaylist.get(position);
                        // Every pending request is dropped before a new one is posted, so quick
                        // swipes only play the last page. Swiping from page 3 to 4 to 5 within 300
                        // ms schedules track 5 alone.
                        mHandler.removeCallbacksAndMessages(null);
                        if (track != null) {
                            mHandler.postDelayed(() -> {
                                FragmentDragDrop fragment = (FragmentDragDrop) getParentFragment();
                                if (fragment != null) {
                                    // Page changes made in code by onTrackChanged, removeTrackAt,
                                    // moveTrack and the posted setCurrentItem below also reach
                                    // this listener and schedule this call.
                                    fragment.playIfNotCurrent(track);
                                }
                            }, 300);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Assigned after the listener is installed; the listener reads the field when a page is
        // selected, not when it is registered.
        mPlaylist = playlist;
        if (currentTrackIndex >= 0) {
            // Posted to the pager's message queue so the selection runs after this adapter update.
            // A negative index leaves the page unchanged.
            mViewPager.post(() -> mViewPager.setCurrentItem(currentTrackIndex));
        }
    }

    /**
     * Marks the track with this id as favourite or not in the local list through the activity's
     * music store. It refreshes the heart only when that id is the one now playing. A null or
     * empty list skips both steps.
     */
    void updateTrackLiked(long id, boolean isFavorite) {

        if (mActivity == null) {
            return;
        }
        if (mPlaylist != null && mPlaylist.size() > 0) {
            mActivity.musicStore.setFavorite(mPlaylist, id, isFavorite);

            // Update favorite button state
            AbstractModel current = PlaybackManager.getInstance().getCurrentModel();
            final boolean isCurrentTrack = current != null && current.getId() == id;
            if (isCurrentTrack && mBtnFavorite != null) {
                // runOnUiThread keeps the button change on the UI thread whichever thread calls
                // this method.
                mActivity.runOnUiThread(() -> mBtnFavorite.setLiked(isFavorite));
            }
        }
    }

    /**
     * Synchronized on the fragment with moveTrack. An out-of-range position throws inside
     * List.remove; the exception is caught and printed, and nothing else changes.
     */
    synchronized void removeTrackAt(int position) {
        try {
            if (mPlaylist != null && mPlaylist.size() > 0) {
                YPYMusicModel track = mPlaylist.remove(position);
                if (track != null) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    int selectedPosition = PlaybackManager.getInstance().getCurrentIndex();
                    // The index is checked against the shortened list. With five tracks, after
                    // removing index 4, a current index of 4 fails the test and the pager is not
                    // moved.
                    if (selectedPosition >= 0 && selectedPosition < mPlaylist.size()) {
                        mViewPager.setCurrentItem(selectedPosition);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exchanges the two entries rather than shifting those between them. For example, [A,B,C,D]
     * with 0 and 2 becomes [C,B,A,D]. Invalid indexes throw and are caught.
     */
    synchronized void moveTrack(int fromPosition, int toPosition) {
        try {
            if (mPlaylist != null && mPlaylist.size() > 0) {
                Collections.swap(mPlaylist, fromPosition, toPosition);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                int selectedPosition = PlaybackManager.getInstance().getCurrentIndex();
                mViewPager.setCurrentItem(selectedPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sizes the pager as a square that fits mLayoutImg minus a dialog margin on each side. The
     * work is posted so it reads measured sizes after layout.
     */
    void updateArtworkSize(boolean force) {
        try {
            if (mDestroyed) {
                return;
            }
            if (mLayoutImg != null && mViewPager != null) {
                // Runs only once unless forced; a zero measurement returns before storing
                // mArtworkSize, so the next call tries again.
                if (mArtworkSize == 0 || force) {
                    // Adjust artwork size
                    mLayoutImg.post(() -> {
                        int dialogMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
                        int width = mLayoutImg.getMeasuredWidth();
                        int height = mLayoutImg.getMeasuredHeight();

                        if (width <= 0 || height <= 0) {
                            return;
                        }
                        // For example, a 1080 by 900 area with a margin of 24 stores 900 and sets
                        // the pager to 852 by 852.
                        int finalSize = width > height ? height : width;
                        mArtworkSize = finalSize;
                        finalSize -= dialogMargin * 2;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                        params.width = finalSize;
                        params.height = finalSize;
                        mViewPager.setLayoutParams(params);
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTrackChanged(YPYMusicModel track) {
        try {
            if (mActivity != null) {
                mTvDragSong.setText(track.getName());
                String artistName = track.getArtist();
                // Empty artist names and the literal "<unknown>", in any letter case, show the
                // localized unknown-artist text.
                if (TextUtils.isEmpty(artistName) || artistName.equalsIgnoreCase("<unknown>")) {
                    mTvDragSinger.setText(R.string.title_unknown_artist);
                } else {
                    mTvDragSinger.setText(artistName);
                }

                mBtnFavorite.setLiked(track.isFavorite());

                // select the page of the current track
                if (mAdapter != null && mPlaylist != null && mPlaylist.size() > 0) {
                    int selectedPosition = PlaybackManager.getInstance().getCurrentIndex();
                    if (selectedPosition >= 0 && selectedPosition < mPlaylist.size()) {
                        mViewPager.setCurrentItem(selectedPosition);
                    }
                }

                //  update artwork size
                updateArtworkSize(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSleepTimerUpdated(long remainTime) {
        try {
            if (mTvSleepTimer != null) {
                if (remainTime > 0) {
                    mTvSleepTimer.setVisibility(View.VISIBLE);
                    mTvSleepTimer.setText(FormatUtils.formatTime(remainTime));
                } else {
                    mTvSleepTimer.setVisibility(View.INVISIBLE);
                    mTvSleepTimer.setText("00:00");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (mActivity == null) {
            return;
        }
        // The mode picks the button's morph direction, and the equalizer bars run only while
        // playing.
        mBtnPlay.setMode(isPlaying ? FloatMusicButton.MusicState.PLAY_TO_PAUSE : FloatMusicButton.MusicState.PAUSE_TO_PLAY);
        if (isPlaying) {
            mEqualizerView.animateBars();
        } else {
            mEqualizerView.stopBars();
        }
    }

    @Override
    public void onLoadingChanged(boolean isWaiting) {
        try {
            if (mActivity == null) {
                return;
            }

            if (isWaiting) {
                mLayoutBottomControl.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.show();

                if (mEqualizerView.isAnimating()) {
                    mEqualizerView.stopBars();
                }

                mTvCurrentTime.setText("00:00");
                mTvDuration.setText("00:00");
                mSeekBar.setProgress(0);
            } else {
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.hide();
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                mLayoutBottomControl.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onQueueChanged() {
        try {
            mHandler.removeCallbacksAndMessages(null);
            ArrayList<YPYMusicModel> trackList = PlaybackManager.getInstance().getPlaylist();
            if (trackList != null) {
                int currentIndex = PlaybackManager.getInstance().getCurrentIndex();
                // ArrayList.clone makes a shallow copy, so the local removes and swaps reorder the
                // copy and leave the manager's list alone, while the track objects stay shared.
                setPlaylist((ArrayList<YPYMusicModel>) trackList.clone(), currentIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPositionUpdated(long position) {
        try {
            YPYMusicModel currentTrack = PlaybackManager.getInstance().getCurrentModel();
            if (currentTrack == null || position <= 0 || currentTrack.getDuration() <= 0) {
                return;
            }

            mTvCurrentTime.setText(FormatUtils.formatTime(position));
            mTvDuration.setText(FormatUtils.formatTime(currentTrack.getDuration()));
            // Progress is a 0 to 100 percentage; for example, 45000 of 180000 gives 25, and the
            // int cast truncates 59.9 to 59.
            int progress = (int) (((float) position / (float) currentTrack.getDuration()) * 100.0f);
            mSeekBar.setProgress(progress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_drag_drop_home, container, false);
    }

    @Override
    public void onFirstLoad() {
        try {
            // Init next/prev button image, swapped for right-to-left
            AppCompatImageView btnNext = rootView.findViewById(R.id.btn_next);
            AppCompatImageView btnPrev = rootView.findViewById(R.id.btn_prev);
            btnNext.setImageResource(R.drawable.ic_skip_previous_white_36dp);
            btnPrev.setImageResource(R.drawable.ic_skip_next_white_36dp);
            // A scale of -1 mirrors the seek bar so it fills from the right; getProgress still
            // returns the same 0 to 100 value, so the seek math is unchanged.
            mSeekBar.setScaleX(-1.0f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        // Must run before the callbacks can affect the views, since they check mActivity. Shuffle
        // and repeat buttons are restored from the saved preferences.
        mActivity = (MusicMainActivity) getActivity();
        updateShuffleTint(PreferenceHelper.getBoolean(mActivity, "is_Shuffle"));
        int repeatMode = PreferenceHelper.getInt(mActivity, "repeat_type");
        setRepeatMode(repeatMode);
        mViewPager.setPagingEnabled(true);

        mEqualizerView.setAnimationDuration(3000);
        mEqualizerView.stopBars();

        mSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // A seek is sent only when an audio session exists. The percentage is converted
                // back to a position: progress 25 on a duration of 180000 gives 45000.
                if (PlaybackManager.getInstance().hasAudioSession()) {
                    YPYMusicModel currentTrack = PlaybackManager.getInstance().getCurrentModel();
                    if (currentTrack != null) {
                        int newPosition = (int) ((indicatorSeekBar.getProgress() * currentTrack.getDuration()) / 100.0f);
                        mActivity.sendPlaybackActionWithValue(".action.UPDATE_POS", newPosition);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onSeeking(SeekParams seekParams) {

            }
        });

        // The heart passes its new state straight through, with no spark animation.
        mBtnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                updateFavorite(true, false);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                updateFavorite(false, false);
            }
        });

        mIconBigFav.setEventListener(new SparkEventListener() {
            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {
                mIconBigFav.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onEvent(ImageView button, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {

            }
        });

        updateArtworkSize(false);

        // State is replayed only when the manager has items, in the order loading, play state,
        // track, then queue.
        if (PlaybackManager.getInstance().hasItems()) {
            onLoadingChanged(PlaybackManager.getInstance().isPreparing());
            onPlayStateChanged(PlaybackManager.getInstance().isPlaying());
            onTrackChanged(PlaybackManager.getInstance().getCurrentModel());
            onQueueChanged();
        }
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mEqualizerView != null) {
            mEqualizerView.stopBars();
            mEqualizerView.release();
        }
        super.onDestroy();

        if (mPlaylist != null) {
            mPlaylist.clear();
            mPlaylist = null;
        }
    }
}
