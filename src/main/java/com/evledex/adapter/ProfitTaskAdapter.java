/*
 * Shows a list of RedBagTO entries, each row holding icons, a task list and a status button, and
 * drives activity registration from that button. getView binds a row, adds one mission item per
 * MissionInfoTO or a single no-task item, and maps the activity status to the button's text and
 * background. Tapping the button on an unregistered activity calls doRegister, which posts the
 * request. When the reply asks for a captcha, verifyCaptcha runs the Geetest check and calls
 * doRegister again with its three results. Login is checked both before opening a task and before
 * registering.
 */
package com.evledex.adapter;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.MissionInfoTO;
import com.evledex.data.api.to.RedBagTO;
import com.evledex.data.api.to.RegisterTO;
import com.evledex.data.api.to.ResRedBagActivityTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.d.model.RewardTakenEvent;
import com.evledex.d.model.RewardSucceededEvent;
import com.evledex.image.ImageLoader;
import com.evledex.image.TopRoundedCornerTransformation;
import com.evledex.ui.widget.CornerMarkImageView;
import com.evledex.ui.widget.RedPacketMoneyItem;
import com.evledex.ui.widget.RedPacketNoTaskItem;
import com.evledex.util.ActivityTracker;
import com.evledex.util.DialogHelper;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;
import com.evledex.util.ViewUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赚钱任务列表适配器
 */
public final class ProfitTaskAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor is held by reference, so the caller, getTasks and this
     * adapter all see the same entries.
     */
    private List<RedBagTO> tasks;
    Context context;
    private LayoutInflater inflater;

    @Override
    public final Object getItem(int i) {
        return getTask(i);
    }

    public ProfitTaskAdapter(Context context, List<RedBagTO> list) {
        tasks = list;
        this.context = context;
        inflater = LayoutInflater.from(SygApp.getInstance());
    }

    @Override
    public final int getCount() {
        // getCount reads the shared list each time, so after changing it the caller must call
        // notifyDataSetChanged for the list to match.
        return tasks.size();
    }

    public final List<RedBagTO> getTasks() {
        return tasks;
    }

    private RedBagTO getTask(int i) {
        return tasks.get(i);
    }

    @Override
    public final View getView(int position, View mView, ViewGroup mViewGroup) {
        View view = mView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_profit_task, null);
        }
        CornerMarkImageView gameIcon = (CornerMarkImageView) ViewUtils.findView(
                view, R.id.iv_game_icon_ipt);
        TextView gameName = (TextView) ViewUtils.findView(view, R.id.tv_game_name_ipt);
        TextView gameTaskTitle = (TextView) ViewUtils.findView(view, R.id.tv_task_title_ipt);
        final TextView funTextView = (TextView) ViewUtils.findView(view, R.id.tv_fun_ipt);
        LinearLayout info = (LinearLayout) ViewUtils.findView(view,
                R.id.ll_game_task_container_ipt);
        ImageView bgImage = (ImageView) ViewUtils.findView(view, R.id.iv_task_background_ipt);
        final RedBagTO redBagTO = getTask(position);
        // Fields are used as found: the name text comes from url, the icon from title and the
        // background image from description. The icon click passes amount and expireTime to the
        // detail screen.
        gameName.setText(redBagTO.url);
        gameTaskTitle.setText(redBagTO.activity.getActivityTitle());

        ImageLoader.display(context, gameIcon, redBagTO.title);
        // The background loads with top rounded corners and shows profit_task_bg both while
        // loading and on error.
        Glide.with(context).load(redBagTO.description)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{TopRoundedCornerTransformation.getInstance()})
                .error(R.drawable.profit_task_bg)
                .placeholder(R.drawable.profit_task_bg).into(bgImage);

        gameIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Navigator.openResourceDetailById(context, redBagTO.amount,
                        redBagTO.expireTime);
            }
        });
        final ResRedBagActivityTO resRedBagAct = redBagTO.activity;
        // The received flag is carried into the task detail screen and into doRegister, where it
        // picks between the two register URLs.
        final boolean fromNetOrLocal = redBagTO.received;
        // Recycled rows still hold the previous entry's mission items, so the container is emptied
        // before refilling.
        info.removeAllViews();
        // With no missions a single placeholder is shown. isOpenServiceTime is false when the open
        // time is 0 or still ahead; for example, an open time of 1000 with a now time of 900 gives
        // false.
        if (resRedBagAct.getMission() == null || resRedBagAct.getMission().size() <= 0) {
            boolean isOpenServiceTime = true;
            if (resRedBagAct.getOpenServerTime() == 0 || resRedBagAct.getNowTime() < resRedBagAct.getOpenServerTime()) {
                isOpenServiceTime = false;
            }
            info.addView(new RedPacketNoTaskItem(context, isOpenServiceTime));
        } else {
            int len = resRedBagAct.getMission().size();
            for (int i = 0; i < len; i++) {
                final MissionInfoTO missionInfo = resRedBagAct.getMission().get(i);
                RedPacketMoneyItem redPacketMoneyItem = new RedPacketMoneyItem(context);
                redPacketMoneyItem.bindMission(missionInfo);
                // Each item captures its own MissionInfoTO. Logged-out users are sent to login
                // instead of the task detail.
                redPacketMoneyItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (AccountSession.isLoggedIn()) {
                            Navigator.openTaskDetail(context,
                                    missionInfo.getId(), fromNetOrLocal);
                        } else {
                            SystemUtil.startLogin(ActivityTracker.getCurrentActivity());
                        }
                    }
                });
                info.addView(redPacketMoneyItem);
            }
        }
        // activityId is read once here for the click listener, while the status is read again at
        // click time.
        final long activityId = redBagTO.activity.getActivityId();
        if (!TextUtils.isEmpty(resRedBagAct.getActivityStatusType())) {

            funTextView.setVisibility(View.VISIBLE);
            int btnBgRes = R.drawable.shape_detail_charge_enable_bg;
            String status = resRedBagAct.getActivityStatusType();
            int statusIndex = -1;
            // Statuses are first mapped to an index so the second switch can choose text and
            // background. An unknown status keeps -1 and falls to the default, which shows the
            // not-registered text with the enabled background.
            switch (status) {
                case ResRedBagActivityTO.ACTIVITY_NOT_REGISTERED:
                    statusIndex = 2;
                    break;
                case ResRedBagActivityTO.ACTIVITY_COMPLETED:
                    statusIndex = 0;
                    break;
                case ResRedBagActivityTO.ALREADY_REGISTERED:
                    statusIndex = 3;
                    break;
                case ResRedBagActivityTO.ACTIVITY_EXPIRED:
                    statusIndex = 1;
                    break;
                case ResRedBagActivityTO.ACTIVITY_HIDDEN:
                    statusIndex = 4;
                    break;
                default:
                    break;
            }

            switch (statusIndex) {
                case 0:
                    funTextView.setText(context.getResources().getString(R.string.activity_fun_completed));
                    btnBgRes = R.drawable.game_detail_asign;
                    break;
                case 1:
                    funTextView.setText(context.getResources().getString(R.string.activity_fun_expired));
                    btnBgRes = R.drawable.shape_detail_charge_enable_bg;
                    break;
                case 2:
                    funTextView.setText(context.getResources().getString(R.string.activity_fun_not_register));
                    btnBgRes = R.drawable.game_detail_asign;
                    break;
                case 3:
                    funTextView.setText(context.getResources().getString(R.string.activity_fun_already_register));
                    btnBgRes = R.drawable.shape_detail_charge_enable_bg;
                    break;
                // A hidden activity returns at once with the button gone, so no background or
                // click listener is set for this row.
                case 4:
                    funTextView.setVisibility(View.GONE);
                    return view;
                default:
                    funTextView.setText(context.getResources().getString(R.string.activity_fun_not_register));
                    btnBgRes = R.drawable.shape_detail_charge_enable_bg;
                    break;
            }

            funTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Registration starts only for a positive id whose status, read at tap time,
                    // is not-registered; every other state ignores the tap. The empty captcha
                    // array makes the first request go out without captcha fields.
                    if (resRedBagAct.getActivityId() > 0 && ResRedBagActivityTO.ACTIVITY_NOT_REGISTERED.equals(
                            resRedBagAct.getActivityStatusType())) {
                        doRegister(activityId, fromNetOrLocal, new String[0]);
                    }
                }
            });
            funTextView.setBackgroundResource(btnBgRes);
        } else {
            funTextView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Sends the registration for activityId, or opens login when logged out. Captcha values are
     * added only when exactly three are given, in the order challenge, validate, seccode, which is
     * the order verifyCaptcha supplies them.
     */
    private void doRegister(long activityId, boolean fromNetOrLocal, String[] captcha) {
        if (!AccountSession.isLoggedIn()) {
            SystemUtil.startLogin(ActivityTracker.getCurrentActivity());
        } else {
            // The attempt is reported before the request, and event 300101 is reported later only
            // on a success code.
            StatsReporter.reportEvent300100(activityId);
            Map<String, String> params = new HashMap<>(1);
            params.put("activityId", String.valueOf(activityId));
            Type dataType = new TypeToken<DataTO<RegisterTO>>() {
            }.getType();
            if (captcha.length == 3) {
                params.put("geetest_challenge", captcha[0]);
                params.put("geetest_validate", captcha[1]);
                params.put("geetest_seccode", captcha[2]);
            }
            String url = fromNetOrLocal ? ApiUrls.getActivityRegisterNewUrl() : ApiUrls.getActivityRegisterUrl();
            TypedRequest request = new TypedRequest<>(context, url,
                    params, dataType, (byte) 0);

            // Both onResponse overloads cast the reply and go through handleRegisterResult.
            // Network errors show the generic failure toast.
            request.addListener(new LoginExpiredListener(context) {
                private void handleRegisterResult(DataTO<RegisterTO> data) {
                    // The base listener sees the reply first, before any result handling here.
                    super.onResponse(data);
                    Context context = ProfitTaskAdapter.this.context;
                    // Branch order matters. A null reply shows the failure toast, a null payload
                    // shows the reply message, payload code 2000 or 200 counts as success, and
                    // 2001 asks for a bound phone. Only after those does the outer reply code
                    // 4000002 start the captcha step. For example, payload code 500 with reply
                    // code 4000002 opens the captcha, while payload code 2001 shows the dialog
                    // whatever the reply code is.
                    if (data != null) {

                        RegisterTO registerTO = data.getData();
                        if (registerTO == null) {
                            ToastHelper.getInstance(
                                    context).showToast(data.getMsg());
                        } else if (registerTO.getCode() == 2000 || registerTO.getCode()
                                == 200) {
                            RewardSucceededEvent succeededEvent = new RewardSucceededEvent();
                            EventBus.getDefault().post(succeededEvent);
                            ToastHelper.getInstance(
                                    context).showToast(context.getResources().getString(R.string.activity_register_success));
                            StatsReporter.reportEvent300101(activityId);
                            RewardTakenEvent event = new RewardTakenEvent();
                            event.action = 1;
                            EventBus.getDefault().post(event);
                        } else if (registerTO.getCode() == 2001) {
                            DialogHelper.showGiftConditionDialog(
                                    R.string.register_red_packet_need_bind_phone);
                        } else if (data.getCode() == 4000002) {
                            // activityId and fromNetOrLocal are carried through the captcha, so
                            // the retried request goes to the same URL for the same activity.
                            verifyCaptcha(registerTO.getSuccess(), activityId, fromNetOrLocal, registerTO.getChallenge(), registerTO.getGt());
                        } else {
                            ToastHelper.getInstance(
                                    context).showToast(data.getData().getDesc());
                        }
                    } else {
                        ToastHelper.getInstance(
                                context).showToast(context.getResources().getString(R.string.activity_register_failed));
                    }
                }

                @Override
                public void onResponse(Object data) {
                    this.handleRegisterResult((DataTO<RegisterTO>) data);
                }

                @Override
                public void onResponse(BaseResponse data) {
                    this.handleRegisterResult((DataTO<RegisterTO>) data);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Context context = ProfitTaskAdapter.this.context;
                    ToastHelper.getInstance(
                            context).showToast(context.getResources().getString(R.string.activity_register_failed));
                }
            });
            request.load();
        }
    }

    /**
     * Builds the captcha configuration from the server's success flag, challenge and gt, with
     * new_captcha set to "true". It then hands the configuration to the Geetest SDK object created
     * for the current activity.
     */
    private void verifyCaptcha(int success, long activityId, boolean fromNetOrLocal,
                               String challenge, String gt) {
        final com.geetest.sdk.Bind.c
                geetest = new com.geetest.sdk.Bind.c(ActivityTracker.getCurrentActivity());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", success);
            jsonObject.put("challenge", challenge);
            jsonObject.put("gt", gt);
            jsonObject.put("new_captcha", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        geetest.a(jsonObject);
        geetest.a(ActivityTracker.getCurrentActivity(), new com.geetest.sdk.Bind.b_2() {
            @Override
            public void a(boolean success, String result) {
                // A failed or empty result ends the flow without retrying registration.
                if (!success || TextUtils.isEmpty(result)) {
                    geetest.c();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing field throws JSONException, which also ends the flow without a
                    // retry.
                    String geegest_challenge = json.getString("geetest_challenge");
                    String geegest_validate = json.getString("geetest_validate");
                    String geegest_seccode = json.getString("geetest_seccode");
                    geetest.b();
                    // The retry re-enters doRegister, which checks login again and now sends the
                    // three captcha fields.
                    doRegister(activityId, fromNetOrLocal, new String[]{geegest_challenge, geegest_validate, geegest_seccode});
                } catch (JSONException e) {
                    geetest.c();
                    e.printStackTrace();
                }
            }

            @Override
            public boolean a() {
                return true;
            }
        });
    }

    /**
     * Ids are positions, so an entry's id changes when entries before it are added or removed.
     */
    @Override
    public final long getItemId(int i) {
        return (long) i;
    }
}
