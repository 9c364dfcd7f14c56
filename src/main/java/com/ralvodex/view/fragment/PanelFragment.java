/*
 * Displays one page of the panel's actions. Page 0 lays out six fixed sub-menu slots for the main
 * action list, and page 1 a grid for the settings action list. onCreate reads the page from its
 * arguments and takes the matching list from the application, which onCreateView then binds.
 * Tapping a slot or a grid cell opens an ActionDialog for repository 0 or 1. The chosen action
 * replaces the item at that index, the list is saved under list_main or list_setting, the service
 * gets the start action again, and the view is refreshed.
 */
package com.ralvodex.view.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodex.assistivetouch.EasyTouchApplication;
import com.ralvodex.assistivetouch.R;
import com.ralvodex.action.ActionRepository;
import com.ralvodex.model.ActionItem;
import com.ralvodex.service.EasyTouchService;
import com.ralvodex.view.dialog.ActionDialog;

import java.util.ArrayList;

public class PanelFragment extends Fragment  {
  /**
   * Page index from the arguments: 0 for the main slots, 1 for the settings grid. Any other value
   * leaves actions unset.
   */
  private int page;

  private EasyTouchApplication app;

  private LinearLayout mainPanel;
  private GridView settingGrid;

  /**
   * The application's list, edited in place by index and saved back. On page 0 it needs at least
   * six items, because refreshSubMenus reads indexes 0 to 5.
   */
  private ArrayList actions;

  /**
   * Slot views, filled by onCreateView on page 0 only. Index i maps to the ids menu_sub_(i+1),
   * menu_sub_(i+1)_container and menu_tv_(i+1).
   */
  private ImageView [] subIcons = new ImageView[6];
  private LinearLayout [] subContainers = new LinearLayout[6];
  private TextView [] subLabels = new TextView[6];

  private ActionGridAdapter settingAdapter;


  // Opens the action picker for the tapped sub-menu slot of the main panel
  private View.OnClickListener subClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      // Finds the tapped slot by comparing the view id with each container id. For example, a tap
      // on menu_sub_3_container gives i = 2.
      for (int i = 0; i < subIcons.length; i++) {
        if (view.getId() == getResources().getIdentifier("menu_sub_" + (i+1) + "_container", "id", getActivity().getPackageName())) {
          final int index = i;
          new ActionDialog(getActivity(), 0).setListener(new ActionDialog.ActionSelectListener() {
            int  position = index;
            public void onActionSelected(int action) {
              // Removing and then adding at the same index keeps the list length and the order of
              // the other slots.
              actions.remove(position);
              actions.add(position, (ActionItem) ActionRepository.getActions(0).get(action));

              app.saveActions("list_main", actions);
              startForegroundService();
              refreshSubMenus();
            }
          });
          break;
        }
      }
    }
  };

  /**
   * Redraws all six slots from the first six items of actions.
   */
  private void refreshSubMenus() {
    for (int i = 0; i < subIcons.length; i++) {
      updateSubMenu(subLabels[i], subIcons[i], (ActionItem) actions.get(i));
    }
  }

  private void updateSubMenu(TextView tv, ImageView img, ActionItem action) {
    if (action != null) {
      if (tv != null) {
        tv.setText(action.getTitle());
        // An empty title hides the label, so only the icon shows.
        if (action.getTitle().equals("")) {
          tv.setVisibility(View.GONE);
        } else {
          tv.setVisibility(View.VISIBLE);
        }
      }
      img.setVisibility(View.VISIBLE);
      // The icon is found by drawable name, and getIdentifier returns 0 when no drawable has that
      // name.
      img.setImageResource(getActivity().getResources().getIdentifier(action.getIconName(), "drawable", getActivity().getPackageName()));

      // For ids 1004-1007 and 1010, the state sets the drawable level and the opacity: state 1
      // gives alpha 1.0 and any other state gives 0.5.
      switch(action.getId()) {
        case 1004:
        case 1005:
        case 1006:
        case 1007:
        case 1010:
          img.setImageLevel(action.getState());
          if (action.getState() == 1) {
            img.setAlpha(1.0f);
          } else {
            img.setAlpha(0.5f);
          }
          break;
        // Works like the case above, and the label text also follows the state.
        case 1008:
          img.setImageLevel(action.getState());
          if (action.getState() == 1) {
            tv.setText("Auto-rotate");
            img.setAlpha(1.0f);
          } else {
            tv.setText("Potrait");
            img.setAlpha(0.5f);
          }
        break;
        // The label follows the AudioManager ringer mode held in state. Opacity is not set here,
        // so it keeps its earlier value.
        case 1012:
          img.setImageLevel(action.getState());
          if (action.getState() == AudioManager.RINGER_MODE_SILENT) {
            tv.setText("Silent");
          } else if (action.getState() == AudioManager.RINGER_MODE_VIBRATE){
            tv.setText("Vibrate");
          } else {
            tv.setText("Normal");
          }
          break;

        // Resets alpha to 1.0 because the same ImageView may still be dimmed from the action that
        // filled the slot before.
        default:
          img.setAlpha(1.0f);
          break;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.panel_setting_fragment_layout, container, false);

    LinearLayout mainContainer = (LinearLayout) root.findViewById(R.id.panel_main_fragment);
    LinearLayout settingContainer = (LinearLayout) root.findViewById(R.id.panel_setting_fragment);

    mainPanel = (LinearLayout) root.findViewById(R.id.panel_main_fragment_gv_icon);
    settingGrid = (GridView) root.findViewById(R.id.panel_fragment_gv_icon);
    // Page 0 shows the main slots and title and hides the settings ones, and page 1 does the
    // reverse.
    switch (page) {
      case 0:
        mainPanel.setVisibility(View.VISIBLE);
        settingGrid.setVisibility(View.GONE);

        mainContainer.setVisibility(LinearLayout.VISIBLE);
        settingContainer.setVisibility(LinearLayout.GONE);

        root.findViewById(R.id.panel_main_fragment_title).setVisibility(LinearLayout.VISIBLE);
        root.findViewById(R.id.panel_setting_fragment_title).setVisibility(LinearLayout.GONE);

        // Looks up each slot's views by built id names and attaches the shared click listener.
        for (int i = 0; i < subContainers.length; i++) {
          subContainers[i] = (LinearLayout) mainPanel.findViewById(getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", getActivity().getPackageName()));
          subIcons[i] = (ImageView) mainPanel.findViewById(getResources().getIdentifier("menu_sub_" + (i + 1), "id", getActivity().getPackageName()));
          subLabels[i] = (TextView) mainPanel.findViewById(getResources().getIdentifier("menu_tv_" + (i + 1), "id", getActivity().getPackageName()));
          subContainers[i].setOnClickListener(subClickListener);
        }
        refreshSubMenus();
        break;
      case 1:
        mainPanel.setVisibility(View.GONE);
        settingGrid.setVisibility(View.VISIBLE);

        mainContainer.setVisibility(LinearLayout.GONE);
        settingContainer.setVisibility(LinearLayout.VISIBLE);

        root.findViewById(R.id.panel_main_fragment_title).setVisibility(LinearLayout.GONE);
        root.findViewById(R.id.panel_setting_fragment_title).setVisibility(LinearLayout.VISIBLE);

        // The adapter wraps the same actions list, so notifyDataSetChanged after an in-place edit
        // redraws the changed cell.
        settingAdapter = new ActionGridAdapter(getActivity(), 0, actions);
        settingGrid.setAdapter(settingAdapter);

        break;
    }

    // Set on both pages, but taps reach it only on page 1, because page 0 hides the grid.
    settingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
        new ActionDialog(getActivity(), 1).setListener(new ActionDialog.ActionSelectListener() {
          // The tapped grid index, which is also the index in actions.
          int  position = clickedPosition;

          public void onActionSelected(int action) {
            actions.remove(position);
            actions.add(position, (ActionItem) ActionRepository.getActions(1).get(action));

            app.saveActions("list_setting", actions);
            startForegroundService();
            settingAdapter.notifyDataSetChanged();
          }
        });
      }
    });

    return root;
  }

  /**
   * Sends the start action to EasyTouchService, and runs after each save.
   */
  public void startForegroundService() {
    Intent startIntent = new Intent(getActivity(), EasyTouchService.class);
    startIntent.setAction("com.truiton.foregroundservice.action.startforeground");
    getActivity().startService(startIntent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app = (EasyTouchApplication) getActivity().getApplicationContext();
    app.loadSettings();
    // A missing page value defaults to 0. getArguments must not be null, and
    // PanelPagerAdapter.getItem always sets it.
    page = getArguments().getInt("page", 0);

    switch (page) {
      case 0:
        actions = app.getMainActions();
        break;
      case 1:
        actions = app.getSettingActions();
        break;
      default:
        break;
    }
  }
}
