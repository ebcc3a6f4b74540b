/*
 * Butter Knife binder for MusicListFragment. The constructor looks up each view by id in source
 * and assigns it to the fragment's fields, and unbind sets those fields back to null. Every view
 * is required except the swipe layout, so the fragment checks mRefreshLayout for null.
 */
package com.lorbetec.app.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.lorbetec.app.R;
import com.lorbetec.app.ypylibs.view.CircularProgressBar;
import com.lorbetec.app.ypylibs.view.YPYRecyclerView;

import butterknife.internal.Utils;

public class MusicListFragment_ViewBinding implements Unbinder {
  private MusicListFragment target;

  public MusicListFragment_ViewBinding(MusicListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_datas, "field 'mRecyclerView'", YPYRecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'mProgressBar'", CircularProgressBar.class);
    target.mLayoutEmptyStates = Utils.findRequiredView(source, R.id.layout_empty_state, "field 'mLayoutEmptyStates'");
    target.mTvInfoEmpty = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mTvInfoEmpty'", AppCompatTextView.class);
    target.mTvSubInfoEmpty = Utils.findRequiredViewAsType(source, R.id.tv_sub_info, "field 'mTvSubInfoEmpty'", AppCompatTextView.class);
    target.mImgViewEmpty = Utils.findRequiredViewAsType(source, R.id.img_empty_states, "field 'mImgViewEmpty'", AppCompatImageView.class);
    // An optional lookup, so a layout without this id leaves the field null instead of failing.
    target.mRefreshLayout = Utils.findOptionalViewAsType(source, R.id.swiperefresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MusicListFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mLayoutEmptyStates = null;
    target.mTvInfoEmpty = null;
    target.mTvSubInfoEmpty = null;
    target.mImgViewEmpty = null;
    target.mRefreshLayout = null;
  }
}
