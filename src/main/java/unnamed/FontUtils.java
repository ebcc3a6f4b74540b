package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.core.content.res.ResourcesCompat;

/**
 * Fonts from res/font, each loaded once.
 */
public class FontUtils {
    private static final SparseArray<Typeface> fonts = new SparseArray<>();

    /**
     * Null when the font cannot be loaded, so the view keeps its own typeface.
     */
    public static synchronized Typeface loadFont(Context context, int fontRes) {
        Typeface typeface = fonts.get(fontRes);
        if (typeface == null) {
            try {
                typeface = ResourcesCompat.getFont(context, fontRes);
                if (typeface != null) fonts.put(fontRes, typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }
}
