/*
 * Connects an ItemTouchHelper to an ItemTouchAdapter. Rows drag up and down and swipe away
 * sideways, and each move or swipe is passed to the adapter by adapter position. The adapter can
 * also refuse a drop. Long-press dragging stays off until setLongPressDragEnabled(true) is called
 * and the adapter allows it too. Holders that implement ItemTouchViewHolder are told when they are
 * picked up and released. With no adapter set, nothing moves, drops or is dismissed.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that drags rows up and down and swipes them away sideways, forwarding
 * both to an ItemTouchAdapter.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * setAdapter can replace this, and a null adapter turns off moves, drops and swipes.
     */
    private ItemTouchAdapter adapter;
    private boolean longPressDragEnabled;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdapter(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    // A long press drags only when both this callback and the adapter allow it.
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled && adapter != null && adapter.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is always on, and the adapter's onItemDismiss decides what a swipe does.
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        // Every row gets the same flags; onMove is where rows of different kinds are kept apart.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return adapter != null && adapter.canDropOver(current.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Rows of different view types, such as a header and an item, never trade places.
        // Returning false leaves the dragged row where it is.
        if (adapter == null || source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // This runs for each step a drag passes over a row, with the current positions, so the
        // adapter moves one step at a time.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (adapter != null) {
            // The position is read when the swipe completes and names the row that was swiped.
            adapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state means the gesture has ended, so only the start of a drag or swipe reaches
        // onItemSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The base call resets the row's drag state first, and then the holder restores its own
        // look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
