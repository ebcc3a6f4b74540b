package com.lorbetec.app.ypylibs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into ImageViews through Glide. The model is an artwork Uri, an image path or url,
 * or a drawable resource; the default resource shows while loading and when the load fails.
 */
public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, Object model, RequestOptions options, int resDefault) {
        Glide.with(context).load(model).apply(options).placeholder(resDefault).error(resDefault).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, Object model, int resDefault) {
        displayImage(context, imageView, model, new RequestOptions(), resDefault);
    }

    public static void displayImage(Context context, ImageView imageView, int resId, RequestOptions options) {
        Glide.with(context).load(resId).apply(options).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, int resId) {
        displayImage(context, imageView, resId, new RequestOptions());
    }
}
