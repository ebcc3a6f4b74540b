/*
 * Keeps a mini player bar and an expandable bottom sheet in step with playback, and turns taps on
 * the bar into action strings sent through the activity. Playback updates arrive as broadcasts:
 * PlaybackReceiver unpacks a key and a long value and passes them to handleAction. handleAction
 * switches the spinner, the play icon and sheet visibility, and forwards events to the optional
 * PlayerListener. The sheet's state, the keepExpanded flag and peekHeight are shared by the sheet
 * callback, the expand and collapse helpers and setSheetVisible. The constructor binds views and
 * sets up the sheet at once, so the activity's layout must already be inflated. Broadcasts are
 * handled only between registerPlaybackReceiver and releasePlaybackReceiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.db.AppDatabase;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.imageloader.GlideImageLoader;
import com.lorbetec.app.ypylibs.model.AbstractModel;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;
import com.lorbetec.app.ypylibs.view.CircularProgressBar;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the mini player controls, the expandable bottom sheet and playback transport actions.
 */
public class MiniPlayerController implements View.OnClickListener {

    private final MusicMainActivity activity;

    private AppCompatTextView btnSmallNext;
    private AppCompatTextView btnSmallPrev;
    private AppCompatTextView tvSmallInfo;
    private AppCompatTextView tvSmallSubInfo;
    private AppCompatTextView btnSmallPlay;

    private AppCompatImageView imgSmallSong;
    private CircularProgressBar progressLoading;
    private RelativeLayout layoutSmallControl;
    private FrameLayout dragDropContainer;
    private View layoutTotalDragDrop;
    private View layoutMiniControl;

    private YPYBottomSheetBehavior<View> sheetBehavior;

    private PlaybackReceiver playbackReceiver;

    /**
     * Height of the collapsed sheet; it is given to the behavior and reported to the sheet
     * listener on each visibility change.
     */
    private int peekHeight;

    /**
     * Passed as the sheet's lock flag after it expands and after collapseSheet, while a drag to
     * collapsed always sets the flag to true.
     */
    private boolean keepExpanded;

    private SheetVisibilityListener sheetListener;

    private PlayerListener playerListener;

    private final AppDatabase database;

    public interface SheetVisibilityListener {
        void onSheetVisibilityChanged(boolean visible, int peekHeight);
    }

    public MiniPlayerController(@NonNull MusicMainActivity activity,
                                @Nullable PlayerListener playerListener,
                                int peekHeight) {
        this.activity = activity;
        this.peekHeight = peekHeight;
        this.playerListener = playerListener;
        // May be null; recordPlayHistory checks this before use.
        this.database = AppDatabaseProvider.getInstance(activity.getApplicationContext()).getDatabase();
        bindViews();
    }

    /**
     * The spinner and the control row swap places, so exactly one of them is visible at a time.
     */
    private void showLoading(boolean loading) {
        progressLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        layoutMiniControl.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (playerListener != null) {
            playerListener.onLoadingChanged(loading);
        }
    }

    /**
     * The icon is reset to play first, and ACTION_PLAY is sent only when the manager accepts the
     * model. If anything throws, a stop is sent so the service does not keep running with a
     * half-set track.
     */
    private void playTrack(YPYMusicModel data) {
        try {
            btnSmallPlay.setText(Html.fromHtml(activity.getString(R.string.icon_play_circle)));
            if (PlaybackManager.getInstance().setCurrentModel(data)) {
                activity.sendPlaybackAction(".action.ACTION_PLAY");
            }
        } catch (Exception e) {
            e.printStackTrace();
            btnSmallPlay.setText(Html.fromHtml(activity.getString(R.string.icon_play_circle)));
            activity.sendPlaybackAction(".action.ACTION_STOP");
        }
    }

    /**
     * Runs on the task runner from updateQueue. A known id only gets a new played time, and an
     * unknown one gets a new entity with count 1 and type 1. The result is true only when a
     * database write was made, and false on a null database, a null entity or any exception.
     */
    private boolean recordPlayHistory(@NonNull TrackModel trackModel) {
        try {
            if (database != null) {
                List<PlayHistoryEntity> historyList = database.trackDao().getTracksById(trackModel.getId());
                if (historyList != null && historyList.size() > 0) {
                    database.trackDao().updatePlayedTime(trackModel.getId(), System.currentTimeMillis());
                    return true;
                } else {
                    PlayHistoryEntity historyEntity = trackModel.createPlayHistoryEntity();
                    if (historyEntity != null) {
                        historyEntity.setPlayCount(1L);
                        historyEntity.setType(1);
                        database.trackDao().insertTrack(historyEntity);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setPlayingIcon(boolean playing) {
        int iconRes = playing ? R.string.icon_pause_circle : R.string.icon_play_circle;
        btnSmallPlay.setText(Html.fromHtml(activity.getString(iconRes)));
        if (playerListener != null) {
            playerListener.onPlayStateChanged(playing);
        }
    }

    /**
     * Thin wrapper, so every change to the lock flag goes through one place.
     */
    private void setSheetLocked(boolean locked) {
        sheetBehavior.setLocked(locked);
    }

    /**
     * Does nothing when already expanded, so repeated taps on the mini row do not reset the lock
     * flag.
     */
    private void expandSheet() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            setSheetLocked(keepExpanded);
        }
    }

    private void bindViews() {
        btnSmallPlay = activity.findViewById(R.id.btn_small_play);
        btnSmallPlay.setOnClickListener(this);
        btnSmallNext = activity.findViewById(R.id.btn_small_next);
        btnSmallNext.setOnClickListener(this);
        btnSmallPrev = activity.findViewById(R.id.btn_small_prev);
        btnSmallPrev.setOnClickListener(this);
        imgSmallSong = activity.findViewById(R.id.img_small_song);
        tvSmallInfo = activity.findViewById(R.id.tv_small_info);
        tvSmallSubInfo = activity.findViewById(R.id.tv_small_sub_info);
        progressLoading = activity.findViewById(R.id.img_status_loading);
        layoutSmallControl = activity.findViewById(R.id.layout_small_control);
        dragDropContainer = activity.findViewById(R.id.drag_drop_container);
        layoutTotalDragDrop = activity.findViewById(R.id.layout_total_drag_drop);
        layoutMiniControl = activity.findViewById(R.id.layout_mini_control);
        setupBottomSheet();
    }

    /**
     * Compares element by element using equals, in order. An empty or null source always counts as
     * different, so an empty list never matches. Example: [A, B] against [A, C] returns false at
     * index 1.
     */
    private boolean isSameList(ArrayList<? extends AbstractModel> targetList,
                               ArrayList<? extends AbstractModel> sourceList) {
        try {
            final int targetSize = targetList != null ? targetList.size() : 0;
            final int size = sourceList != null ? sourceList.size() : 0;
            if (size <= 0 || targetSize != size) {
                return false;
            }
            for (int i = 0; i < targetSize; i++) {
                if (!targetList.get(i).equals(sourceList.get(i))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Action names are compared ignoring case, and unknown names are ignored. value is the long
     * extra, which is -1 when the broadcast did not carry one.
     */
    private void handleAction(String action, long value) {
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            showLoading(true);
            showTrack((TrackModel) PlaybackManager.getInstance().getCurrentModel());
        } else if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            showLoading(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            showLoading(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlayingIcon(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlayingIcon(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_STOP") || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            setPlayingIcon(false);
            setSheetVisible(false);
            if (playerListener != null) {
                playerListener.onSleepTimerUpdated(0);
                playerListener.onPlayStateChanged(false);
            }
            collapseSheet();
            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                activity.showToast(R.string.info_file_error);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            if (playerListener != null) {
                playerListener.onSleepTimerUpdated(value);
            }
        } else if (action.equalsIgnoreCase(".action.UPDATE_POS")) {
            if (playerListener != null) {
                playerListener.onPositionUpdated(value);
            }
        }
    }

    private void setupBottomSheet() {
        layoutSmallControl.setOnClickListener(view -> expandSheet());
        // The cast requires the layout to attach a YPYBottomSheetBehavior to this view, or a
        // ClassCastException is thrown here.
        sheetBehavior = (YPYBottomSheetBehavior<View>) BottomSheetBehavior.from(layoutTotalDragDrop);
        sheetBehavior.setPeekHeight(peekHeight);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Makes sure the app bar is hidden only once per drag; it is reset when the sheet
            // collapses.
            boolean appBarHidden;
            float lastOffset;

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                try {
                    // Needs two rising offsets in a row. Example: 0.1 then 0.3 hides the bar, but
                    // the first event after lastOffset 0 never does.
                    if (lastOffset > 0 && slideOffset > lastOffset && !appBarHidden) {
                        activity.setAppBarExpanded(false);
                        appBarHidden = true;
                    }
                    lastOffset = slideOffset;
                    layoutSmallControl.setVisibility(View.VISIBLE);
                    dragDropContainer.setVisibility(View.VISIBLE);
                    // Crossfades the two layers: at offset 0.25 the mini row has alpha 0.75 and
                    // the container 0.25.
                    layoutSmallControl.setAlpha(1 - slideOffset);
                    dragDropContainer.setAlpha(slideOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                try {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        activity.setAppBarExpanded(false);
                        setExpandedLayout(true);
                        setSheetLocked(keepExpanded);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        appBarHidden = false;
                        activity.setAppBarExpanded(true);
                        // A collapsed sheet always gets the lock flag set, whatever keepExpanded
                        // says. Tapping the mini row calls expandSheet to open it.
                        setSheetLocked(true);
                        setExpandedLayout(false);
                        // Once collapsed, an empty queue lets the hidden state finally take
                        // effect, since setSheetVisible would not hide an expanded sheet.
                        if (!PlaybackManager.getInstance().hasItems()) {
                            setSheetVisible(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Restores the bar from the playback manager, for cases where playback was already running
        // before this controller was built. The sheet is shown only if playback is active.
        if (PlaybackManager.getInstance().hasItems()) {
            boolean isPlaying = PlaybackManager.getInstance().isPlaying();
            showLoading(PlaybackManager.getInstance().isPreparing());
            setPlayingIcon(isPlaying);
            setSheetVisible(isPlaying);
            showTrack((TrackModel) PlaybackManager.getInstance().getCurrentModel());
        } else {
            setSheetVisible(false);
        }
    }

    private void setExpandedLayout(boolean expanded) {
        // Expanded, the mini row is removed and the drag container is shown. Otherwise the mini
        // row shows and the container keeps its space.
        layoutSmallControl.setVisibility(!expanded ? View.VISIBLE : View.GONE);
        dragDropContainer.setVisibility(!expanded ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Hiding is ignored while the sheet is expanded, so playback events cannot remove an open
     * player. A hidden sheet is also forced back to collapsed, so it reappears at peek height.
     */
    private void setSheetVisible(boolean visible) {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !visible) {
            return;
        }
        layoutTotalDragDrop.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (sheetListener != null) {
            sheetListener.onSheetVisibilityChanged(visible, peekHeight);
        }
        if (!visible) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The track is shown even when the list is empty, but playback starts only for a non-empty
     * list. The playlist is replaced, and the queue listener told, only when the contents differ.
     * A shallow clone is stored, so later changes to the caller's list do not reach the manager.
     */
    public void playTrackList(@NonNull ArrayList<? extends YPYMusicModel> trackList, @NonNull YPYMusicModel trackItem) {
        showTrack((TrackModel) trackItem);
        if (trackList.size() > 0) {
            final ArrayList<YPYMusicModel> currentList = PlaybackManager.getInstance().getPlaylist();
            if (currentList == null || !isSameList(currentList, trackList)) {
                final ArrayList<? extends YPYMusicModel> copyList = (ArrayList<? extends YPYMusicModel>) trackList.clone();
                PlaybackManager.getInstance().setPlaylist((ArrayList<YPYMusicModel>) copyList);
                if (playerListener != null) {
                    playerListener.onQueueChanged();
                }
            }
            playTrack(trackItem);
        }
    }

    /**
     * Makes the sheet visible first. An empty artist or the literal "<unknown>" falls back to a
     * string resource. Selecting the title is what lets a TextView run marquee scrolling. Artwork
     * uses the URI with a default placeholder, or else the model's own default image. Any
     * exception is only logged.
     */
    public void showTrack(@NonNull TrackModel data) {
        try {
            setSheetVisible(true);
            tvSmallInfo.setText(data.getName());
            String artistName = data.getArtist();
            if (TextUtils.isEmpty(artistName) || artistName.equalsIgnoreCase("<unknown>")) {
                tvSmallSubInfo.setText(R.string.title_unknown_artist);
            } else {
                tvSmallSubInfo.setText(artistName);
            }
            tvSmallInfo.setSelected(true);
            Uri artUri = data.getUriArtWork();
            if (artUri != null) {
                GlideImageLoader.displayImage(activity, imgSmallSong, artUri, R.drawable.ic_rect_music_default);
            } else {
                GlideImageLoader.displayImage(activity, imgSmallSong, data.getResImgDefault());
            }
            if (playerListener != null) {
                playerListener.onTrackChanged(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether it actually collapsed the sheet, so the caller can tell if an open player
     * consumed the request.
     */
    public boolean collapseSheet() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setSheetLocked(keepExpanded);
            return true;
        }
        return false;
    }

    public boolean isSheetExpanded() {
        return sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    @Override
    public void onClick(View view) {
        // Every button only sends an action. The icon and state change later, when the service
        // broadcasts back.
        switch (view.getId()) {
            case R.id.btn_small_next:
                activity.sendPlaybackAction(".action.ACTION_NEXT");
                break;
            case R.id.btn_small_play:
                activity.sendPlaybackAction(".action.ACTION_TOGGLE_PLAYBACK");
                break;
            case R.id.btn_small_prev:
                activity.sendPlaybackAction(".action.ACTION_PREVIOUS");
                break;
        }
    }

    /**
     * Nulling the field lets registerPlaybackReceiver register again later, and makes a second
     * release do nothing.
     */
    public void releasePlaybackReceiver() {
        if (playbackReceiver != null) {
            activity.unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
        }
    }

    // Mirrors the mini player texts and the previous/next icons for right-to-left layouts
    public void setupTextLayout() {
        try {
            // End gravity aligns the title and artist to the mirrored side, and the two buttons
            // get each other's icons.
            tvSmallInfo.setGravity(Gravity.END);
            tvSmallSubInfo.setGravity(Gravity.END);
            btnSmallNext.setText(Html.fromHtml(activity.getString(R.string.icon_previous)));
            btnSmallPrev.setText(Html.fromHtml(activity.getString(R.string.icon_next)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateQueue(@NonNull YPYMusicModel trackItem, boolean playNext) {
        // Read before adding, so that a track added to an empty queue also starts playback.
        final boolean hasItems = PlaybackManager.getInstance().hasItems();
        if (playNext ? PlaybackManager.getInstance().addNext(trackItem)
                : PlaybackManager.getInstance().addToQueue(trackItem)) {
            activity.showToast(R.string.info_added_success);
            if (playerListener != null) {
                playerListener.onQueueChanged();
            }
            if (!hasItems) {
                activity.sendPlaybackAction(".action.ACTION_PLAY");
            }
            // The history write runs through the activity's task runner, and the observer ignores
            // both its result and any error.
            io.reactivex.Observable<Boolean> observable = activity.taskRunner.fromCallable(() -> recordPlayHistory((TrackModel) trackItem));
            activity.taskRunner.subscribe(observable, new io.reactivex.observers.DisposableObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {}

                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}
            });
        }
    }

    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with the package-prefixed player action and a non-empty KEY_ACTION
            // are handled. Failures are logged so one bad intent cannot crash the receiver.
            if (intent != null) {
                try {
                    final String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)
                            && action.equals(activity.getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
                        final String keyAction = intent.getStringExtra("KEY_ACTION");
                        if (!TextUtils.isEmpty(keyAction)) {
                            long value = intent.getLongExtra("value", -1);
                            handleAction(keyAction, value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerPlaybackReceiver() {
        // Guards against registering twice, which would deliver each broadcast to two receivers.
        if (playbackReceiver != null) {
            return;
        }
        playbackReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(activity.getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        activity.registerReceiver(playbackReceiver, filter);
    }

    public void setKeepExpanded(boolean keepExpanded) {
        this.keepExpanded = keepExpanded;
    }

    public void setSheetListener(SheetVisibilityListener sheetListener) {
        this.sheetListener = sheetListener;
    }
}
