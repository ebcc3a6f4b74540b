package com.lorbetec.app.model.imgloader;

/**
 * The request options that GlideRequests stores, as Glide's annotation processor generates them.
 */
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
}
