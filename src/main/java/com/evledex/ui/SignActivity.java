/*
 * Shows a seven-day sign-in grid: it loads the user's sign state from SIGN_INFO and posts SIGN_IN
 * when the next day's cell is tapped. loadSignInfo stores signInfo, marks the signed cells and
 * arms the next unsigned cell with dayClickListener; that listener calls sign(), which stores
 * signResult and redraws the same cells. When the server answers 4000002, sign() builds a c
 * object, stores the three geetest values from its callback in gtInfo and calls itself again to
 * send them; gtInfo is cleared after any response. The award dialog opens only once signResult
 * reports seven or more days.
 */
package com.evledex.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.geetest.sdk.Bind.b_2;
import com.geetest.sdk.Bind.c;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.SignInfoTO;
import com.evledex.data.api.to.SignResultTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.fragment.SignAwardDialog;
import com.evledex.fragment.SignRuleFragment;
import com.evledex.ui.widget.item.SignDaysItem;
import com.evledex.util.ActivityTracker;
import com.evledex.util.LoadingDialogManager;
import com.evledex.util.Navigator;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; the anonymous listeners use it for toasts, strings and
     * navigation.
     */
    private Context context;
    /**
     * Last SIGN_INFO payload that passed the success check; while it is null, DayClickListener
     * reloads state instead of signing.
     */
    private SignInfoTO signInfo;
    /**
     * Set by a 200 or 2001 sign response; once non-null, DayClickListener reports the day as
     * already signed, and showAwardDialog reads it.
     */
    private SignResultTO signResult;
    private TextView daysText;
    private TextView awardText;
    /**
     * One cell per day, where index i is day i+1; filled in onCreate.
     */
    private SignDaysItem[] dayItems = new SignDaysItem[7];
    private SignDaysItem continuousDaysItem;
    /**
     * Verification values sent with the next sign() call; cleared as soon as that call gets any
     * response or error, so each set is posted once.
     */
    GtInfoTO gtInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setTitle(getString(R.string.weekly_sign));
        context = this;
        daysText = (TextView) findViewById(R.id.sign_result_days_text);
        awardText = (TextView) findViewById(R.id.sign_result_award_text);
        findViewById(R.id.sign_result_rule_text).setOnClickListener(this);

        // Relies on the seven day ids from R.id.sign_days_1 onward being consecutive integers.
        for (int i = 0; i < 7; i++) {
            dayItems[i] = (SignDaysItem) findViewById(R.id.sign_days_1 + i);
        }
        continuousDaysItem = (SignDaysItem) findViewById(R.id.sign_days_continuous);
        continuousDaysItem.setOnClickListener(this);

        // With autoSign false, the first load only displays state; the tap path reloads with true
        // when state is missing.
        loadSignInfo(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_days_continuous:
                showAwardDialog();
                break;
            case R.id.sign_result_rule_text:
                // The rule link does nothing until signInfo has loaded, because the rule text
                // comes from it.
                if (signInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("rule_text", signInfo.getRuleContent());
                    Navigator.openSimpleFragment(context, getString(R.string.sign_rule),
                            SignRuleFragment.class.getName(), bundle);
                }
                break;
        }
    }

    /**
     * Attached only to the cell at index days by loadSignInfo, so only the next unsigned day
     * reacts to taps.
     */
    private DayClickListener dayClickListener = new DayClickListener();

    /**
     * Requests sign state with no parameters and redraws the grid; with autoSign true it then
     * calls sign() if status is 0 and fewer than 7 days are signed.
     */
    private void loadSignInfo(final boolean autoSign) {
        Type type = new TypeToken<DataTO<SignInfoTO>>() {
        }.getType();
        final TypedRequest<DataTO<SignInfoTO>> signRequest = new TypedRequest<>(SygApp.getInstance(),
                Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.SIGN_INFO.toString()).toString(), null, type);
        signRequest.addListener(new LoginExpiredListener<DataTO<SignInfoTO>>(SygApp.getInstance()) {
            @Override
            public void onResponse(DataTO<SignInfoTO> dataTO) {
                super.onResponse(dataTO);
                if (hasDestroyed()) {
                    return;
                }

                LoadingDialogManager.getInstance().dismissDialog();
                // A failed or empty response leaves the grid unchanged; only the loader goes away.
                if (dataTO == null || !dataTO.isSuccess()) {
                    return;
                }
                signInfo = dataTO.getData();
                if (signInfo == null) {
                    return;
                }
                for (SignDaysItem item : dayItems) {
                    item.setAwardType(signInfo.getBasicsRewardType());
                }
                int days = signInfo.getDays();
                daysText.setText(String.valueOf(days));
                // Marks cells 0 to days-1, capped at 7 so a larger count cannot overrun the array;
                // for days = 3, cells 0–2 show done and cell 3 gets the prompt below.
                for (int i = 0; i < days && i < 7; i++) {
                    dayItems[i].showSignedDone();
                }

                // days <= 6 keeps dayItems[days] in range; with status 0 that cell is the one to
                // sign.
                if (days <= 6 && signInfo.getStatus() == 0) {
                    dayItems[days].showPrompt();
                    dayItems[days].setOnClickListener(dayClickListener);
                }

                if (days >= 7) {
                    continuousDaysItem.showSignedMark();
                }

                if (signInfo.getStatus() == 1) {//是否签到
                    // Shows the award text only for status 1; the seventh-day part is added once
                    // days reaches 7.
                    showAwardText(7 <= days, signInfo.getBasicsRewardType(), signInfo.getBasicsRedMoney(),
                            signInfo.getSeventhRewardType(), signInfo.getSeventhRedMoney());
                }

                if (signInfo.getStatus() == 0 && signInfo.getDays() < 7 && autoSign) {
                    sign();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The loader is dismissed before the base handler runs.
                LoadingDialogManager.getInstance().dismissDialog();
                super.onErrorResponse(error);
            }
        });
        // This dialog is dismissed in onResponse or onErrorResponse.
        LoadingDialogManager.getInstance().showDialog(getString(R.string.loading));
        signRequest.load();
    }


    //签到
    void sign() {
        // This wait dialog is dismissed at the end of onResponse or in onErrorResponse.
        LoadingDialogManager.getInstance().showDialog(getString(R.string.operating_wait));
        Type type = new TypeToken<DataTO<SignResultTO>>() {
        }.getType();
        Map<String, String> paramMap = new HashMap<>();
        // Only a retry made from the verification callback carries the three geetest fields; a
        // first attempt posts an empty map.
        if (gtInfo != null) {
            paramMap.put("geetest_challenge",gtInfo.getGeetest_challenge());
            paramMap.put("geetest_validate",gtInfo.getGeetest_validate());
            paramMap.put("geetest_seccode",gtInfo.getGeetest_seccode());
        }
        final TypedRequest<DataTO<SignResultTO>> signRequest = new TypedRequest<>(SygApp.getInstance(),
                Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.SIGN_IN.toString()).toString(), paramMap, type);
        signRequest.addListener(new LoginExpiredListener<DataTO<SignResultTO>>(SygApp.getInstance()) {
            @Override
            public void onResponse(DataTO<SignResultTO> dataTO) {
                super.onResponse(dataTO);
                // Cleared before the destroyed check, so values that were already sent are not
                // reused.
                gtInfo = null;//清空极验
                if (hasDestroyed()) {
                    return;
                }

                if (dataTO != null) {
                    switch (dataTO.getCode()) {
                        case 200:    //签到成功
                            signResult = dataTO.getData();
                            if (signResult != null) {
                                // Same marking as loadSignInfo; here the continuous cell is marked
                                // only when days equals exactly 7, while loadSignInfo uses 7 or
                                // more.
                                int days = signResult.getDays();
                                daysText.setText(String.valueOf(days));
                                for (int i = 0; i < days && i < 7; i++) {
                                    dayItems[i].showSignedDone();
                                }
                                showAwardText(7 <= signResult.getDays(), signResult.getBasicsRewardType(), signResult.getBasicsRedMoney(),
                                        signResult.getSeventhRewardType(), signResult.getSeventhRedMoney());
                                if (days == 7) {
                                    continuousDaysItem.showSignedMark();
                                }
                                // showAwardDialog returns at once unless signResult reports at
                                // least 7 days.
                                showAwardDialog();
                            }
                            break;

                        case 4000002://请输入验证码
                            SignResultTO gtResult = dataTO.getData();
                            if (gtResult != null) {
                                c dialog = null;
                                // Nothing is shown if ActivityTracker has no current activity, and
                                // the flow ends with the loader dismissed below.
                                if (ActivityTracker.getCurrentActivity() != null) {
                                    dialog = new c(ActivityTracker.getCurrentActivity());
                                    JSONObject paramJson = new JSONObject();
                                    try {
                                        // The JSON takes the gt fields of the response, with
                                        // new_captcha fixed to "true"; a JSONException is only
                                        // printed, and the partly filled object is still passed to
                                        // a().
                                        paramJson.put("success",gtResult.getGtSuccess());
                                        paramJson.put("challenge",gtResult.getGtChallenge());
                                        paramJson.put("gt",gtResult.getGt());
                                        paramJson.put("new_captcha","true");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.a(paramJson);
                                    final c finalDialog = dialog;
                                    // On status true with non-empty info, the three geetest values
                                    // are parsed into gtInfo, b() is called and sign() runs again
                                    // with them; on false status, empty info or a missing key, c()
                                    // is called and no retry happens.
                                    dialog.a(ActivityTracker.getCurrentActivity(), new b_2() {
                                        @Override
                                        public void a(boolean status, String info) {
                                            //验证通过后保存结果并重新签到
                                            if (status && !TextUtils.isEmpty(info)) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(info);
                                                    gtInfo = new GtInfoTO();
                                                    gtInfo.setGeetest_challenge(jsonObject.getString("geetest_challenge"));
                                                    gtInfo.setGeetest_validate(jsonObject.getString("geetest_validate"));
                                                    gtInfo.setGeetest_seccode(jsonObject.getString("geetest_seccode"));
                                                    finalDialog.b();
                                                    sign();
                                                } catch (JSONException e) {
                                                    finalDialog.c();
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                finalDialog.c();
                                            }
                                        }

                                        @Override
                                        public boolean a() {
                                            return true;
                                        }
                                    });
                                }
                            }
                            break;
                        case 4000009:
                            // Code 4000009 only shows the server message.
                            ToastHelper.getInstance(context).showToast(dataTO.getMsg());
                            break;
                        case 4000008:   //未绑定手机
                            ToastHelper.getInstance(context).showToast(dataTO.getMsg());
                            // After the message, opens the phone binding screen.
                            Navigator.openBindPhone(context);
                            break;
                        case 2001://已签到
                            // Storing the data here too makes later taps on the day cell report
                            // already signed.
                            signResult = dataTO.getData();
                            if (signResult != null) {
                                daysText.setText(String.valueOf(signResult.getDays()));
                            }
                            ToastHelper.getInstance(context).showToast(context.getString(R.string.sign_success));
                            break;
                        default:
                            ToastHelper.getInstance(context).showToast(dataTO.getMsg());
                            break;
                    }

                } else {
                    ToastHelper.getInstance(context).showToast(context.getString(R.string.sign_fail));
                }
                // Runs on every non-null and null response path, including 4000002; a retry from
                // the callback shows the dialog again.
                LoadingDialogManager.getInstance().dismissDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialogManager.getInstance().dismissDialog();
                // Clearing here as well means a failed request never leaves old values for the
                // next attempt.
                gtInfo = null;//清空极验
                super.onErrorResponse(error);
            }
        });
        signRequest.load();
    }


    /**
     * If state never loaded, reloads with autoSign true so signing happens once state arrives;
     * status 1 or any stored signResult counts as already signed; otherwise signs at once.
     */
    private class DayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (signInfo == null) {
                loadSignInfo(true);
                return;
            }
            if (signInfo.getStatus() == 1 || signResult != null) {
                ToastHelper.getInstance(context).showToast(context.getString(R.string.already_sign_in));
            } else {
                sign();
            }
        }
    }

    /**
     * Reuses the fragment tagged sign_award_dialog if there is one and returns if it is visible;
     * otherwise updates its result and either adds it with a commit that is allowed after state is
     * saved, or shows its existing dialog again.
     */
    private void showAwardDialog() {
        if (signResult == null || signResult.getDays() < 7) {
            return;
        }
        SignAwardDialog dialog = (SignAwardDialog) getSupportFragmentManager()
                .findFragmentByTag("sign_award_dialog");
        if (dialog == null) {
            dialog = SignAwardDialog.newInstance();
        }
        if (dialog.isVisible()) {
            return;
        }

        dialog.setSignResult(signResult);

        if (!dialog.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "sign_award_dialog");
            ft.commitAllowingStateLoss();
        } else if (dialog.getDialog() != null) {
            dialog.getDialog().show();
        }
    }

    /**
     * Reward type 1 formats the amount with "#0.00" (1.5 becomes "1.50") followed by the yuan unit
     * and red packet text; any other type uses the voucher string. With isSeventhShow, the
     * seventh-day reward is built the same way and wrapped in add_something; the whole goes into
     * sign_award and is parsed as HTML.
     */
    private void showAwardText(boolean isSeventhShow, int basicsRewardType, float basicsRedMoney,
                               int seventhRewardType, float seventhRedMoney) {


        DecimalFormat df=new DecimalFormat("#0.00");
        StringBuilder builder = new StringBuilder();
        if (1 == basicsRewardType) {
            builder.append(df.format(basicsRedMoney) + getString(R.string.unit_yuan) + getString(R.string.red_packet1));
        } else {
            builder.append(getString(R.string.voucher));
        }

        if (isSeventhShow) {
            StringBuilder secondBuilder = new StringBuilder();
            if (1 == seventhRewardType) {
                secondBuilder.append(df.format(seventhRedMoney) + getString(R.string.unit_yuan) + getString(R.string.red_packet1));
            } else {
                secondBuilder.append(getString(R.string.voucher));
            }
            builder.append(getString(R.string.add_something, secondBuilder.toString()));
        }
        Spanned result = Html.fromHtml(context.getString(R.string.sign_award,builder.toString()));
        awardText.setText(result);

    }
}
