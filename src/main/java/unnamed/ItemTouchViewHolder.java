package unnamed;

/**
 * A view holder told when ItemTouchCallback picks it up for a drag or swipe and when it lets go.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
