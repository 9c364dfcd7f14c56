/*
 * ArrayAdapter over ActionItem objects that fills each grid cell from one item. The label comes
 * from its title, and the icon comes either from the installed app (id 2000) or from a drawable
 * resource looked up by icon name. The image level is set from its state.
 */
package com.ralvodex.view.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodex.assistivetouch.R;
import com.ralvodex.model.ActionItem;

import java.util.ArrayList;

/** A grid of actions: each cell shows the icon and label, a toggle that is off dimmed. */
public class ActionGridAdapter extends ArrayAdapter {
    Context context;

    public ActionGridAdapter(Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every property below is set on each call, alpha included.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_action_layout, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.custom_button_layout_img);
        TextView label = (TextView) convertView.findViewById(R.id.custom_button_layout_text);
        ActionItem a = (ActionItem) getItem(position);

        label.setText(a.getTitle());
        if (a.getId() == 2000) {
            try {
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(a.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                // A favourite app that is no longer installed shows no icon instead of failing.
                icon.setImageDrawable(null);
            }
        } else {
            icon.setImageResource(context.getResources().getIdentifier(a.getIconName(), "drawable", context.getPackageName()));
        }
        // The state is used as the drawable level, so a level-list icon can show a toggle's on/off
        // state or the ringer mode.
        icon.setImageLevel(a.getState());
        switch (a.getId()) {
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1010:
                // These toggle ids show at half opacity unless their state is 1.
                icon.setAlpha(a.getState() == 1 ? 1.0f : 0.5f);
                break;
            default:
                // Reset so that a recycled cell that was dimmed does not stay dimmed.
                icon.setAlpha(1.0f);
        }
        return convertView;
    }
}
