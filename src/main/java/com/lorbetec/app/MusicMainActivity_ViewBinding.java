/*
 * Connects MusicMainActivity's drawer and navigation view fields to views looked up by id in a
 * root view, by default the activity's decor view. unbind nulls both fields and may run only once.
 */
package com.lorbetec.app;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

/**
 * Binds the drawer and the navigation view of MusicMainActivity from its window.
 */
public class MusicMainActivity_ViewBinding implements Unbinder {
  private MusicMainActivity target;

  public MusicMainActivity_ViewBinding(MusicMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MusicMainActivity_ViewBinding(MusicMainActivity target, View source) {
    this.target = target;

    // ButterKnife throws here, naming the field, when the id is absent or the view has another
    // type.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
  }

  @Override
  public void unbind() {
    MusicMainActivity target = this.target;
    // The first unbind nulled target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mNavigationView = null;
  }
}
