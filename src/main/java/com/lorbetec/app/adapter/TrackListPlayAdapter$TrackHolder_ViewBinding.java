/*
 * Binds a TrackListPlayAdapter.TrackHolder to its six row views and releases them on unbind. Every
 * lookup is required, so the playing-track row layout must contain the drag handle, the menu
 * button, the equalizer, both text views and the root, each of the expected type, or the
 * constructor throws. unbind clears target first, so a second call fails fast.
 */
package com.lorbetec.app.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.lorbetec.app.R;
import com.elvelix.widget.EqualizerView;

import butterknife.internal.Utils;

public class TrackListPlayAdapter$TrackHolder_ViewBinding implements Unbinder {
  private TrackListPlayAdapter.TrackHolder target;

  public TrackListPlayAdapter$TrackHolder_ViewBinding(TrackListPlayAdapter.TrackHolder target,
      View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", AppCompatTextView.class);
    target.mTvSubName = Utils.findRequiredViewAsType(source, R.id.tv_sub_name, "field 'mTvSubName'", AppCompatTextView.class);
    target.mBtnDragDrop = Utils.findRequiredViewAsType(source, R.id.btn_drag_drop, "field 'mBtnDragDrop'", AppCompatTextView.class);
    target.mImgMenu = Utils.findRequiredViewAsType(source, R.id.btn_menu, "field 'mImgMenu'", AppCompatTextView.class);
    // The equalizer is bound as its own widget type, so the adapter can start and stop its bars
    // without a cast.
    target.mEqualizerView = Utils.findRequiredViewAsType(source, R.id.song_equalizer, "field 'mEqualizerView'", EqualizerView.class);
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackListPlayAdapter.TrackHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mTvSubName = null;
    target.mBtnDragDrop = null;
    target.mImgMenu = null;
    target.mEqualizerView = null;
    target.mLayoutRoot = null;
  }
}
