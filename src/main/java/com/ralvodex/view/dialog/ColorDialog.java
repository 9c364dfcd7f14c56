/*
 * Shows the application's background colors as a grid in a system alert window, reports the tapped
 * index to a ColorSelectListener, then closes. The constructor calls show() itself and then swaps
 * in the color layout and fills the grid. For that reason the listener has to be attached with
 * setColorSelectListener before the user taps.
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
import com.ralvodex.model.ColorSelectListener;
import com.ralvodex.view.fragment.ColorAdapter;

public class ColorDialog extends Dialog {
    private ColorSelectListener listener;
    private EasyTouchApplication app;

    public ColorDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_activity_layout);
        // TYPE_SYSTEM_ALERT places the dialog above other apps, which needs the system alert
        // window permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setCanceledOnTouchOutside(true);

        show();
        app = (EasyTouchApplication) context.getApplicationContext();
        // This second setContentView replaces the layout set above, and the grid id below is
        // looked up in this new view tree.
        setContentView(R.layout.color_activity_layout);
        GridView colorGrid = (GridView) findViewById(R.id.theme_activity_gv_icon);
        colorGrid.setAdapter(new ColorAdapter(context, 0, app.getBackgroundColors()));
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes app.getBackgroundColors(), the list given to the adapter.
                listener.onColorSelected(position);
                ColorDialog.this.dismiss();
            }
        });
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }
}
