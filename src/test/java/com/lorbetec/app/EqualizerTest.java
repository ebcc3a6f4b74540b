/*
 * Drives the equalizer screen as a user would and checks two things: the preferences that hold the
 * settings, and the live Equalizer, BassBoost and Virtualizer of the playing track. The three
 * shadows give the device 5 bands, a -1500 to 1500 mB range, two presets and strength support, so
 * the screen has something to show. The long test runs in order: change settings with nothing
 * playing, start a ten-minute track through YPYMusicService and check the stored values were
 * applied, change them live, reopen to see them restored, switch off, then skip to the next track.
 * open, presets, band and step are the UI helpers it uses.
 */
package com.lorbetec.app;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.lorbetec.app.musicpkg.service.YPYMusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The equalizer screen from the drawer: on/off, preset, band levels, bass boost and virtualizer
 * are stored where LocalMusicPlayer reads them and applied to the effects of the playing track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerTest.DeviceEqualizer.class, EqualizerTest.DeviceEffect.class,
        EqualizerTest.DeviceVirtualizer.class})
public class EqualizerTest {

    // Lets pending disk, io and UI work finish so it does not run in the next test's application.
    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void changesAreStoredAppliedToThePlayingTrackAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue so no track plays and no effects exist while the first changes are
        // made.
        PlaybackManager.getInstance().clear();
        MusicMainActivity main = Lists.openMainScreen(new File("examples/music"));

        // Nothing plays: switching on and moving band 2 (one key step, 150 mB) is stored for the next play.
        MusicEqualizerActivity screen = open(main);
        screen.<SwitchCompat>findViewById(R.id.switch_equalizer).performClick();
        step(band(screen, 2));
        assertTrue(PreferenceHelper.isEqualizerEnabled(app));
        assertEquals("0:0:150:0:0", PreferenceHelper.getEqualizerBands(app));
        // After a band is moved by hand, the stored preset reads "2", the same spinner position
        // expected when the screen is reopened later.
        assertEquals("2", PreferenceHelper.getEqualizerPreset(app));
        screen.finish();

        // Ten minutes a song, so the track is still playing while the screen is used.
        for (File file : new File("examples/music").listFiles()) {
            // Every example file gets a 600000 ms duration in the shadow player, so playback
            // outlasts the checks.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        Fragment songs = main.fragments.get(0);
        Lists.waitUntil("the songs", () -> Lists.names(songs).contains("Blue Smoke"));
        Lists.tapRow(songs, "Blue Smoke", R.id.layout_root);
        // The row tap only records a service start. The test builds the service from that intent
        // and runs onStartCommand itself.
        ServiceController<YPYMusicService> service = Robolectric.buildService(YPYMusicService.class,
                shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        PlaybackManager manager = PlaybackManager.getInstance();
        // The effects are created off the test thread, so the test waits until both exist before
        // reading them.
        Lists.waitUntil("the effects", () -> manager.getEqualizer() != null && manager.getBassBoost() != null);
        // The 150 mB stored before anything played has been applied to the new equalizer's band 2.
        assertEquals(150, manager.getEqualizer().getBandLevel((short) 2));
        assertTrue(manager.getEqualizer().getEnabled());

        screen = open(main);
        Spinner presets = presets(screen);
        // Clicking the drop-down view at position 1 selects preset 1, as a tap in the open list
        // does.
        presets.getAdapter().getDropDownView(1, null, presets).performClick();
        assertEquals("1", PreferenceHelper.getEqualizerPreset(app));
        assertEquals(1, manager.getEqualizer().getCurrentPreset());
        step(band(screen, 4));
        step(screen.findViewById(R.id.seekbar_bass_boost));
        step(screen.findViewById(R.id.seekbar_virtualizer));
        step(screen.findViewById(R.id.seekbar_virtualizer));
        assertEquals(150, manager.getEqualizer().getBandLevel((short) 4));
        // One step takes the bass bar to 5 and two steps take the virtualizer bar to 10. The
        // effects get ten times the bar value: 50 and 100.
        assertEquals(5, PreferenceHelper.getBassBoostStrength(app));
        assertEquals(50, manager.getBassBoost().getRoundedStrength());
        assertEquals(10, PreferenceHelper.getVirtualizerStrength(app));
        assertEquals(100, manager.getVirtualizer().getRoundedStrength());
        String bands = PreferenceHelper.getEqualizerBands(app);
        screen.finish();

        // Opened again it shows what was chosen; switched off, the effects stop.
        screen = open(main);
        assertEquals(bands, PreferenceHelper.getEqualizerBands(app));
        // The bar shows level 150 mB as progress 1650, shifted by 1500, the size of the range's
        // lower bound.
        assertEquals(1650, band(screen, 4).getProgress());
        // A band was moved after preset 1 was chosen. As in the first part, that leaves the stored
        // preset at 2, and the spinner shows this position.
        assertEquals(2, presets(screen).getSelectedItemPosition());
        assertEquals(5, screen.<SeekBar>findViewById(R.id.seekbar_bass_boost).getProgress());
        assertEquals(10, screen.<SeekBar>findViewById(R.id.seekbar_virtualizer).getProgress());
        SwitchCompat enabled = screen.findViewById(R.id.switch_equalizer);
        assertTrue(enabled.isChecked());
        // Switching off must disable all three live effects, not only the equalizer.
        enabled.performClick();
        assertFalse(PreferenceHelper.isEqualizerEnabled(app));
        assertFalse(manager.getEqualizer().getEnabled());
        assertFalse(manager.getBassBoost().getEnabled());
        assertFalse(manager.getVirtualizer().getEnabled());

        // The last preset, chosen, is applied again to the next track's equalizer.
        presets(screen).getAdapter().getDropDownView(1, null, presets(screen)).performClick();
        Equalizer before = manager.getEqualizer();
        // The action string is built from the package name, the same way the service matches it,
        // so startCommand moves playback to the next track.
        service.withIntent(new Intent(app, YPYMusicService.class).setAction(app.getPackageName() + ".action.ACTION_NEXT"))
                .startCommand(0, 1);
        // Waits for an Equalizer instance different from the old one, so the preset check reads
        // the next track's effect.
        Lists.waitUntil("the next track's effects", () -> manager.getEqualizer() != null && manager.getEqualizer() != before);
        assertEquals(1, manager.getEqualizer().getCurrentPreset());
    }

    /** The band string: one level per band in order; a string of another band count is not taken. */
    @Test
    public void bandStringRoundTrip() {
        // The levels include both ends of the range, zero and negative values, so the sign and
        // digit handling of the string is exercised.
        short[] levels = {-1500, 0, 300, 1500, -150};
        assertEquals("-1500:0:300:1500:-150", MusicEqualizerActivity.joinBands(levels));
        assertArrayEquals(levels, MusicEqualizerActivity.parseBands(MusicEqualizerActivity.joinBands(levels), 5));
        // A string with 2 levels where 5 bands are expected is rejected with null, and so is the
        // empty string.
        assertNull(MusicEqualizerActivity.parseBands("0:300", 5));
        assertNull(MusicEqualizerActivity.parseBands("", 5));
    }

    private static MusicEqualizerActivity open(MusicMainActivity main) {
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.action_equalizer, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup takes the new activity through create, start and resume, so its views hold the
        // stored values when read.
        return Robolectric.buildActivity(MusicEqualizerActivity.class, intent).setup().get();
    }

    private static Spinner presets(MusicEqualizerActivity screen) {
        return screen.findViewById(R.id.spinner_preset);
    }

    private static SeekBar band(MusicEqualizerActivity screen, int band) {
        // Each child of layout_bands is one band's row; child index equals the band number.
        return screen.<ViewGroup>findViewById(R.id.layout_bands).getChildAt(band).findViewById(R.id.seekbar_band);
    }

    /** One key step to the right, as a user moves a bar. */
    private static void step(SeekBar bar) {
        // A DPAD_RIGHT key down moves the bar by its key increment and reports the change as a
        // user change.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private static Optional<ByteBuffer> values(short... values) {
        // Effect parameters are read as native-order bytes. Each short takes two bytes at offset i
        // * 2, so two values need 4 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < values.length; i++) {
            buffer.putShort(i * 2, values[i]);
        }
        return Optional.of(buffer);
    }

    /** The device's equalizer: 5 bands (Robolectric's), two presets, none in use, levels from -1500 to 1500 mB, all at 0. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // duplicate lets the parameter id be read at offset 0 without moving the caller's
            // buffer or changing its byte order.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    return values((short) -1500, (short) 1500);
                case Equalizer.PARAM_BAND_LEVEL:
                    // Every band reads level 0 until it is set.
                    return values((short) 0);
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return values((short) 2);
                case Equalizer.PARAM_CURRENT_PRESET:
                    // -1 as the current preset: no preset is in use.
                    return values((short) -1);
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // The preset index is read from offset 4 of the request, giving the names
                    // "Preset 0" and "Preset 1", each ended with a NUL byte.
                    return Optional.of(ByteBuffer.wrap(("Preset " + p.getInt(4) + "\0").getBytes()));
                default:
                    return super.getDefaultParameter(param);
            }
        }
    }

    /**
     * The device's bass boost and virtualizer support a strength. Each is shadowed by its own class: a
     * shadow of AudioEffect only would not reach a BassBoost built by an earlier test of the same JVM.
     */
    @Implements(BassBoost.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Answers the strength-supported query with the int 1; every other query falls through
            // to ShadowAudioEffect.
            if (param.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH_SUPPORTED) {
                return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, 1));
            }
            return super.getDefaultParameter(param);
        }
    }

    // Registered for Virtualizer with the same strength-supported answer it inherits from
    // DeviceEffect.
    @Implements(Virtualizer.class)
    public static class DeviceVirtualizer extends DeviceEffect {
    }
}
