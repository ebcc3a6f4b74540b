/*
 * Static access to one private SharedPreferences file. The generic int, boolean and string getters
 * and setters take any key with a default, and the equalizer methods wrap them with fixed keys.
 * Every write goes through edit().apply(), so it reaches memory at once and disk later without
 * blocking the caller. The two audio strengths are stored as ints and narrowed back to short on
 * read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preference file: sort types and directions, repeat, shuffle,
 * sleep timer, online state and the equalizer (on/off, preset index as text, band levels as
 * "level:level:...", bass boost and virtualizer strengths from 0 to 100).
 */
public class PreferenceHelper {
    /**
     * The file that holds every key; renaming it leaves values saved under the old name behind.
     */
    private static final String PREF_NAME = "music_prefs";
    private static final String KEY_EQUALIZER_ENABLED = "equalizer_enabled";
    private static final String KEY_EQUALIZER_PRESET = "equalizer_preset";
    private static final String KEY_EQUALIZER_BANDS = "equalizer_bands";
    private static final String KEY_BASS_BOOST = "bass_boost";
    private static final String KEY_VIRTUALIZER = "virtualizer";
    private static final String KEY_NUMBER_PRESETS = "number_presets";

    /**
     * Looked up on every call; Android keeps one instance per file name in a process, so all
     * accessors share the same data.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * A key that holds a value of another type makes the read throw ClassCastException rather than
     * return the default.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply returns at once; later reads see the value straight away, though the disk write
        // finishes later.
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean isEqualizerEnabled(Context context) {
        return getBoolean(context, KEY_EQUALIZER_ENABLED, false);
    }

    public static void setEqualizerEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_EQUALIZER_ENABLED, enabled);
    }

    public static String getEqualizerPreset(Context context) {
        // Empty string when no preset was ever saved; the band list behaves the same way.
        return getString(context, KEY_EQUALIZER_PRESET, "");
    }

    public static void setEqualizerPreset(Context context, String preset) {
        putString(context, KEY_EQUALIZER_PRESET, preset);
    }

    public static String getEqualizerBands(Context context) {
        return getString(context, KEY_EQUALIZER_BANDS, "");
    }

    public static void setEqualizerBands(Context context, String bands) {
        putString(context, KEY_EQUALIZER_BANDS, bands);
    }

    public static short getBassBoostStrength(Context context) {
        // Narrowed to short; the 0 to 100 range fits, and a missing key gives 0.
        return (short) getInt(context, KEY_BASS_BOOST, 0);
    }

    public static void setBassBoostStrength(Context context, short strength) {
        putInt(context, KEY_BASS_BOOST, strength);
    }

    public static short getVirtualizerStrength(Context context) {
        return (short) getInt(context, KEY_VIRTUALIZER, 0);
    }

    public static void setVirtualizerStrength(Context context, short strength) {
        putInt(context, KEY_VIRTUALIZER, strength);
    }

    public static void setNumberOfPresets(Context context, String number) {
        putString(context, KEY_NUMBER_PRESETS, number);
    }
}
