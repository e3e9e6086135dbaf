/*
 * One row of an open-server timeline showing a time, a name and a circle marker. Callers set the
 * text and then call setStatus, which colours the row to mark the current server.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evledex.R;

public class ResOpenServer extends DGFrameLayout {
    private TextView timeView;
    private TextView circleView;
    private TextView nameView;

    public ResOpenServer(Context context) {
        super(context);
        initView();
    }

    public ResOpenServer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.detail_res_open_server, this);
        timeView = (TextView) findViewById(R.id.open_server_time);
        circleView = (TextView) findViewById(R.id.open_server_circle);
        nameView = (TextView) findViewById(R.id.open_server_name);

    }

    public final void setTime(String time) {
        timeView.setText(time);
    }

    /**
     * Status 2 turns both texts blue and uses the current-server circle; any other value, e.g. 0
     * or 1, keeps the secondary colour and the not-open circle.
     */
    public final void setStatus(int serverStatus) {
        int timeTxtColor = getResources().getColor(R.color.second_color);
        if (serverStatus == 2) {
            timeTxtColor = getResources().getColor(
                    R.color.blue_00a4ff);
        }
        nameView.setTextColor(timeTxtColor);
        timeView.setTextColor(timeTxtColor);
        if (serverStatus == 2) {
            circleView.setBackgroundResource(R.drawable.curr_open_server);
        } else {
            circleView.setBackgroundResource(R.drawable.not_open_server);
        }

    }

    public final void setServerName(String splites) {
        nameView.setText(splites);
    }
}
