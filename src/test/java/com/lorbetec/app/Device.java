package com.lorbetec.app;

import android.media.MediaFormat;
import android.os.Looper;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import devicestub.MediaStoreProvider;
import unnamed.AppDatabaseProvider;
import unnamed.AppExecutors;
import unnamed.PlaybackManager;
import unnamed.AppConstants;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the app runs on in the tests: its media library (the MediaStore stand-in of stubs/, authority
 * "media") on a folder of audio files, each file's media info for the player as its decoder would give it
 * and its track for MediaExtractor (the WAV's PCM as one sample), and the storage permissions.
 */
public final class Device {

    private Device() {
    }

    /**
     * Fills the media library from the audio files under the folder and gives the shadow MediaPlayer the
     * duration of each, and the shadow MediaExtractor its track, under the path that LocalMusicPlayer and
     * the ringtone cut hand to setDataSource (the _data column).
     */
    public static void useMusicFolder(File folder) {
        // A new test is a new process: the database and the queue of an earlier test belong to the old one.
        AppDatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();
        PlaybackManager.getInstance().clear();
        MediaStoreProvider.setMusicFolder(folder);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        try {
            addMediaInfo(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addMediaInfo(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addMediaInfo(file);
            } else {
                DataSource source = DataSource.toDataSource(file.getAbsolutePath());
                long duration = MediaStoreProvider.getDuration(file);
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
                // fmt chunk first: channels at 22, sample rate at 24; the PCM follows the "data" chunk header
                byte[] wav = Files.readAllBytes(file.toPath());
                ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
                MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW,
                        header.getInt(24), header.getShort(22));
                format.setLong(MediaFormat.KEY_DURATION, duration * 1000);
                int pcm = new String(wav, StandardCharsets.ISO_8859_1).indexOf("data", 12) + 8;
                ShadowMediaExtractor.addTrack(source, format, Arrays.copyOfRange(wav, pcm, wav.length));
            }
        }
    }

    public static void grantStoragePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.storagePermissions);
    }

    /**
     * A folder of tagged WAV files to change at will: a copy of examples/music (two artists, albums,
     * genres and years).
     */
    public static File copyExampleMusic(TemporaryFolder tmp) throws IOException {
        File folder = tmp.newFolder("music");
        for (File file : new File("examples/music").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        return folder;
    }

    /**
     * Lets the disk executor, the Rx io threads and the UI thread finish their work. The UI thread runs
     * on past the next frame: a pending layout holds what is posted behind it until that frame. The UI
     * tests end with it, or what they started would run in the next test's application as it is set up.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AppExecutors.getInstance().diskIO().execute(done::countDown);
            done.await();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }
}
