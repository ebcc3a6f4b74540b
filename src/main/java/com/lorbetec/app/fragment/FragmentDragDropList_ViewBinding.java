/*
 * Binds FragmentDragDropList's back button on top of the bindings made by
 * MusicListFragment_ViewBinding. unbind clears this field before the superclass clears its own,
 * and a second unbind throws IllegalStateException because the target is nulled on the first call.
 */
package com.lorbetec.app.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorbetec.app.R;

import butterknife.internal.Utils;

public class FragmentDragDropList_ViewBinding extends MusicListFragment_ViewBinding {
  private FragmentDragDropList target;

  public FragmentDragDropList_ViewBinding(FragmentDragDropList target, View source) {
    super(target, source);

    this.target = target;

    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    FragmentDragDropList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;

    super.unbind();
  }
}
