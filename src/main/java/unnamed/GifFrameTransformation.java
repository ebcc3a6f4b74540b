/*
 * Applies a bitmap transformation to an animated GIF. transform runs the wrapped transformation on
 * the GIF's first frame and hands both that transformation and the transformed frame to the
 * GifDrawable. It then returns the same resource object it was given. Cache key, equality and hash
 * all come from the wrapped transformation, so two wrappers around equal transformations count as
 * the same.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public class GifFrameTransformation implements Transformation<GifDrawable> {
    private final Transformation<Bitmap> wrappedTransformation;

    public GifFrameTransformation(Transformation<Bitmap> transformation) {
        // Glide's Preconditions.checkNotNull throws NullPointerException on a null transformation,
        // so the field is never null.
        Preconditions.checkNotNull(transformation);
        wrappedTransformation = transformation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        wrappedTransformation.updateDiskCacheKey(messageDigest);
    }

    @Override
    public Resource<GifDrawable> transform(Context context, Resource<GifDrawable> resource, int outWidth, int outHeight) {
        GifDrawable gifDrawable = resource.get();
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap firstFrame = gifDrawable.getFirstFrame();
        // Wrapping the first frame with the pool lets the wrapped transformation treat it like any
        // other Glide bitmap resource.
        Resource<Bitmap> frameBitmapResource = new BitmapResource(firstFrame, bitmapPool);

        Resource<Bitmap> transformedFrameResource = wrappedTransformation.transform(context, frameBitmapResource, outWidth, outHeight);
        // If the wrapped transformation returned a new resource, the temporary first-frame wrapper
        // is recycled. If it returned the same object, that wrapper is the result and is kept.
        if (!frameBitmapResource.equals(transformedFrameResource)) {
            frameBitmapResource.recycle();
        }

        Bitmap transformedFrame = transformedFrameResource.get();
        // The GifDrawable keeps the wrapped transformation for its frames and the transformed
        // bitmap as its first frame.
        gifDrawable.setFrameTransformation(wrappedTransformation, transformedFrame);

        return resource;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GifFrameTransformation) {
            GifFrameTransformation other = (GifFrameTransformation) o;
            return wrappedTransformation.equals(other.wrappedTransformation);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return wrappedTransformation.hashCode();
    }
}
