/*
 * Fills a grid with rows showing each AppInfo's name and icon, recycling row views through a
 * tagged holder so the view lookups by id happen once per inflated row.
 */
package com.ralvodex.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodex.assistivetouch.R;
import com.ralvodex.model.AppInfo;

import java.util.ArrayList;

public class AppGridAdapter extends ArrayAdapter {

    /**
     * The same list given to the superclass; every element must be an AppInfo, or the cast in
     * getView fails.
     */
    ArrayList items;
    Context context;

    static class ViewHolder {
        TextView label;
        ImageView icon;
    }

    public AppGridAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;


        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder stored as the tag; reused rows just read the tag back.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.custom_app_layout, null);
            holder = new ViewHolder();
            holder.label = (TextView) row.findViewById(R.id.custom_button_layout_text);
            holder.icon = (ImageView) row.findViewById(R.id.custom_button_layout_img);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        AppInfo item = (AppInfo)items.get(position);
        holder.label.setText(item.getName());
        holder.icon.setImageDrawable(item.getIcon());
        return row;
    }
}
