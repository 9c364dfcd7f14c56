/*
 * Fills a grid with images whose items are drawable resource ids, reusing each cell view and its
 * cached ImageView through a tag holder.
 */
package com.ralvodex.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralvodex.assistivetouch.R;

import java.util.ArrayList;

public class ThemeAdapter extends ArrayAdapter {
    Context context;
    /**
     * The same list passed to the superclass, and each element must be an Integer drawable id.
     */
    ArrayList items;

    public ThemeAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new view is inflated only when none is offered for reuse. Otherwise the holder stored
        // in its tag saves another findViewById.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.theme_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.theme_item_layout_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Casts the item to Integer, so a non-Integer element throws ClassCastException.
        viewHolder.icon.setImageDrawable(context.getResources().getDrawable((Integer) items.get(position)));
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        private ViewHolder() {}
    }

}
