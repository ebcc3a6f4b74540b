/*
 * State sets for drawables: one holding only the checked state, one empty.
 */
package unnamed;

public interface DrawableStateConstants {
    int[] checkedStateAttrs = { android.R.attr.state_checked };
    int[] emptyStateSet = new int[0];
}
