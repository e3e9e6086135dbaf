/*
 * Shows one voucher reward and lets the user claim it. bindRewards inflates a read-only or a
 * claimable layout into this view, chosen by receive type, and fills in the name, rule text and
 * amount. For an unclaimed claimable voucher it wires a button that starts a claim. A claim
 * without a login shows a login dialog; otherwise it posts appId, receive type and qkId to the
 * voucher API. The response either finishes the claim, asks for phone binding, or starts a geetest
 * round whose result is sent in a second claim. setAppId has to run before a claim for the right
 * id to be sent.
 */
package com.evledex.ui.widget;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.d.model.RewardTakenEvent;
import com.evledex.d.model.RewardSucceededEvent;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.VoucherRewardsTo;
import com.evledex.data.api.to.VoucherTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.util.ActivityTracker;
import com.evledex.util.DialogHelper;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherItem extends DGFrameLayout {

    /**
     * Set by bindRewards and read again by the click handler and the geetest callback for its
     * qkId; after a successful claim its status is set to 1.
     */
    VoucherRewardsTo rewards;
    /**
     * Sent as the appId parameter on every claim; it stays 0 if setAppId was never called.
     */
    long appId;

    public VoucherItem(Context context) {
        this(context, null);
    }

    public VoucherItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setAppId(long appId){
        this.appId = appId;
    }

    /**
     * rewards must be non-null. Receive type 1 gives the read-only layout, with the reward's own
     * content as the name. Any other type gives the claimable layout. There, status 1 shows the
     * gray claimed button with no listener, and any other status makes the button start a claim.
     */
    public final void bindRewards(VoucherRewardsTo rewards) {
        this.rewards = rewards;
        if (rewards.getReceiveType() == 1) {//read only
            LayoutInflater.from(getContext()).inflate(R.layout.item_voucer_read_only, this);
            bindVoucherInfo(true);
        } else {//take able
            LayoutInflater.from(getContext()).inflate(R.layout.item_voucher_take_able, this);
            bindVoucherInfo(false);
            TextView getBtn = findViewById(R.id.tv_voucher_get_ivta);
            TextView ruleTime = findViewById(R.id.tv_coupon_time_rule_ivta);
            if (rewards.getStatus() == 1) {
                getBtn.setText(R.string.voucher_got);
                getBtn.setBackgroundResource(R.drawable.shape_coupon_get_gray);
            } else {
                getBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The empty array has length 0, not 3, so the first attempt carries no
                        // geetest fields.
                        receiveVoucher(VoucherItem.this.rewards.getQkId(), new String[0]);
                    }
                });
            }
            VoucherTO voucherTO = rewards.getVoucherTO();
            if (voucherTO != null) {
                // A null rule-time text gives empty text and a hidden view; an empty string stays
                // visible.
                ruleTime.setText(voucherTO.getRuleTimeContent() ==
                        null ? ""
                        : voucherTO.getRuleTimeContent());
                ruleTime.setVisibility(voucherTO.getRuleTimeContent() ==
                        null ? View.GONE
                        : View.VISIBLE);
            }
        }
    }

    /**
     * When the voucher is null the layout keeps its inflated defaults. forceName uses the reward's
     * content instead of the voucher's name.
     */
    private void bindVoucherInfo(boolean forceName) {
        final VoucherTO voucher = rewards.getVoucherTO();
        if (voucher == null) return;
        TextView name = findViewById(R.id.tv_voucher_name_ivta);
        TextView content = findViewById(R.id.tv_voucher_content_ivta);
        TextView mark = findViewById(R.id.tv_voucher_price_ivta);

        name.setText(forceName ? rewards.getContent() : voucher.getName());
        StringBuilder builder = new StringBuilder();
        String ruleContent = voucher.getRuleContent();
        if (!TextUtils.isEmpty(ruleContent)) {
            builder.append(ruleContent);
        }
        content.setText(builder.toString());

        // 设置部分文字大小
        SpannableStringBuilder markBuilder = new SpannableStringBuilder();
        // For example, amount 5 builds the text ¥5. The span covers only index 0, the currency
        // sign, and sets it to 10 dip, so the digits keep the view's text size.
        markBuilder.append("\u00a5");
        markBuilder.append(String.valueOf(voucher.getAmount()));
        markBuilder.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mark.setText(markBuilder);
    }

    /**
     * Without a login no request is sent: the dialog's positive button opens phone login on the
     * current activity and its negative button cancels the dialog.
     */
    private void receiveVoucher(final int couponId, String[] validate) {
        if (!AccountSession.isLoggedIn()) {
            final CustomAlertDialog realDialog = new CustomAlertDialog(
                    ActivityTracker.getCurrentActivity());
            realDialog.setTitle(R.string.need_login_title);
            realDialog.setMessage(R.string.need_login_content);
            realDialog.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Navigator.openPhoneLogin(ActivityTracker.getCurrentActivity(), 0);
                }
            });
            realDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    realDialog.cancel();
                }
            });
            realDialog.show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("appId", String.valueOf(appId));
            params.put("receiveType", "2");
            params.put("qkId", String.valueOf(couponId));
            // Only a three-element array adds the geetest fields, in the order challenge,
            // validate, seccode that verifyCaptcha builds.
            if (validate.length == 3) {
                params.put("geetest_challenge", validate[0]);
                params.put("geetest_validate", validate[1]);
                params.put("geetest_seccode", validate[2]);
            }
            receiveVoucher(couponId, params);
        }
    }

    /**
     * The type token lets the response be parsed as DataTO<GtInfoTO>; the start event is reported
     * before the request is sent, and both onResponse overloads go through handleResult.
     */
    private void receiveVoucher(final int couponId, Map<String, String> params) {
        // 创建请求
        Type type = new TypeToken<DataTO<GtInfoTO>>() {
        }.getType();
        TypedRequest<DataTO<GtInfoTO>> request = new TypedRequest<>(getContext(),
                Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.GET_VOUCHER.toString()).toString(), params,
                type, (byte) 0);
        StatsReporter.reportEvent500100(couponId);
        // 设置请求返回结果监听
        request.addListener(new LoginExpiredListener(getContext()) {
            @Override
            public final void onResponse(BaseResponse result) {
                handleResult((DataTO<GtInfoTO>) result);
            }

            @Override
            public final void onResponse(Object result) {
                handleResult((DataTO<GtInfoTO>) result);
            }

            private void handleResult(DataTO<GtInfoTO> result) {
                super.onResponse(result);
                if (result != null) {
                    // Code 200 marks the reward as taken locally, posts a RewardTakenEvent with
                    // action 2 and a RewardSucceededEvent, shows the success toast and reports the
                    // success event.
                    if (result.getCode() == 200) {
                        RewardTakenEvent event = new RewardTakenEvent();
                        event.action = 2;
                        rewards.setStatus(1);
                        EventBus.getDefault().post(event);
                        EventBus.getDefault().post(new RewardSucceededEvent());
                        // 领取成功提示
                        ToastHelper.getInstance(VoucherItem.this.context).showToast(
                                getResources().getString(R.string.gift_grab_success));
                        StatsReporter.reportEvent500101(couponId);
                    } else if (result.getCode() == 4000013) {
                        // 手机绑定提示
                        DialogHelper.showGiftConditionDialog(R.string.voucher_need_bind_phone);
                    } else if (result.getCode() == 4000002) {
                        // Code 4000002 carries the geetest values in its data; when the data is
                        // null nothing is shown at all.
                        GtInfoTO gt = result.getData();
                        if (gt != null)
                            verifyCaptcha(gt.getGtSuccess(), gt.getGtChallenge(), gt.getGt());
                    } else {
                        // 领取失败提示
                        ToastHelper.getInstance(VoucherItem.this.context).showToast(result.getMsg());
                    }
                } else {
                    // 检验角色失败
                    ToastHelper.getInstance(VoucherItem.this.context).showToast(
                            getResources().getString(R.string.gift_check_role_fail));
                }
            }

            // A network error shows the same toast as a null result.
            @Override
            public final void onErrorResponse(VolleyError error) {
                // 检验角色失败
                ToastHelper.getInstance(VoucherItem.this.context).showToast(
                        getResources().getString(R.string.gift_check_role_fail));
            }
        });
        request.load();
    }

    /**
     * Builds the geetest JSON from the values the server returned. A JSONException is only logged,
     * and the object is passed on anyway. In the callback, a true status with a non-empty result
     * has its three fields read and sent in a new claim. A false status, an empty result or a
     * parse failure takes the other branch instead.
     */
    private void verifyCaptcha(int success, String gtChallenge, String gt) {
        final com.geetest.sdk.Bind.c gtDailog = new com.geetest.sdk.Bind.c(ActivityTracker.getCurrentActivity());
        JSONObject obj = new JSONObject();
        try {
            obj.put("success", success);
            obj.put("challenge", gtChallenge);
            obj.put("gt", gt);
            obj.put("new_captcha", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gtDailog.a(obj);
        gtDailog.a(ActivityTracker.getCurrentActivity(), new com.geetest.sdk.Bind.b_2() {
            @Override
            public final void a(boolean status, String result) {// status 识别成功与否
                // result 二次校验json,有效性自行判断
                if (status && !TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String firstResult = obj.getString("geetest_challenge");
                        String secondResult = obj.getString("geetest_validate");
                        String thirdResult = obj.getString("geetest_seccode");
                        gtDailog.b();
                        // The retry reads qkId from the currently bound rewards rather than from
                        // the couponId that started the first claim.
                        receiveVoucher(rewards.getQkId(), new String[]{firstResult,
                                secondResult, thirdResult});
                    } catch (JSONException e) {
                        gtDailog.c();
                        e.printStackTrace();
                    }
                } else {
                    gtDailog.c();
                }
            }

            @Override
            public final boolean a() {
                return true;
            }
        });
    }

}
