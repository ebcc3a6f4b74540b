/*
 * Binds FragmentDragDrop's mViewPager to the view_pager_drag_drop view and nulls it again on
 * unbind. The target field doubles as a used-up flag: after the first unbind it is null, so a
 * second call throws IllegalStateException.
 */
package com.lorbetec.app.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.lorbetec.app.R;
import com.lorbetec.app.ypylibs.view.YPYViewPager;

import butterknife.internal.Utils;

public class FragmentDragDrop_ViewBinding implements Unbinder {
  private FragmentDragDrop target;

  public FragmentDragDrop_ViewBinding(FragmentDragDrop target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_drag_drop, "field 'mViewPager'", YPYViewPager.class);
  }

  @Override
  public void unbind() {
    FragmentDragDrop target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
