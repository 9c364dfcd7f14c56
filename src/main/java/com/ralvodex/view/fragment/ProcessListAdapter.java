/*
 * Lists running processes for the boost screen with name, formatted size, icon and a checkbox, and
 * keeps each ProcessItem's checked flag in step with the UI. Checkbox changes write into the item
 * and push the summed size of checked items to the hosting BoostPhoneActivity, while a tap on the
 * row toggles the flag and rebinds the list. Rows find their item through the position stored as a
 * view tag.
 */
package com.ralvodex.view.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodex.assistivetouch.BoostPhoneActivity;
import com.ralvodex.assistivetouch.R;
import com.ralvodex.util.AppUtils;
import com.ralvodex.view.model.ProcessItem;

import java.util.ArrayList;

public class ProcessListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    Context context;
    LayoutInflater inflater;
    ArrayList<ProcessItem> items;

    /**
     * Holds only the item bound last in getView; it is overwritten on every bind.
     */
    ProcessItem currentItem;

    static class ViewHolder{
        TextView name;
        TextView size;
        ImageView icon;
        CheckBox checkBox;
        RelativeLayout container;
    }

    public ProcessListAdapter(Context context, ArrayList<ProcessItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Sums the sizes of checked items; for example, sizes 10, 20 and 30 with the first and third
     * checked give 40.
     */
    private long getCheckedTotalSize() {
        long tmpTotalSize = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItemAt(i).isChecked()) {
                tmpTotalSize += getItemAt(i).getSize();
            }
        }
        return tmpTotalSize;
    }

    ProcessItem getItemAt(int position){
        return (ProcessItem) getItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder;

        if(row == null){
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.phone_boost_child_item,viewGroup,false);

            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.item_phone_booost_icon_app);
            holder.name  = (TextView) row.findViewById(R.id.item_phone_booost_name_app);
            holder.size = (TextView) row.findViewById(R.id.item_phone_booost_size_app);
            holder.checkBox = (CheckBox) row.findViewById(R.id.item_phone_booost_checkbox);
            holder.container = (RelativeLayout) row.findViewById(R.id.item_phone_booost_container);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        currentItem = items.get(i);
        holder.name.setText(currentItem.getName());

        holder.size.setText(AppUtils.formatSize(currentItem.getSize()));

        holder.name.setTypeface(BoostPhoneActivity.typefaceRegular);
        holder.size.setTypeface(BoostPhoneActivity.typefaceRegular);

        holder.icon.setImageDrawable(currentItem.getIcon());

        // The tag is set before setChecked, so if a recycled row's old listener fires, it writes
        // item i's own state back and only refreshes the summary.
        holder.checkBox.setTag(i);
        holder.checkBox.setChecked(currentItem.isChecked());

        holder.container.setTag(i);

        holder.container.setOnClickListener(this);
        holder.checkBox.setOnCheckedChangeListener(this);
        return row;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The adapter must be created with a BoostPhoneActivity as its context, or this cast
        // fails.
        BoostPhoneActivity boostPhone = (BoostPhoneActivity) this.context;
        // Both branches copy the box state into the tagged item and report the new checked total.
        if(isChecked){
            getItemAt(((Integer) compoundButton.getTag()).intValue()).setChecked(compoundButton.isChecked());
            boostPhone.updateSummary(getCheckedTotalSize());
        } else {
            getItemAt(((Integer) compoundButton.getTag()).intValue()).setChecked(compoundButton.isChecked());
            boostPhone.updateSummary(getCheckedTotalSize());
        }
    }

    @Override
    public void onClick(View view) {
        // Toggles the tapped row's item; the rebind then sets the checkbox to match, and when the
        // box's state changes that reaches onCheckedChanged, which refreshes the summary.
        getItemAt((int) view.getTag()).setChecked(!getItemAt((int) view.getTag()).isChecked());
        notifyDataSetChanged();
    }
}
