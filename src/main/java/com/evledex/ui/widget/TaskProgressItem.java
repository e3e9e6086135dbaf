/*
 * Renders one step of a task progress timeline from a MissionProgressTO. setMissionProgress sets
 * the description and colours both the text and the dot, blue when the status equals
 * MissionProgressTO.DONE and grey otherwise. setFirstItem hides the connector line above the first
 * step.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.MissionProgressTO;

/**
 * One step of a task's progress timeline: a dot on a vertical line with the step's description.
 * Finished steps are highlighted.
 */
public class TaskProgressItem extends LinearLayout {

    private View topLine;
    private View dot;
    private TextView descView;

    public TaskProgressItem(Context context) {
        this(context, null);
    }

    public TaskProgressItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_task_progress_item, this);
        topLine = findViewById(R.id.task_progress_line_top);
        dot = findViewById(R.id.task_progress_dot);
        descView = (TextView) findViewById(R.id.task_progress_desc);
    }

    /**
     * The first step has no line above its dot.
     */
    public final void setFirstItem() {
        // INVISIBLE rather than GONE keeps the line's space, so the dot stays aligned with dots in
        // other rows.
        topLine.setVisibility(INVISIBLE);
    }

    public final void setMissionProgress(MissionProgressTO progress) {
        descView.setText(progress.getMissionProgressDesc());
        boolean done = MissionProgressTO.DONE.equals(progress.getMissionProgressStatus());
        // The dot's background must be a GradientDrawable; it is mutated before recolouring so the
        // colour change does not reach other views that share the same drawable resource.
        int color = getResources().getColor(done ? R.color.blue_00a4ff : R.color.text_grey);
        descView.setTextColor(color);
        ((GradientDrawable) dot.getBackground().mutate()).setColor(color);
    }
}
