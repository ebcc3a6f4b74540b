/*
 * Wires a GroupAdapter.GroupHolder's view fields to the views inside a row and clears them again
 * on unbind. The constructor looks up each id under the source view and stores the cast result
 * straight into the holder's public fields. unbind nulls the same fields so the holder no longer
 * refers to the row's views. Binding comes first, and unbind may run only once per instance.
 */
package com.lorbetec.app.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.lorbetec.app.R;

import butterknife.internal.Utils;

public class GroupAdapter$GroupHolder_ViewBinding implements Unbinder {
  private GroupAdapter.GroupHolder target;

  public GroupAdapter$GroupHolder_ViewBinding(GroupAdapter.GroupHolder target, View source) {
    this.target = target;

    // Required lookup: ButterKnife throws if tv_name is absent or not an AppCompatTextView, so
    // every group layout must contain it.
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", AppCompatTextView.class);
    // Optional lookups give null when the id is missing from the inflated layout, which is why
    // GroupAdapter checks these fields before use.
    target.mTvSubName = Utils.findOptionalViewAsType(source, R.id.tv_sub_name, "field 'mTvSubName'", AppCompatTextView.class);
    target.mImgChevron = Utils.findOptionalViewAsType(source, R.id.img_chevron, "field 'mImgChevron'", AppCompatTextView.class);
    target.mImgView = Utils.findOptionalViewAsType(source, R.id.img_view, "field 'mImgView'", AppCompatImageView.class);
    target.mLayoutRoot = Utils.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mCardView = Utils.findOptionalViewAsType(source, R.id.card_view, "field 'mCardView'", CardView.class);
    target.mImgMenu = Utils.findOptionalViewAsType(source, R.id.btn_menu, "field 'mImgMenu'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupAdapter.GroupHolder target = this.target;
    // A second unbind fails fast here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvName = null;
    target.mTvSubName = null;
    target.mImgChevron = null;
    target.mImgView = null;
    target.mLayoutRoot = null;
    target.mCardView = null;
    target.mImgMenu = null;
  }
}
