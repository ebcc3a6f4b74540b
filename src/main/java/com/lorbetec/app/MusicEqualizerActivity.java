/*
 * Builds the equalizer screen from the stored settings and turns each user change into a stored
 * value plus a live update. setUpLayout first wires the switch. It then asks a local Equalizer on
 * audio session 0 for preset names, band count, centre frequencies and the level range, and last
 * sets up the two strength bars. Band bars hold levels shifted by minLevel, so progress 0 is the
 * lowest level, and every read from a bar shifts it back. onPresetChosen and onBandChanged keep
 * the spinner, the bars and the stored preset string in step, and releaseResources frees the local
 * equalizer.
 */
package com.lorbetec.app;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lorbetec.app.adapter.PresetNameAdapter;
import com.lorbetec.app.ypylibs.activity.YPYFragmentActivity;

import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

/**
 * The equalizer screen: on/off, presets, one level per band, bass boost and virtualizer. Every
 * change is stored in PreferenceHelper, where LocalMusicPlayer reads it for the next track, and is
 * applied at once to PlaybackManager's live effects when they exist. The presets, bands and level
 * range are read from an equalizer of this screen's own, which is never enabled.
 */
public class MusicEqualizerActivity extends YPYFragmentActivity {

    /**
     * Used only to read preset and band data. usePreset on it in onPresetChosen changes only what
     * is read back. It is released and nulled in releaseResources.
     */
    private Equalizer infoEqualizer;
    /**
     * Also the spinner index of Custom, one past the last real preset.
     */
    private short numberOfPresets;
    /**
     * Lowest band level in millibels, and a bar's progress plus this gives the level. For example,
     * a range of -1500..1500 gives bars with max 3000, where progress 1500 means 0 mB.
     */
    private short minLevel;
    private SeekBar[] bandBars;
    private AppCompatSpinner presetSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setUpLayout();
    }

    @Override
    public void setUpLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar_equalizer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getString(R.string.eq_title));

        SwitchCompat enableSwitch = findViewById(R.id.switch_equalizer);
        enableSwitch.setChecked(PreferenceHelper.isEqualizerEnabled(this));
        // The listener is attached after setChecked, so showing the stored state does not store
        // and apply it again.
        enableSwitch.setOnCheckedChangeListener((view, isChecked) -> onEnabledChanged(isChecked));

        try {
            infoEqualizer = new Equalizer(0, 0);
            // setUpPresets needs this count to size its names array and to place Custom.
            numberOfPresets = infoEqualizer.getNumberOfPresets();
            setUpPresets();
            setUpBands();
        } catch (Exception e) {
            // Without an equalizer on this device only the switch and the strengths are shown.
            e.printStackTrace();
        }

        setUpStrength(R.id.seekbar_bass_boost, PreferenceHelper.getBassBoostStrength(this), false);
        setUpStrength(R.id.seekbar_virtualizer, PreferenceHelper.getVirtualizerStrength(this), true);
    }

    /**
     * The equalizer's presets, then "Custom" at index numberOfPresets: the stored preset is the
     * chosen index as text, and Custom (or a moved band) leaves the stored band levels in charge.
     */
    private void setUpPresets() {
        // One extra slot for Custom: with 10 presets, names has 11 entries and Custom sits at
        // index 10.
        String[] names = new String[numberOfPresets + 1];
        for (short i = 0; i < numberOfPresets; i++) {
            names[i] = infoEqualizer.getPresetName(i);
        }
        names[numberOfPresets] = getString(R.string.eq_custom);

        presetSpinner = findViewById(R.id.spinner_preset);
        PresetNameAdapter adapter = new PresetNameAdapter(this, R.layout.item_preset_name, names);
        presetSpinner.setAdapter(adapter);
        String preset = PreferenceHelper.getEqualizerPreset(this);
        int selected = numberOfPresets;
        // isDigitsOnly is checked before parseInt, so text such as "-1" or "abc" never reaches it.
        // With 10 presets, a stored "3" selects preset 3, while "10" or an empty value selects
        // Custom.
        if (!TextUtils.isEmpty(preset) && TextUtils.isDigitsOnly(preset) && Integer.parseInt(preset) < numberOfPresets) {
            selected = Integer.parseInt(preset);
        }
        // No item-selected listener is set on the spinner, so this selection applies nothing.
        // Presets are applied only through the adapter's click callback below.
        presetSpinner.setSelection(selected);
        adapter.setOnPresetClickListener(position -> {
            presetSpinner.setSelection(position);
            onPresetChosen(position);
        });
    }

    /**
     * One seek bar per band over the equalizer's level range, showing the stored levels (or the
     * equalizer's own when none are stored).
     */
    private void setUpBands() {
        // Two values: the lowest and the highest level in millibels.
        short[] range = infoEqualizer.getBandLevelRange();
        minLevel = range[0];
        short numberOfBands = infoEqualizer.getNumberOfBands();
        // Null when nothing usable is stored, and each bar then starts from the local equalizer's
        // current level for its band.
        short[] levels = parseBands(PreferenceHelper.getEqualizerBands(this), numberOfBands);
        LinearLayout bandsLayout = findViewById(R.id.layout_bands);
        bandBars = new SeekBar[numberOfBands];
        for (short i = 0; i < numberOfBands; i++) {
            View bandView = LayoutInflater.from(this).inflate(R.layout.item_equalizer_band, bandsLayout, false);
            TextView freqView = bandView.findViewById(R.id.tv_band_freq);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz, with integer
            // division dropping the fraction.
            freqView.setText((infoEqualizer.getCenterFreq(i) / 1000) + " Hz");
            SeekBar bandBar = bandView.findViewById(R.id.seekbar_band);
            bandBar.setMax(range[1] - range[0]);
            bandBar.setProgress((levels != null ? levels[i] : infoEqualizer.getBandLevel(i)) - minLevel);
            // Copied to a final local so each listener keeps its own band index.
            final short band = i;
            bandBar.setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Skips progress set in code (the initial value and preset display), so those
                    // neither switch to Custom nor save.
                    if (fromUser) {
                        onBandChanged(band, (short) (progress + minLevel));
                    }
                }
            });
            bandBars[i] = bandBar;
            bandsLayout.addView(bandView);
        }
    }

    /**
     * Strengths are stored from 0 to 100; the live effect takes ten times that (0 to 1000).
     */
    private void setUpStrength(int seekBarId, short strength, final boolean isVirtualizer) {
        SeekBar seekBar = findViewById(seekBarId);
        seekBar.setMax(100);
        seekBar.setProgress(strength);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onStrengthChanged(isVirtualizer, (short) progress);
                }
            }
        });
    }

    private void onEnabledChanged(boolean isEnabled) {
        // Stored first, so the setting persists even when no live effects exist or enabling them
        // throws.
        PreferenceHelper.setEqualizerEnabled(this, isEnabled);
        PlaybackManager manager = PlaybackManager.getInstance();
        try {
            // Each effect is checked on its own because the manager may hold some and not others.
            // One try covers all three, so an exception on one skips those after it.
            if (manager.getEqualizer() != null) {
                manager.getEqualizer().setEnabled(isEnabled);
            }
            if (manager.getBassBoost() != null) {
                manager.getBassBoost().setEnabled(isEnabled);
            }
            if (manager.getVirtualizer() != null) {
                manager.getVirtualizer().setEnabled(isEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A preset also stores its band levels and shows them, so the stored bands always match what
     * is heard. Custom applies the stored bands.
     */
    private void onPresetChosen(int position) {
        // Stored as text in the form setUpPresets parses back, with Custom stored as
        // numberOfPresets.
        PreferenceHelper.setEqualizerPreset(this, String.valueOf(position));
        if (position < numberOfPresets) {
            try {
                // Switches the local equalizer to the preset only to read that preset's levels
                // into the bars. These setProgress calls are not fromUser, so onBandChanged does
                // not fire.
                infoEqualizer.usePreset((short) position);
                for (short i = 0; i < bandBars.length; i++) {
                    bandBars[i].setProgress(infoEqualizer.getBandLevel(i) - minLevel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if reading the preset threw, saving whatever the bars hold.
            saveBands();
        }
        Equalizer equalizer = PlaybackManager.getInstance().getEqualizer();
        try {
            if (equalizer != null) {
                // A real preset is applied as a preset on the live equalizer, while Custom pushes
                // the levels the bars show now.
                if (position < numberOfPresets) {
                    equalizer.usePreset((short) position);
                } else {
                    for (short i = 0; i < bandBars.length; i++) {
                        equalizer.setBandLevel(i, (short) (bandBars[i].getProgress() + minLevel));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moving a band leaves the preset for Custom.
     */
    private void onBandChanged(short band, short level) {
        // Custom is stored and selected before the bands are saved, so one moved band makes all
        // current bar levels the custom set.
        PreferenceHelper.setEqualizerPreset(this, String.valueOf(numberOfPresets));
        presetSpinner.setSelection(numberOfPresets);
        saveBands();
        Equalizer equalizer = PlaybackManager.getInstance().getEqualizer();
        try {
            if (equalizer != null) {
                equalizer.setBandLevel(band, level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value stays 0..100, and only the live effect gets it times ten: for example, 35
     * becomes 350.
     */
    private void onStrengthChanged(boolean isVirtualizer, short strength) {
        PlaybackManager manager = PlaybackManager.getInstance();
        try {
            if (isVirtualizer) {
                PreferenceHelper.setVirtualizerStrength(this, strength);
                Virtualizer virtualizer = manager.getVirtualizer();
                if (virtualizer != null) {
                    virtualizer.setStrength((short) (strength * 10));
                }
            } else {
                PreferenceHelper.setBassBoostStrength(this, strength);
                BassBoost bassBoost = manager.getBassBoost();
                if (bassBoost != null) {
                    bassBoost.setStrength((short) (strength * 10));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The band levels as "level:level:..." in millibels, band 0 first, as LocalMusicPlayer reads
     * them.
     */
    private void saveBands() {
        // Reads every bar, not only the moved one, so the stored string has one entry per band.
        short[] levels = new short[bandBars.length];
        for (int i = 0; i < bandBars.length; i++) {
            levels[i] = (short) (bandBars[i].getProgress() + minLevel);
        }
        // For example, levels {-300, 0, 450} are stored as "-300:0:450".
        PreferenceHelper.setEqualizerBands(this, joinBands(levels));
    }

    /**
     * An empty array gives the empty string, which parseBands treats as nothing stored.
     */
    public static String joinBands(short[] levels) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < levels.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(levels[i]);
        }
        return builder.toString();
    }

    /**
     * Null when nothing is stored or the stored string does not hold one level per band.
     */
    public static short[] parseBands(String bands, int numberOfBands) {
        if (TextUtils.isEmpty(bands)) {
            return null;
        }
        String[] parts = bands.split(":");
        // A count mismatch, such as a string saved for another band count, discards the whole set.
        if (parts.length != numberOfBands) {
            return null;
        }
        short[] levels = new short[numberOfBands];
        for (int i = 0; i < numberOfBands; i++) {
            // A part that is not a number in short range throws NumberFormatException to the
            // caller.
            levels[i] = Short.parseShort(parts[i]);
        }
        return levels;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Null when creation failed or after a first call, so a repeat call does nothing here.
        if (infoEqualizer != null) {
            infoEqualizer.release();
            infoEqualizer = null;
        }
    }

    /**
     * Leaves onProgressChanged as the only method to write, so each bar's listener overrides just
     * that.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
