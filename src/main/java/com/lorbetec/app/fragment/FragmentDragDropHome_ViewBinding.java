/*
 * Connects the fragment's view fields and click handling to views in the inflated layout. The
 * constructor looks up each required view by id, casting it where the field has a specific type.
 * It gives each tappable control a debouncing listener that forwards to the fragment's onClick,
 * and it keeps those views so unbind can detach the listeners later. unbind clears the fragment's
 * view fields, removes each listener, and throws if it is called a second time.
 */
package com.lorbetec.app.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.lorbetec.app.R;
import com.lorbetec.app.ypylibs.view.YPYViewPager;
import com.like.LikeButton;
import com.elvelix.widget.EqualizerView;
import com.elvelix.widget.FloatMusicButton;
import com.varunest.sparkbutton.SparkButton;
import com.wang.avi.AVLoadingIndicatorView;
import com.warkiz.widget.IndicatorSeekBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentDragDropHome_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private FragmentDragDropHome target;

  /**
   * Each clickable view is kept here, including controls with no field in the fragment, so unbind
   * can remove its listener.
   */
  private View viewRepeat;

  private View viewPlay;

  private View viewShuffle;

  private View viewClose;

  private View viewAddPlaylist;

  private View viewCutRingtone;

  private View viewListPlay;

  private View viewMenu;

  private View viewClock;

  private View viewNext;

  private View viewPrev;

  public FragmentDragDropHome_ViewBinding(final FragmentDragDropHome target, View source) {
    this.target = target;

    View view;

    // A view that is missing, or of the wrong type, makes the lookup throw with the quoted field
    // description in the message, so layout changes fail at binding time.
    target.mLayoutImg = Utils.findRequiredViewAsType(source, R.id.layout_img, "field 'mLayoutImg'", RelativeLayout.class);
    target.mTvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'mTvCurrentTime'", AppCompatTextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", AppCompatTextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar1, "field 'mSeekBar'", IndicatorSeekBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_playing, "field 'mViewPager'", YPYViewPager.class);
    target.mEqualizerView = Utils.findRequiredViewAsType(source, R.id.equalizer, "field 'mEqualizerView'", EqualizerView.class);
    target.mTvDragSong = Utils.findRequiredViewAsType(source, R.id.tv_drag_song, "field 'mTvDragSong'", AppCompatTextView.class);
    target.mTvDragSinger = Utils.findRequiredViewAsType(source, R.id.tv_drag_singer, "field 'mTvDragSinger'", AppCompatTextView.class);
    target.mTvSleepTimer = Utils.findRequiredViewAsType(source, R.id.tv_sleep_timer, "field 'mTvSleepTimer'", AppCompatTextView.class);
    // The repeat button is both a field and a click source; it is looked up once, cast for the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_repeat, "field 'mBtnRepeat' and method 'onClick'");
    target.mBtnRepeat = Utils.castView(view, R.id.btn_repeat, "field 'mBtnRepeat'", AppCompatImageView.class);
    viewRepeat = view;
    // After one click is delivered, the debouncing listener ignores further clicks on debounced
    // views until the next main-loop pass, so a double tap fires one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_play, "field 'mBtnPlay' and method 'onClick'");
    target.mBtnPlay = Utils.castView(view, R.id.fb_play, "field 'mBtnPlay'", FloatMusicButton.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_shuffle, "field 'mBtnShuffle' and method 'onClick'");
    target.mBtnShuffle = Utils.castView(view, R.id.btn_shuffle, "field 'mBtnShuffle'", AppCompatImageView.class);
    viewShuffle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mBtnFavorite = Utils.findRequiredViewAsType(source, R.id.btn_favourite, "field 'mBtnFavorite'", LikeButton.class);
    target.mIconBigFav = Utils.findRequiredViewAsType(source, R.id.spark_button, "field 'mIconBigFav'", SparkButton.class);
    // Bound as a plain View, so no cast is needed.
    target.mLayoutBottomControl = Utils.findRequiredView(source, R.id.layout_control_bt, "field 'mLayoutBottomControl'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.play_progressBar1, "field 'mProgressBar'", AVLoadingIndicatorView.class);
    // Close, add-to-playlist, ringtone, list, menu, clock, next and previous only need a click
    // listener, so they have no fragment field.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_playlist, "method 'onClick'");
    viewAddPlaylist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cut_ringtone, "method 'onClick'");
    viewCutRingtone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_list_play, "method 'onClick'");
    viewListPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_menu, "method 'onClick'");
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clock, "method 'onClick'");
    viewClock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_prev, "method 'onClick'");
    viewPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentDragDropHome target = this.target;
    // A second unbind throws instead of working on a cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled so it no longer refers to the layout once unbound.
    target.mLayoutImg = null;
    target.mTvCurrentTime = null;
    target.mTvDuration = null;
    target.mSeekBar = null;
    target.mViewPager = null;
    target.mEqualizerView = null;
    target.mTvDragSong = null;
    target.mTvDragSinger = null;
    target.mTvSleepTimer = null;
    target.mBtnRepeat = null;
    target.mBtnPlay = null;
    target.mBtnShuffle = null;
    target.mBtnFavorite = null;
    target.mIconBigFav = null;
    target.mLayoutBottomControl = null;
    target.mProgressBar = null;

    // Each listener is removed because it holds the fragment as target; the stored reference is
    // then dropped.
    viewRepeat.setOnClickListener(null);
    viewRepeat = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewShuffle.setOnClickListener(null);
    viewShuffle = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewAddPlaylist.setOnClickListener(null);
    viewAddPlaylist = null;
    viewCutRingtone.setOnClickListener(null);
    viewCutRingtone = null;
    viewListPlay.setOnClickListener(null);
    viewListPlay = null;
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    viewClock.setOnClickListener(null);
    viewClock = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewPrev.setOnClickListener(null);
    viewPrev = null;
  }
}
