package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: the items, an inflater, the item click listener and an optional
 * header view shown as row 0 (view type -1), so item positions start after it.
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected ArrayList<T> items;
    protected LayoutInflater inflater;
    protected View headerView;
    protected OnItemClickListener<T> itemClickListener;

    public BaseItemAdapter(Context context, ArrayList<T> items) {
        this(context, items, null);
    }

    public BaseItemAdapter(Context context, ArrayList<T> items, View headerView) {
        this.context = context;
        this.items = items;
        this.headerView = headerView;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0) + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        return headerView != null && position == 0 ? -1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (getItemViewType(position) == -1) {
            return;
        }
        // In a right-to-left layout each row is aligned to the end side before it is filled.
        if (holder instanceof BaseItemAdapter.BaseViewHolder
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            ((BaseViewHolder) holder).onBind();
        }
        onBindViewHolder(holder, position - getHeaderCount());
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    /**
     * Binds the holder's views (its ButterKnife binding) as soon as it is created.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void onBind() {
        }
    }
}
