/*
 * Shows the application's icon resources as a grid in a system alert window, passes the tapped
 * index to an IconSelectListener, then closes. The constructor calls show() before the grid is
 * filled, so the listener must be set with setIconSelectListener before any tap reaches it.
 */
package com.ralvodex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvodex.assistivetouch.EasyTouchApplication;
import com.ralvodex.assistivetouch.R;
import com.ralvodex.model.IconSelectListener;
import com.ralvodex.view.fragment.ThemeAdapter;

public class IconDialog extends Dialog {
    private IconSelectListener listener;
    private EasyTouchApplication app;

    public IconDialog(Context context, int themeResId) {
        super(context, themeResId);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_icon_activity_layout);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setCanceledOnTouchOutside(true);

        show();
        app = (EasyTouchApplication) context.getApplicationContext();
        // Sets the same layout a second time after show(), and findViewById then reads from this
        // fresh view tree.
        setContentView(R.layout.theme_icon_activity_layout);
        GridView imgGrid = (GridView) findViewById(R.id.theme_activity_gv_icon);
        // ThemeAdapter casts each element of getIconResources to an Integer drawable id, and the
        // listener receives the element's index.
        imgGrid.setAdapter(new ThemeAdapter(context, 0, app.getIconResources()));
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onIconSelected(position);
                dismiss();
            }
        });
    }

    public void setIconSelectListener(IconSelectListener listener) {
        this.listener = listener;
    }
}
