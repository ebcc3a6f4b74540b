/*
 * Configures Glide for the app with manifest module discovery turned off, and registers only the
 * components that YPYAppGlideModule registers, adding none of its own.
 */
package com.lorbetec.app.model.imgloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorbetec.app.ypylibs.imageloader.model.YPYAppGlideModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public class MusicGlideModel extends YPYAppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }
}
