/*
 * A bottom sheet dialog whose flag is read on every onStart to force the sheet expanded.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet that OptionsSheetBuilder fills; it opens fully expanded when asked to.
 */
public class OptionsSheetDialog extends BottomSheetDialog {
    private boolean expandOnStart;

    public OptionsSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    void setExpandOnStart(boolean expandOnStart) {
        this.expandOnStart = expandOnStart;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked after the base start has run; a false flag leaves the sheet in its default
        // state.
        if (expandOnStart) {
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
