/*
 * Placeholder row for the task list that shows either a finished image and tip, or a no-task image
 * with a visible tips icon.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;

public class RedPacketNoTaskItem extends DGFrameLayout {

	private boolean finished;

	public RedPacketNoTaskItem(Context context, boolean finished) {
		super(context);
		// Set before initViews, which reads it to pick the content.
		this.finished = finished;
		initViews();
	}

	public RedPacketNoTaskItem(Context context, AttributeSet attrs) {
		// When the row is inflated from XML, finished stays false, so the no-task content shows.
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_red_packet_no_task, this);

		ImageView iconView = (ImageView) findViewById(R.id.red_packet_task_icon);
		ImageView tipsIconView = (ImageView) findViewById(R.id.img_tips);
		TextView tipsTextView = (TextView) findViewById(R.id.tv_no_task_tips);

		if (finished) {
			iconView.setImageResource(R.drawable.img_task_finished);
			// INVISIBLE keeps the icon's space, so the layout does not shift between the two
			// states.
			tipsIconView.setVisibility(View.INVISIBLE);
			tipsTextView.setText(R.string.red_packet_task_finish_tips);
		} else {
			iconView.setImageResource(R.drawable.red_packet_no_task);
			tipsIconView.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.red_packet_no_task_tips);
		}
	}
}
