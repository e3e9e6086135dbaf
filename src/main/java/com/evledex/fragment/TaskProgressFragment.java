/*
 * Lists a mission's progress entries as TaskProgressItem views inside a LinearLayout, rebuilt each
 * time a MissionInfoTO arrives through EventBus. The root view is inflated once and detached from
 * any old parent before reuse. EventBus registration follows the view: it happens in onCreateView
 * and is removed in onDestroyView.
 */
package com.evledex.fragment;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evledex.R;
import com.evledex.data.api.to.MissionInfoTO;
import com.evledex.ui.widget.TaskProgressItem;

/**
 * 任务进度.
 */

public class TaskProgressFragment extends UriObserverFragment {
  private View rootView;
  private LinearLayout detailContainer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_task_progress, null);
    }
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    EventBus.getDefault().register(this);

    detailContainer = (LinearLayout) rootView
            .findViewById(R.id.task_detail_container);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(MissionInfoTO missionInfoTO) {
    // Each call replaces the container's items with one item per progress entry.
    // An empty list adds nothing.
    detailContainer.removeAllViews();
    // Example: three progress entries produce three items, with only the first marked by
    // setFirstItem.
    int size = missionInfoTO.getGuildMissionProgresses().size();
    for (int i = 0; i < size; i++) {
      TaskProgressItem taskProgressItem = new TaskProgressItem(context);
      if (i == 0) {
        // Only index 0 gets setFirstItem, so TaskProgressItem can treat the first entry
        // differently from the others.
        taskProgressItem.setFirstItem();
      }
      taskProgressItem.setMissionProgress(missionInfoTO.getGuildMissionProgresses().get(i));
      detailContainer.addView(taskProgressItem);
    }
  }
}
