/*
 * Fills a task row from a MissionInfoTO with a title that includes the reward when there is one, a
 * start or end time, and a colored status label. The label follows the mission's status string,
 * but a mission whose start lies in the future always shows the not-started label instead.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.data.api.to.MissionInfoTO;
import com.evledex.util.DateUtils;

public class RedPacketMoneyItem extends DGFrameLayout {

	private TextView infoText;
	private TextView timeText;
	private TextView statusText;

	public RedPacketMoneyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public RedPacketMoneyItem(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_red_packet_task, this);
		infoText = (TextView) findViewById(R.id.red_packet_task_info);
		timeText = (TextView) findViewById(R.id.red_packet_task_time);
		statusText = (TextView) findViewById(R.id.red_packet_task_status);
	}

	public final void bindMission(MissionInfoTO info) {
		// With a positive reward, the name and reward are put into the resource string and parsed
		// as HTML; otherwise the plain name shows.
		if (info.getRewardProp() > 0) {
			infoText.setText(Html.fromHtml(String.format(getContext()
					.getString(R.string.red_packet_task_info), info.getName(),
					String.valueOf(info.getRewardProp()))));
		} else {
			infoText.setText(info.getName());
		}
		//任务时间/开始时间
		long startMis = info.getStartDate();
		// Read once, so the time text and the final status check use the same instant.
		long currentMis = System.currentTimeMillis();

		// A future start shows when the mission begins; a mission already started shows when it
		// ends.
		if (startMis > currentMis) {
			timeText.setText(String.format(getContext().getString(
					R.string.mission_progress_start_time), DateUtils.formatDate(
					info.getStartDate(), "yyyy'年'MM'月'dd'日' HH:mm")));
		} else {
			timeText.setText(String.format(getContext().getString(
					R.string.mission_progress_end_time), DateUtils.formatDate(
					info.getEndDate(), "yyyy'年'MM'月'dd'日' HH:mm")));
		}
		// NOT_ASSIGNED, OVER, NOT_BEGIN, unknown and null statuses share one color, while RUNNING,
		// DONE and COUNT_ENOUGH share another. An unknown or null status reads as not accepted.
		if (info.getGuildMissionStatus() != null) {
			switch (info.getGuildMissionStatus()) {
				case "NOT_ASSIGNED"://未接任务
					statusText.setTextColor(Color.parseColor("#999999"));
					statusText.setText(getResources().getString(R.string.mission_progress_no_accept));
					break;
				case "RUNNING"://已接任务
					statusText.setTextColor(Color.parseColor("#28ab60"));
					statusText.setText(getResources().getString(R.string.mission_progress_accept));
					break;
				case "DONE"://已完成
					statusText.setTextColor(Color.parseColor("#28ab60"));
					statusText.setText(getResources().getString(R.string.mission_progress_finish));
					break;
				case "OVER"://已过期
					statusText.setTextColor(Color.parseColor("#999999"));
					statusText.setText(getResources().getString(R.string.mission_progress_overtime));
					break;
				case "NOT_BEGIN"://未开始
					statusText.setTextColor(Color.parseColor("#999999"));
					statusText.setText(getResources().getString(R.string.mission_progress_no_begin));
					break;
				case "COUNT_ENOUGH"://任务名额已满
					statusText.setTextColor(Color.parseColor("#28ab60"));
					statusText.setText(getResources().getString(R.string.mission_progress_count_enough));
					break;
				default:
					statusText.setTextColor(Color.parseColor("#999999"));
					statusText.setText(getResources().getString(R.string.mission_progress_no_accept));
					break;
			}
		} else {
			statusText.setTextColor(Color.parseColor("#999999"));
			statusText.setText(getResources().getString(R.string.mission_progress_no_accept));
		}
		// Runs after the switch, so it replaces any status for a mission that has not begun. For
		// example, RUNNING with a start tomorrow still reads not started, in a third color.
		if (startMis > currentMis) {
			statusText.setTextColor(Color.parseColor("#666666"));
			statusText.setText(getResources().getString(R.string.mission_progress_not_started));
		}
	}
}
