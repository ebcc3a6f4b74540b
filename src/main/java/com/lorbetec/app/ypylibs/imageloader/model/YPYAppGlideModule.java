package com.lorbetec.app.ypylibs.imageloader.model;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Base of the app's Glide module: options and components come from Glide's AppGlideModule, and
 * the app's module overrides what it needs.
 */
public class YPYAppGlideModule extends AppGlideModule {
}
