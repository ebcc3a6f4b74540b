/*
 * Binds a String array to a spinner-style list, using one row layout for both the closed view and
 * the drop-down rows. getView only shows the name at a position. getDropDownView also gives each
 * row a click handler. That handler sends a back key press to close the drop-down and then reports
 * the row's position to the listener, if one is set. Both methods reuse recycled rows through a
 * holder kept in the row's tag, so findViewById runs once per inflated row.
 */
package com.lorbetec.app.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorbetec.app.R;

public class PresetNameAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * Indexed by the adapter position, so every position passed in must be below names.length.
     */
    private String[] names;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, drop-down clicks still close the drop-down but report nothing.
     */
    private OnPresetClickListener clickListener;

    public interface OnPresetClickListener{
        void onPresetClick(int position);
    }
    public PresetNameAdapter(Context context, int textViewResourceId, String[] names) {
        super(context, textViewResourceId, names);
        this.context = context;
        this.names = names;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setOnPresetClickListener(OnPresetClickListener listener){
        clickListener = listener;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        DropDownHolder holder;
        if (convertView == null) {
            holder = new DropDownHolder();
            convertView = inflater.inflate(R.layout.item_preset_name, parent, false);
            // The holder is stored before its field is filled, and later calls get the same object
            // back from getTag when this row is recycled.
            convertView.setTag(holder);

            holder.nameView = convertView.findViewById(R.id.tv_name);
            // The colour is set only when a row is first inflated, so recycled drop-down rows keep
            // it without setting it again.
            holder.nameView.setTextColor(context.getResources().getColor(R.color.dialog_color_text));
        } else {
            holder = (DropDownHolder) convertView.getTag();
        }
        holder.nameView.setText(names[position]);
        // The listener is replaced on every bind, so a recycled row always reports its current
        // position: a row first bound at 0 and rebound at 3 reports 3.
        holder.nameView.setOnClickListener(view -> {
            // Simulate a back press so the drop-down closes before notifying the listener
            View rootView = view.getRootView();
            // A down event followed by an up event makes one full back key press for the root view
            // to handle.
            rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            if (clickListener != null){
                clickListener.onPresetClick(position);
            }
        });
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_preset_name, parent, false);
            convertView.setTag(holder);

            holder.nameView = convertView.findViewById(R.id.tv_name);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(names[position]);
        return convertView;
    }

    private static class DropDownHolder {
        TextView nameView;
    }
    private static class ViewHolder {
        TextView nameView;
    }
}
