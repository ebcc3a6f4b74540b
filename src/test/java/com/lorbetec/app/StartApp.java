package com.lorbetec.app;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, on a phone-size screen: the launcher splash on the audio files of the
 * folder that -Dmusic.dir names, with the storage permissions granted, up to the main screen; checks that
 * the Songs tab lists the folder's songs and writes a PNG of the screen to -Dscreenshot. Run it with
 * `mvn -B test -Dtest=StartApp -Dmusic.dir=examples/music -Dscreenshot=target/start.png`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.useMusicFolder(new File(System.getProperty("music.dir", "examples/music")));
        Device.grantStoragePermissions();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened nothing", intent);
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class, intent).setup().get();

        // The titles the device's media library holds for the folder.
        Set<String> titles = new HashSet<>();
        try (Cursor cursor = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        assertFalse("no audio files in the music folder", titles.isEmpty());

        // The Songs tab loads on the io scheduler and shows its rows on the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (rowCount(main) < titles.size() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The screen as the user sees it, written before the checks so that a broken start leaves its picture.
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);

        assertTrue("the Songs tab lists nothing", rowCount(main) > 0);
        RecyclerView songs = main.fragments.get(0).getView().findViewById(R.id.list_datas);
        assertEquals(titles.size(), songs.getAdapter().getItemCount());
        for (int i = 0; i < songs.getChildCount(); i++) {
            String shown = ((TextView) songs.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
            assertTrue("unknown song " + shown, titles.contains(shown));
        }
    }

    /** The rows the Songs tab shows, 0 while it has no view or no list yet. */
    private static int rowCount(MusicMainActivity main) {
        View page = main.fragments.get(0).getView();
        RecyclerView songs = page == null ? null : page.findViewById(R.id.list_datas);
        return songs == null || songs.getAdapter() == null || songs.getChildCount() == 0
                ? 0 : songs.getAdapter().getItemCount();
    }
}
