/*
 * Shows one mission's details above a pager with progress and description tabs. onCreate reads the
 * mission id and source flag from the intent, then requests the mission from one of two endpoints.
 * On success it fills the name, time and status texts, hides the loading view and posts the
 * MissionInfoTO on the default EventBus; on error the loading view shows the failure.
 */
package com.evledex.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.adapter.TabPagerAdapter;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.MissionInfoTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.fragment.TaskDescFragment;
import com.evledex.fragment.TaskProgressFragment;
import com.evledex.ui.widget.LoadingView;
import com.evledex.util.DateUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务详情
 */
public class TaskDetailActivity extends BasePagerActivity {
    /**
     * Defaults to 0 when the intent lacks mission_id_key; sent as the missionId parameter.
     */
    private long missionId;
    TextView infoText;
    TextView timeText;
    TextView statusText;
    LoadingView loadingView;
    private boolean fromRedPacket;//是否从红包跳转
    private Context context;

    @Override
    protected final boolean isTabIndicatorEnabled() {
        return true;
    }

    @Override
    public final TabPagerAdapter createPagerAdapter() {
        // Built once; both tabs get the same empty Bundle, so no mission arguments reach them from
        // here.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
            Bundle b = new Bundle();
            pagerAdapter.addPage(getString(R.string.task_progress), TaskProgressFragment.class.getName(), b);
            pagerAdapter.addPage(getString(R.string.task_desc), TaskDescFragment.class.getName(), b);

        }
        return pagerAdapter;
    }

    @Override
    public void setContentView(int layoutId) {
        // Ignores the layout id passed in and always inflates activity_task_detail, appending it
        // to mContentView.
        getLayoutInflater().inflate(R.layout.activity_task_detail, mContentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.title_task_detail));

        fromRedPacket = getIntent().getBooleanExtra("red_packet_task_source", false);
        missionId = getIntent().getLongExtra("mission_id_key", 0);
        context = this;
        infoText = (TextView) findViewById(R.id.task_detail_info);
        timeText = (TextView) findViewById(R.id.task_detail_time);
        statusText = (TextView) findViewById(R.id.task_detail_status);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Covers the content until the request answers; success hides it, error shows the failure
        // in it.
        loadingView.showLoading();

        Map<String, String> paramsMap = new HashMap<>(1);
        paramsMap.put("missionId", String.valueOf(missionId));
        Type type = new TypeToken<DataTO<MissionInfoTO>>() {
        }.getType();

        String url = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.TASK_DETAIL_PLATFORM.toString()).toString();

        // A jump from a red packet uses TASK_DETAIL; every other source keeps
        // TASK_DETAIL_PLATFORM.
        if (fromRedPacket) {
            url = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.TASK_DETAIL.toString()).toString();
        }

        TypedRequest<DataTO<MissionInfoTO>> request = new TypedRequest<>(context, url, paramsMap, type, (byte) 0);
        request.addListener(new LoginExpiredListener<DataTO<MissionInfoTO>>(context) {
            @Override
            public void onResponse(DataTO<MissionInfoTO> dataTO) {
                super.onResponse(dataTO);
                // Null data or a destroyed activity is ignored, and the loading view stays up.
                if (dataTO != null && dataTO.getData() != null && !hasDestroyed()) {
                    loadingView.setVisibility(View.GONE);
                    MissionInfoTO data = dataTO.getData();

                    /*费用奖励的任务则显示奖励金额*/
                    if (data.getRewardProp() > 0) {
                        infoText.setText(Html.fromHtml(String.format(getString(R.string.red_packet_task_info),
                                data.getName(), String.valueOf(data.getRewardProp()))));
                    } else {
                        infoText.setText(data.getName());
                    }

                    /*任务尚未开始则显示开始时间*/
                    if (data.getStartDate() > System.currentTimeMillis()) {
                        timeText.setText(String.format(getString(R.string.mission_progress_start_time),
                                DateUtils.formatDate(data.getStartDate(), "yyyy'年'MM'月'dd'日' HH:mm")));
                    } else {
                        timeText.setText(String.format(getString(R.string.mission_progress_end_time),
                                DateUtils.formatDate(data.getEndDate(), "yyyy'年'MM'月'dd'日' HH:mm")));
                    }
                    /*根据任务状态显示不同的颜色和状态*/
                    switch (data.getGuildMissionStatus()) {
                        case "NOT_ASSIGNED":
                            statusText.setTextColor(Color.parseColor("#666666"));
                            statusText.setText(getResources().getString(R.string.mission_progress_no_accept));
                            break;
                        case "OVER":
                            statusText.setTextColor(Color.parseColor("#666666"));
                            statusText.setText(getResources().getString(R.string.mission_progress_overtime));
                            break;
                        case "NOT_BEGIN":
                            statusText.setTextColor(Color.parseColor("#666666"));
                            statusText.setText(getResources().getString(R.string.mission_progress_no_begin));
                            break;
                        case "RUNNING":
                            statusText.setTextColor(Color.parseColor("#28ab60"));
                            statusText.setText(getResources().getString(R.string.mission_progress_accept));
                            break;
                        case "DONE":
                            statusText.setTextColor(Color.parseColor("#28ab60"));
                            statusText.setText(getResources().getString(R.string.mission_progress_finish));
                            break;
                        case "COUNT_ENOUGH":
                            statusText.setTextColor(Color.parseColor("#28ab60"));
                            statusText.setText(getResources().getString(R.string.mission_progress_count_enough));
                            break;
                        default:
                            statusText.setTextColor(Color.parseColor("#666666"));
                            statusText.setText(getResources().getString(R.string.mission_progress_no_accept));
                            break;
                    }
                    //广播任务信息
                    EventBus.getDefault().post(dataTO.getData());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike onResponse, this does not call the base handler; it only passes the error
                // to the loading view.
                loadingView.showVolleyError(error);
            }
        });
        request.load();
    }
}
