/*
 * Connects a PlaylistHolder's four view fields to their views in a row and nulls them on unbind.
 * Every lookup is required, so a row layout missing any of these ids, or holding a different view
 * type, makes construction throw. Because of this, PlaylistAdapter uses the fields without null
 * checks.
 */
package com.lorbetec.app.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.lorbetec.app.R;

import butterknife.internal.Utils;

public class PlaylistAdapter$PlaylistHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.PlaylistHolder target;

  public PlaylistAdapter$PlaylistHolder_ViewBinding(PlaylistAdapter.PlaylistHolder target,
      View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", AppCompatTextView.class);
    target.mTvSubName = Utils.findRequiredViewAsType(source, R.id.tv_sub_name, "field 'mTvSubName'", AppCompatTextView.class);
    target.mImgMenu = Utils.findRequiredViewAsType(source, R.id.btn_menu, "field 'mImgMenu'", AppCompatTextView.class);
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistAdapter.PlaylistHolder target = this.target;
    // Fails if unbind already ran, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mTvSubName = null;
    target.mImgMenu = null;
    target.mLayoutRoot = null;
  }
}
