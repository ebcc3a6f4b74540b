package unnamed;

/**
 * The adapter side of a drag-and-swipe list: ItemTouchCallback forwards moves and swipes here.
 */
public interface ItemTouchAdapter {

    /**
     * Called for each step of a drag. Returns true when the item was moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when the item at position was swiped away.
     */
    void onItemDismiss(int position);

    boolean isLongPressDragEnabled();

    boolean canDropOver(int fromPosition, int toPosition);
}
