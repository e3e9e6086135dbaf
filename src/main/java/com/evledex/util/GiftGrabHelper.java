/*
 * Sends gift-claim and custom-gift requests and turns their responses into events, dialogs and
 * toasts. Both methods share one static LoadingDialog, which is shown before request.load() and
 * dismissed in every callback. grabGift can run again through the Geetest captcha: a captcha
 * response starts the Geetest flow with a CaptchaCallback, which calls grabGift again with the
 * solved values, so one claim can take several requests.
 */
package com.evledex.util;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.d.model.GiftChangedEvent;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GiftAccountSingleTO;
import com.evledex.data.api.to.GiftAccountTO;
import com.evledex.data.api.to.GiftTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.ui.widget.geetest.GeetestResult;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GiftGrabHelper {

    /**
     * 领取礼包
     */
    public static void grabGift(final Context context, final GiftTO giftTO, GeetestResult geetestResult) {
        // The gift id is always sent. The three Geetest fields are added only when a solved
        // captcha is passed in, as on the retry from CaptchaCallback.
        String url = Uri.withAppendedPath(ApiConfig.API_BASE,
                ApiConfig.GIFT_GRAB.toString()).toString();

        Map<String, String> p = new HashMap<>();
        p.put("id", String.valueOf(giftTO.getId()));

        if (geetestResult != null) {
            // 极验结果
            p.put("geetest_challenge", geetestResult.getChallenge());
            p.put("geetest_validate", geetestResult.getValidate());
            p.put("geetest_seccode", geetestResult.getSeccode());
        }

        Type type = new TypeToken<DataTO<GiftAccountSingleTO>>() {
        }.getType();
        final TypedRequest<DataTO<GiftAccountSingleTO>> request =
                new TypedRequest<>(context, url, p, type);
        // The 400100 statistics event is reported when the request is built, before any response,
        // so it counts attempts. 400101 follows only a claim that returns account data.
        StatsReporter.reportEvent400100(giftTO.getId());

        request.addListener(new LoginExpiredListener<DataTO<GiftAccountSingleTO>>(context) {
            @Override
            public void onResponse(DataTO<GiftAccountSingleTO> response) {
                super.onResponse(response);
                dismissWaitDialog();
                // getData() is read before the outer code is checked. Inner results are examined
                // only when the outer code is 200 and data is present. An outer 403 goes to the
                // login-token check, and any other outer code shows the generic failure toast.
                GiftAccountSingleTO singleTO = response.getData();
                if (response.getCode() == 200 && singleTO != null) {
                    if (singleTO.isSuccess()) {
                        // A success with account data posts a GiftChangedEvent keyed by
                        // saleSettingId and opens the success dialog with the channel's app id.
                        // This needs a non-null channel on the gift. A success without data is
                        // shown as a failure.
                        GiftAccountTO accountTO = singleTO.getData();
                        if (accountTO != null) {
                            GiftChangedEvent event = new GiftChangedEvent(accountTO.getSaleSettingId());
                            EventBus.getDefault().post(event);
                            DialogHelper.showGiftSuccessDialog(
                                    accountTO,
                                    giftTO.getChannelTO().getAppId());
                            StatsReporter.reportEvent400101(giftTO.getId());
                        } else {
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(
                                    SygApp.getInstance().getString(R.string.gift_grab_failure));
                        }
                    } else {
                        // Inner codes are tested in a fixed chain, and 403 here repeats the outer
                        // login-token check.
                        if (singleTO.getCode() == 500) {
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(SygApp.getInstance().getString(R.string.gift_grab_failure_4));
                        } else if (singleTO.getCode() == 403) {
                            SystemUtil.checkLoginToken(ActivityTracker.getCurrentActivity());
                        } else if (singleTO.getCode() == 4000004) {
                            // 未绑定手机号
                            DialogHelper.showGiftConditionDialog(R.string.gift_grab_need_bind_phone);
                        } else if (singleTO.getCode() == 4000002) {
                            // 极验点击验证
                            final GiftTO giftCopy = giftTO;
                            final GiftAccountTO accountTO = singleTO.getData();
                            final com.geetest.sdk.Bind.c captchaUtil =
                                    new com.geetest.sdk.Bind.c(ActivityTracker.getCurrentActivity());
                            // The captcha parameters come from the account data of this failed
                            // response, with new_captcha set to the string "true". A failed put is
                            // only logged, so a partly filled object can still reach a(json).
                            JSONObject json = new JSONObject();
                            try {
                                json.put("success",
                                        accountTO.getGtSuccess());
                                json.put("challenge"
                                        , accountTO.getGtChallenge());
                                json.put("gt",
                                        accountTO.getGt());
                                json.put("new_captcha",
                                        "true");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            captchaUtil.a(json);
                            // The new CaptchaCallback holds the same GiftTO, so its success path
                            // resubmits this same gift.
                            captchaUtil.a(ActivityTracker.getCurrentActivity(),
                                    new CaptchaCallback(captchaUtil, giftCopy));
                        } else if (singleTO.getCode() == 4000006) {
                            // 角色检测失败
                            final Context activity = context;
                            final String pkgName = giftTO.getChannelTO().getPkgName();

                            CustomAlertDialog dialog = new CustomAlertDialog(
                                    ActivityTracker.getCurrentActivity());
                            dialog.setTitle(R.string.gift_check_role_fail);
                            dialog.setMessage(R.string.not_create_role);
                            dialog.setCancelable(false);
                            dialog.enableAutoDismiss();
                            // The positive label offers role creation when the channel's package
                            // is installed, and the game download otherwise.
                            dialog.setPositiveButton(PackageUtils.isPackageInstalled(activity, pkgName) ?
                                            R.string.create_role : R.string.to_download_game,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int which) {
                                        }
                                    });
                            dialog.setNegativeButton(R.string.let_it_pass,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int which) {
                                        }
                                    });

                            dialog.show();

                        } else {
                            // 其他错误信息
                            String errorMsg = singleTO.getErrorInfo();
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(errorMsg);
                        }
                    }
                } else if (response.getCode() == 403) {
                    SystemUtil.checkLoginToken(ActivityTracker.getCurrentActivity());
                } else {
                    ToastHelper.getInstance(SygApp.getInstance()).showToast(
                            SygApp.getInstance().getString(R.string.gift_grab_failure));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // An error response only dismisses the wait dialog and shows the generic failure
                // toast.
                dismissWaitDialog();
                ToastHelper.getInstance(SygApp.getInstance()).showToast(
                        SygApp.getInstance().getString(R.string.gift_grab_failure));
            }
        });
        showWaitDialog(SygApp.getInstance().getString(R.string.operating_wait));
        request.load();
    }

    /**
     * 请求定制礼包
     */
    public static void applyCustomGift(final Context context, final CustomGiftTo gift) {

        // On 200 a GiftChangedEvent for the gift with customApplied 1 is posted. Any other code
        // shows the server message.
        String url = Uri.withAppendedPath(ApiConfig.API_BASE,
                ApiConfig.APPLY_CUSTOM_GIFT.toString()).toString();

        // Only the gift id is sent, and the response body is read as a plain BaseResponse.
        Map<String, String> p = new HashMap<>();
        p.put("giftId", String.valueOf(gift.getId()));
        Type type = new TypeToken<BaseResponse>() {
        }.getType();
        final TypedRequest<BaseResponse> request =
                new TypedRequest<>(context, url, p, type);

        request.addListener(new LoginExpiredListener<BaseResponse>(context) {
            @Override
            public void onResponse(BaseResponse response) {
                super.onResponse(response);
                dismissWaitDialog();
                if (response.getCode() == 200) {
                    GiftChangedEvent event = new GiftChangedEvent(gift.getId());
                    event.customApplied = 1;
                    EventBus.getDefault().post(event);
                } else {
                    ToastHelper.getInstance(SygApp.getInstance()).showToast(response.getMsg());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissWaitDialog();
                ToastHelper.getInstance(SygApp.getInstance()).showToast(
                        SygApp.getInstance().getString(R.string.gift_grab_failure));
            }
        });
        showWaitDialog(SygApp.getInstance().getString(R.string.operating_wait));
        request.load();
    }

    /**
     * Shared by both request methods. A single instance is referenced at a time, and it is
     * replaced whenever a new one is needed.
     */
    private static LoadingDialog waitDialog;

    private static void showWaitDialog(String message) {
        // A dialog that is still showing is reused with the new message. Otherwise a new one is
        // built on the current activity, even if an old hidden one is still referenced.
        if (waitDialog == null || !waitDialog.isShowing()) {
            waitDialog = new LoadingDialog(ActivityTracker.getCurrentActivity());
        }
        waitDialog.setMessage(message);
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    public static void dismissWaitDialog() {
        // The field is cleared only after a dismiss, so a dialog hidden some other way stays
        // referenced until showWaitDialog replaces it. Calling this when nothing is shown does
        // nothing.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }
}
