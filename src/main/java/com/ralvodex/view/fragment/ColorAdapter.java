/*
 * Shows one swatch per entry of an Integer colour array, recycling rows through a tagged holder
 * that keeps the swatch view.
 */
package com.ralvodex.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralvodex.assistivetouch.R;

public class ColorAdapter extends ArrayAdapter {

    /**
     * Read by position in getView; each entry is used as a colour int for the swatch background.
     */
    Integer[] colors;
    Context context;

    static class ViewHolder {
        ImageView swatch;
    }

    public ColorAdapter(Context context, int textViewResourceId, Integer[] objects) {
        super(context, textViewResourceId, objects);
        colors = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;


        // Only new rows are inflated and given a holder; reused rows take theirs from the tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.theme_item_layout, null);
            holder = new ViewHolder();
            holder.swatch = (ImageView) row.findViewById(R.id.theme_item_layout_img);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The Integer is unboxed to an int colour, and the row shows no label.
        holder.swatch.setBackgroundColor(colors[position]);

        return row;
    }
}
