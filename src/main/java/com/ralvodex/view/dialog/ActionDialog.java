/*
 * Shows a grid of actions from ActionRepository for one repository type, reports the tapped
 * position to a listener, then closes. The constructor builds the view and shows the dialog
 * itself, so callers attach the listener with setListener right after construction and before any
 * tap.
 */
package com.ralvodex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvodex.assistivetouch.R;
import com.ralvodex.action.ActionRepository;
import com.ralvodex.view.fragment.ActionGridAdapter;

public class ActionDialog extends Dialog {
  public interface ActionSelectListener {
    void onActionSelected(int position);
  }

  private ActionSelectListener listener;

  /**
   * repoType goes straight to ActionRepository.getActions, so the grid and the position sent to
   * the listener both index that same list.
   */
  public ActionDialog(Context context, int repoType) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.select_action_layout);
    GridView imgGrid = (GridView) findViewById(R.id.select_action_gv_icon);

    Log.d("TEST", "Action list : " + ActionRepository.getActions(repoType).size());
    imgGrid.setAdapter(new ActionGridAdapter(context, 0, ActionRepository.getActions(repoType)));
    imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is called with no null check, so it has to be set before the first tap; the
        // position is an index into the repoType list, not an action id.
        listener.onActionSelected(position);
        dismiss();
      }
    });

    show();
  }

  public void setListener(ActionSelectListener listener) {
    this.listener = listener;
  }
}
