package com.lorbetec.app;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import devicestub.MediaStoreProvider;
import unnamed.AppConstants;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the app runs on in the tests: its media library (the MediaStore stand-in of stubs/, authority
 * "media") on a folder of audio files, each file's media info for the player as its decoder would give it,
 * and the storage permissions.
 */
public final class Device {

    private Device() {
    }

    /**
     * Fills the media library from the audio files under the folder and gives the shadow MediaPlayer the
     * duration of each, under the path that LocalMusicPlayer hands to setDataSource (the _data column).
     */
    public static void useMusicFolder(File folder) {
        MediaStoreProvider.setMusicFolder(folder);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addMediaInfo(folder);
    }

    private static void addMediaInfo(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addMediaInfo(file);
            } else {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                        new ShadowMediaPlayer.MediaInfo((int) MediaStoreProvider.getDuration(file), 0));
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
}
