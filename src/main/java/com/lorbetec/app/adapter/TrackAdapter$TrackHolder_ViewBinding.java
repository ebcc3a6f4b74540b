/*
 * Fills a TrackHolder's eight view fields from a row's views and nulls them on unbind. Every
 * lookup is required, including the favourite LikeButton, the menu container and the divider. The
 * track row layout must therefore hold all eight ids with matching view types, or construction
 * throws. TrackAdapter relies on this and uses the fields with no null checks, including the
 * margin changes in its holder constructor.
 */
package com.lorbetec.app.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.lorbetec.app.R;
import com.like.LikeButton;

import butterknife.internal.Utils;

public class TrackAdapter$TrackHolder_ViewBinding implements Unbinder {
  private TrackAdapter.TrackHolder target;

  public TrackAdapter$TrackHolder_ViewBinding(TrackAdapter.TrackHolder target, View source) {
    this.target = target;

    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", AppCompatTextView.class);
    target.mTvSubName = Utils.findRequiredViewAsType(source, R.id.tv_sub_name, "field 'mTvSubName'", AppCompatTextView.class);
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img_view, "field 'mImgView'", AppCompatImageView.class);
    target.mImgMenu = Utils.findRequiredViewAsType(source, R.id.btn_menu, "field 'mImgMenu'", AppCompatTextView.class);
    target.mBtnFav = Utils.findRequiredViewAsType(source, R.id.btn_favourite, "field 'mBtnFav'", LikeButton.class);
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    // layout_menu and divider are bound as plain Views, since the holder only changes their layout
    // params.
    target.mLayoutMenu = Utils.findRequiredView(source, R.id.layout_menu, "field 'mLayoutMenu'");
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackAdapter.TrackHolder target = this.target;
    // A repeat unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mTvSubName = null;
    target.mImgView = null;
    target.mImgMenu = null;
    target.mBtnFav = null;
    target.mLayoutRoot = null;
    target.mLayoutMenu = null;
    target.mDivider = null;
  }
}
