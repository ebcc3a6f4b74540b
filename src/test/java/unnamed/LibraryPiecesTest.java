/*
 * Calls each helper from the unnamed package directly, the way its library would call it, and
 * checks its effect. The helpers are ArrayMap, CropCircleTransformation, GifFrameTransformation,
 * StringUriLoader, ImageViewTargetFactory and LogLineWriter. Firebase's ComponentRuntime event bus
 * and a RequestManagerRetriever that builds GlideRequests are driven the same way. Every test
 * stands alone, sharing only the Robolectric application context.
 */
package unnamed;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.UriLoader;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.lorbetec.app.model.imgloader.GlideRequest;
import com.lorbetec.app.model.imgloader.GlideRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The library pieces that nothing in the app calls yet, each called as its library calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void arrayMapWorksAsAMap() {
        Map<String, Integer> map = new ArrayMap<>();
        map.putAll(Collections.singletonMap("b", 2));
        map.put("a", 1);
        map.put("c", 3);
        // Writes through each entry, so all three values become ten times their original value.
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            entry.setValue(entry.getValue() * 10);
        }
        Iterator<String> keys = map.keySet().iterator();
        keys.next();
        // The expected map shows the first key the iterator returned was a, although b went in
        // first, so iteration does not follow insertion order.
        keys.remove();
        assertEquals(new HashMap<String, Integer>() {{ put("b", 20); put("c", 30); }}, map);
        assertTrue(map.values().contains(30) && !map.containsKey("a"));
        // removeAll returns true because b was removed; the absent x is simply skipped.
        assertTrue(((ArrayMap<String, Integer>) map).removeAll(Arrays.asList("b", "x")));
        assertEquals(Collections.singletonMap("c", 30), map);
    }

    @Test
    public void cropCircleAndGifFrameTransformations() {
        BitmapPool pool = Glide.get(app).getBitmapPool();
        Bitmap square = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        // A 10 by 20 bitmap cropped to the 8 by 8 target comes back with an alpha channel, which
        // the transparent area outside the circle needs.
        Bitmap circle = new CropCircleTransformation().transform(app, BitmapResource.obtain(square, pool), 8, 8).get();
        assertEquals(8, circle.getWidth());
        assertEquals(8, circle.getHeight());
        assertTrue(circle.hasAlpha());

        GifDrawable gif = new GifDrawable(app, new StandardGifDecoder(new GifBitmapProvider(pool)),
                UnitTransformation.<Bitmap>get(), 10, 20, square);
        CropCircleTransformation crop = new CropCircleTransformation();
        Resource<GifDrawable> resource = new SimpleResource<>(gif);
        // GifFrameTransformation returns the same resource it was given and installs the crop as
        // the drawable's frame transformation. The first frame is then rebuilt at the 6-pixel
        // target width.
        assertSame(resource, new GifFrameTransformation(crop).transform(app, resource, 6, 6));
        assertSame(crop, gif.getFrameTransformation());
        assertEquals(6, gif.getFirstFrame().getWidth());
    }

    @Test
    public void stringModelLoadsThroughItsUri() throws Exception {
        File file = File.createTempFile("cover", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ModelLoader<String, InputStream> loader = new StringUriLoader<>(
                new UriLoader<>(new UriLoader.StreamFactory(app.getContentResolver())));
        // An empty string yields no load data; a plain file path goes through the wrapped
        // UriLoader.
        assertNull(loader.buildLoadData("", 10, 10, new Options()));
        ModelLoader.LoadData<InputStream> data = loader.buildLoadData(file.getPath(), 10, 10, new Options());
        List<InputStream> loaded = new ArrayList<>();
        data.fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream stream) {
                loaded.add(stream);
            }

            @Override
            public void onLoadFailed(Exception e) {
                fail(e.toString());
            }
        });
        byte[] bytes = new byte[4];
        // The three bytes written to the file come back in one read into the four-byte buffer;
        // cleanup then releases the stream.
        assertEquals(3, loaded.get(0).read(bytes));
        data.fetcher.cleanup();
    }

    @Test
    public void imageViewTargetsByResourceClass() {
        ImageView view = new ImageView(app);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A Bitmap target wraps the bitmap in a BitmapDrawable, while a drawable target sets the
        // drawable as it is. Any other resource class, such as String, makes the factory throw
        // IllegalArgumentException.
        ViewTarget<ImageView, Bitmap> target = new ImageViewTargetFactory().buildTarget(view, Bitmap.class);
        target.onResourceReady(bitmap, null);
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        BitmapDrawable drawable = new BitmapDrawable(app.getResources(), bitmap);
        new ImageViewTargetFactory().buildTarget(view, BitmapDrawable.class).onResourceReady(drawable, null);
        assertSame(drawable, view.getDrawable());
        try {
            new ImageViewTargetFactory().buildTarget(view, String.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void logLineWriterLogsEachLine() {
        PrintWriter writer = new PrintWriter(new LogLineWriter("Lines"));
        // Only "one" ends in a newline, so one entry is logged; "tw" and "o" wait in the buffer
        // until flush logs them together as "two".
        writer.print("one\ntw");
        writer.print("o");
        assertEquals(1, ShadowLog.getLogsForTag("Lines").size());
        writer.flush();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lines")) {
            lines.add(item.msg);
        }
        assertEquals(Arrays.asList("one", "two"), lines);
    }

    @Test
    public void eventBusDeliversAfterEagerInit() {
        // The direct executor and empty registrar list give a runtime with only its built-in event
        // components.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList());
        List<Object> delivered = new ArrayList<>();
        runtime.get(Subscriber.class).subscribe(String.class, event -> delivered.add(event.getPayload()));
        runtime.get(Publisher.class).publish(new Event<>(String.class, "early"));
        // An event published before initializeEagerComponents is held, not dropped: it is
        // delivered once they start, ahead of "late". The Integer event has no subscriber and is
        // not delivered.
        assertTrue(delivered.isEmpty());
        runtime.initializeEagerComponents(false);
        runtime.get(Publisher.class).publish(new Event<>(String.class, "late"));
        runtime.get(Publisher.class).publish(new Event<>(Integer.class, 1));
        assertEquals(Arrays.asList("early", "late"), delivered);
    }

    @Test
    public void glideRequestsBuildGlideRequestsWithDefaults() {
        // The factory makes the retriever build GlideRequests, so the cast holds.
        GlideRequests requests = (GlideRequests) new RequestManagerRetriever(GlideRequests::new).get(app);
        // The default override of 7 set here carries into both asBitmap and load requests made
        // afterwards.
        requests.applyDefaultRequestOptions(RequestOptions.overrideOf(7));
        GlideRequest<Bitmap> bitmap = requests.asBitmap();
        GlideRequest<android.graphics.drawable.Drawable> drawable = requests.load("/music/cover.png");
        assertEquals(7, bitmap.getOverrideWidth());
        assertEquals(7, drawable.getOverrideWidth());
    }
}
