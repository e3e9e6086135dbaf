/*
 * Renders one red-packet activity as a row: the title, a status button, and below it either one
 * clickable row per mission or a single no-task placeholder. bindActivity must run first, because
 * it stores activityId and fromDetail, which register and verifyCaptcha read later. Tapping the
 * button of a not-registered activity calls register, which requires login and posts the activity
 * id, plus any captcha values, to one of two URLs. A reply whose outer code is 4000002 starts
 * verifyCaptcha, and its callback calls register again with three captcha values. A successful
 * reply posts an event and calls onRefresh, an empty hook that subclasses can override.
 */
package com.evledex.ui.widget;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.d.model.RewardSucceededEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.MissionInfoTO;
import com.evledex.data.api.to.RegisterTO;
import com.evledex.data.api.to.ResRedBagActivityTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.util.ActivityTracker;
import com.evledex.util.DialogHelper;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.evledex.util.ToastHelper;

import com.geetest.sdk.Bind.b_2;
import com.geetest.sdk.Bind.c;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

public class RedPacketTaskItem extends DGFrameLayout {
    protected LinearLayout container;
    /**
     * Chooses the registration URL in register and is passed on to the task detail screen; each
     * bindActivity call overwrites it.
     */
    protected boolean fromDetail = false;
    /**
     * Set from the bound activity; register and the captcha callback read it from here, so they
     * use the most recent bindActivity value.
     */
    long activityId;
    private TextView funView;
    private TextView nameView;
    private View lineView;

    public RedPacketTaskItem(Context context) {
        super(context);
        initView();
    }

    public RedPacketTaskItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_red_packet, this);
        nameView = findViewById(R.id.red_packet_name);
        funView = findViewById(R.id.red_packet_fun);
        container = findViewById(R.id.red_packet_container);
        lineView = findViewById(R.id.red_packet_line);
    }

    /**
     * Sets the title and maps the status string to a button label and background, then adds
     * mission rows. An empty status hides the button and skips both switches, but mission rows are
     * still added.
     */
    public final void bindActivity(final ResRedBagActivityTO to, boolean isFromDetail) {
        fromDetail = isFromDetail;
        activityId = to.getActivityId();
        nameView.setText(to.getActivityTitle());
        if (TextUtils.isEmpty(to.getActivityStatusType())) {
            funView.setVisibility(GONE);
        } else {
            funView.setVisibility(VISIBLE);
            // A status string that none of the cases match leaves -1, which the second switch's
            // default shows as the not-registered label on the default background.
            int type = -1;
            switch (to.getActivityStatusType()) {
                case ResRedBagActivityTO.ACTIVITY_EXPIRED:
                    type = 1;
                    break;
                case ResRedBagActivityTO.ALREADY_REGISTERED:
                    type = 3;
                    break;
                case ResRedBagActivityTO.ACTIVITY_HIDDEN:
                    type = 4;
                    break;
                case ResRedBagActivityTO.ACTIVITY_NOT_REGISTERED:
                    type = 2;
                    break;
                case ResRedBagActivityTO.ACTIVITY_COMPLETED:
                    type = 0;
                    break;
            }
            // Only completed (0) and not-registered (2) switch to the other drawable; expired,
            // already-registered and unknown statuses keep this one.
            int bgRes = R.drawable.shape_detail_charge_enable_bg;
            switch (type) {
                case 0:
                    funView.setText(getResources().getString(R.string.activity_fun_completed));
                    bgRes = R.drawable.game_detail_asign;
                    break;
                case 1:
                    funView.setText(getResources().getString(R.string.activity_fun_expired));
                    break;
                case 2:
                    funView.setText(getResources().getString(R.string.activity_fun_not_register));
                    bgRes = R.drawable.game_detail_asign;
                    break;
                case 3:
                    funView.setText(getResources().getString(R.string.activity_fun_already_register));
                    break;
                // Hidden status returns right after binding missions, so the button gets no click
                // listener or background, and the bindMissions call at the end of the method is
                // not reached a second time.
                case 4:
                    funView.setVisibility(GONE);
                    bindMissions(to);
                    return;
                default:
                    funView.setText(getResources().getString(R.string.activity_fun_not_register));
                    break;
            }
            // The checks run at click time against the captured transfer object, so only a
            // positive id with status not-registered sends a request; any other tap does nothing.
            funView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (to.getActivityId() > 0) {
                        // 红包活动未报名
                        if (ResRedBagActivityTO.ACTIVITY_NOT_REGISTERED.equals(to.getActivityStatusType())) {
                            // An empty array has length 0, so register adds no captcha parameters
                            // on this first attempt.
                            register(RedPacketTaskItem.this, activityId, new String[0]);
                        }
                    }
                }
            });

            funView.setBackgroundResource(bgRes);
        }
        bindMissions(to);
    }

    /**
     * Each mission becomes a RedPacketMoneyItem that opens the task detail when logged in and
     * shows the login dialog otherwise; a null or empty mission list adds one placeholder instead.
     */
    protected void bindMissions(ResRedBagActivityTO to) {
        if (to.getMission() != null && to.getMission().size() > 0) {
            for (int i = 0, len = to.getMission().size(); i < len; ++i) {
                final MissionInfoTO info = to.getMission().get(i);
                RedPacketMoneyItem item = new RedPacketMoneyItem(getContext());
                item.bindMission(info);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AccountSession.isLoggedIn()) {
                            Navigator.openTaskDetail(getContext(), info.getId(), fromDetail);
                        } else {
                            showLoginDialog();
                        }
                    }
                });
                // Rows are only appended to the container; nothing in this class removes rows
                // added by an earlier bind.
                container.addView(item);
            }
        } else {
            // An open time of 0 counts as not open; otherwise it is open once now reaches it, e.g.
            // now 100 and open time 90 gives true, and now 80 gives false.
            boolean isOpenService = to.getOpenServerTime() == 0 ? false : to.getNowTime() >= to.getOpenServerTime();
            RedPacketNoTaskItem item = new RedPacketNoTaskItem(getContext(), isOpenService);
            container.addView(item);
        }
    }

    protected final void showLoginDialog() {
        // The dialog and the login screen use the activity from ActivityTracker rather than this
        // view's context.
        final CustomAlertDialog dialog = new CustomAlertDialog(ActivityTracker.getCurrentActivity());
        dialog.setTitle(R.string.need_login_title);
        dialog.setMessage(R.string.need_login_content);
        dialog.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Navigator.openPhoneLogin(ActivityTracker.getCurrentActivity(), 0);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int id) {
                // The negative button only cancels the dialog; the positive button opens phone
                // login and passes 0.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Empty here; called after a successful registration so that subclasses can reload their data.
     */
    protected void onRefresh(){

    }

    /**
     * 报名
     */
    static void register(final RedPacketTaskItem item, final long activityId, String[] geetest) {
        // Without login, no stats event is reported and no request is sent; the user only sees the
        // login dialog.
        if (!AccountSession.isLoggedIn()) {
            item.showLoginDialog();
            return;
        }
        StatsReporter.reportEvent300100(activityId);
        Map<String, String> params = new HashMap<>(1);
        params.put("activityId", String.valueOf(activityId));
        Type type = new TypeToken<DataTO<RegisterTO>>() {
        }.getType();
        // Captcha fields are added only for an array of exactly three values, in the order
        // challenge, validate, seccode; any other length sends just activityId.
        if (geetest.length == 3) {
            params.put("geetest_challenge", geetest[0]);
            params.put("geetest_validate", geetest[1]);
            params.put("geetest_seccode", geetest[2]);
        }
        // The fromDetail flag of the bound item picks the newer registration endpoint.
        String url = item.fromDetail ? ApiUrls.getActivityRegisterNewUrl() : ApiUrls.getActivityRegisterUrl();
        TypedRequest<DataTO<RegisterTO>> resRequest = new TypedRequest<>(item.getContext(), url, params, type, (byte) 0);
        // Both onResponse overloads cast the reply and route it to handleResult, so every reply is
        // handled the same way.
        resRequest.addListener(new LoginExpiredListener(item.getContext()) {
            @Override
            public void onResponse(BaseResponse response) {
                handleResult((DataTO<RegisterTO>) response);
            }

            @Override
            public void onResponse(Object o) {
                handleResult((DataTO<RegisterTO>) o);
            }

            private void handleResult(DataTO<RegisterTO> result) {
                // Passes the response to the base listener's own onResponse before any result
                // handling here.
                super.onResponse(result);
                if (result != null) {
                    RegisterTO registerTO = result.getData();
                    if (registerTO != null) {
                        // Inner code 2000 or 200 counts as registered: posts a RewardSucceededEvent,
                        // toasts, reports success and calls onRefresh.
                        if (registerTO.getCode() == 2000 || registerTO.getCode() == 200) {
                            EventBus.getDefault().post(new RewardSucceededEvent());
                            ToastHelper.getInstance(item.context).showToast(item.getResources().getString(R.string.activity_register_success));
                            StatsReporter.reportEvent300101(activityId);
                            item.onRefresh();
                        } else if (registerTO.getCode() == 2001) {
                            // 需要绑定手机才可以领礼包
                            DialogHelper.showGiftConditionDialog(R.string.register_red_packet_need_bind_phone);
                        } else {
                            // In this branch the captcha decision reads the outer result code, not
                            // the inner RegisterTO code; the inner object supplies success,
                            // challenge and gt.
                            if (result.getCode() == 4000002) {
                                verifyCaptcha(item, registerTO.getSuccess(), registerTO.getChallenge(), registerTO.getGt());
                            } else {
                                // Any other failure shows the server's description from the inner
                                // object.
                                ToastHelper.getInstance(item.context).showToast(result.getData().getDesc());
                            }
                        }
                    } else {
                        // A reply without a data object shows the outer message instead.
                        ToastHelper.getInstance(item.context).showToast(result.getMsg());
                    }
                } else {
                    ToastHelper.getInstance(item.context).showToast(item.getResources().getString(R.string.activity_register_failed));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse errors get the same generic failure toast as a null result.
                ToastHelper.getInstance(item.context).showToast(item.getResources().getString(R.string.activity_register_failed));
            }
        });
        resRequest.load();
    }

    /**
     * Builds the captcha parameters from the failed registration reply, opens the verifier on the
     * current activity, and on a good result retries register with the three returned values.
     */
    static void verifyCaptcha(final RedPacketTaskItem item, int success, String challenge, String gt) {
        final c geetest = new c(ActivityTracker.getCurrentActivity());
        JSONObject map = new JSONObject();
        try {
            map.put("success", success);
            map.put("challenge", challenge);
            map.put("gt", gt);
            map.put("new_captcha", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        geetest.a(map);
        geetest.a(ActivityTracker.getCurrentActivity(), new b_2() {
            @Override
            public void a(boolean status, String result) {
                // Continues only if the status is true and the result string is non-empty;
                // otherwise it just calls geetest.c().
                if (status && !TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // getString throws when a key is missing, so a result without any one of
                        // the three fields goes to the catch branch and no retry is made.
                        String geetest_challenge = obj.getString("geetest_challenge");
                        String geetest_validate = obj.getString("geetest_validate");
                        String geetest_seccode = obj.getString("geetest_seccode");
                        geetest.b();
                        // The retry reads item.activityId at this moment, so it uses the item's
                        // current binding.
                        register(item, item.activityId, new String[]{geetest_challenge, geetest_validate, geetest_seccode});
                    } catch (JSONException e) {
                        geetest.c();
                        e.printStackTrace();
                    }
                } else {
                    geetest.c();
                }
            }

            @Override
            public boolean a() {
                return true;
            }
        });
    }

}
