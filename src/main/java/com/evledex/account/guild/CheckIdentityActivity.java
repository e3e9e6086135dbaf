/*
 * Verifies the signed-in user with a one-time code, then opens either BindPhoneActivity or
 * ChangePasswordActivity, depending on the integer "type" extra. onCreate builds the verification
 * choices from the user's security number and primary email. onClick routes taps to four actions:
 * switching the choice, requesting a code, opening a help page, or submitting the entered code.
 * sendVerifyCode picks email or SMS by whether the shown choice contains "@", and sendCodeRequest
 * posts the request. When the reply carries data and code 4000002, the captcha result is stored in
 * geetestInfo and sendVerifyCode runs again, so the repeated request carries it.
 */
package com.evledex.account.guild;

import com.evledex.net.ServerConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.geetest.sdk.Bind.b_2;
import com.geetest.sdk.Bind.c;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.account.CodeCountdownThread;
import com.evledex.accountshare.UserTO;
import com.evledex.accountshare.core.AppUtil;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.SmsNumTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.ui.BaseActivity;
import com.evledex.ui.widget.EditClearHelper;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIdentityActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Captcha fields from the last completed challenge. When non-null they are added to the next
     * send-code request, and that request's response or error handler sets the field back to null,
     * so one result is sent once.
     */
    GtInfoTO geetestInfo;
    private TextView getCodeView;
    private TextView errorTipView;
    private EditText codeEdit;
    IdentityTypePanel checkTypePopup;
    TextView checkTypeView;
    /**
     * Display strings of the verification choices, phone first and email second. A popup item's
     * position indexes straight into this list, and the picked string is later read back from
     * checkTypeView for the "@" test.
     */
    List<String> identityOptions = new ArrayList<>();

    private CodeCountdownThread countDownTimer;
    private EditClearHelper codeInputHelper;
    /**
     * 0 means bind or change, any other value means recovery. It selects the title, the
     * businessCode sent with code requests and the screen opened after validation.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        //0: 修改或绑定 1：找回
        setTitle(type == 0 ? R.string.title_update_phone : R.string.title_found_pay_psw);
        setContentView(R.layout.activity_check_identity);

        checkTypeView = findViewById(R.id.tv_info_check_type);
        errorTipView = findViewById(R.id.tv_code_error_tips);
        codeEdit = findViewById(R.id.ed_code);
        getCodeView = findViewById(R.id.tv_get_code);
        UserTO userTO = AccountSession.getUser();

        //显示验证方式
        identityOptions.clear();
        // Each contact is added only when non-empty, so the list holds zero, one or two entries.
        // When the phone is present it is index 0 and becomes the default shown choice.
        if (!TextUtils.isEmpty(userTO.getSecurityNum())) {
            identityOptions.add(getString(R.string.by_security_num, AppUtils.maskPhoneNumber(userTO.getSecurityNum())));
        }
        if (!TextUtils.isEmpty(userTO.getPrimaryEmail())) {
            identityOptions.add(getString(R.string.by_private_email, AppUtils.maskEmail(userTO.getPrimaryEmail())));
        }
        if (identityOptions.size() > 0) {
            // 有可用认证方式，显示内容Layout
            findViewById(R.id.layout_no_identity).setVisibility(View.GONE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            // With a single choice the drop-down drawable is removed. This matches onClick, which
            // ignores taps on the choice when there is at most one.
            if (identityOptions.size() <= 1) {
                //只有一个验证方式
                checkTypeView.setCompoundDrawables(null, null, null, null);
            }
            checkTypeView.setText(identityOptions.get(0));
        } else {
            //无可用认证方式
            findViewById(R.id.layout_no_identity).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_content).setVisibility(View.GONE);
        }

        getCodeView.setOnClickListener(this);
        findViewById(R.id.tv_info_check_type).setOnClickListener(this);
        findViewById(R.id.tv_bind_next).setOnClickListener(this);
        findViewById(R.id.tv_cant_receive_code).setOnClickListener(this);
        codeInputHelper = new EditClearHelper(this, codeEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_info_check_type:
                //切换验证方式
                if (identityOptions.size() <= 1) {
                    return;
                }
                // The popup is built on the first tap and then reused. Its item listener copies
                // the picked string into checkTypeView, which is what sendVerifyCode and the next
                // step both read.
                if (checkTypePopup == null) {
                    checkTypePopup = new IdentityTypePanel(this, checkTypeView);
                    checkTypePopup.setTypes(identityOptions);
                    checkTypePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            checkTypeView.setText(identityOptions.get(position));
                            checkTypePopup.dismiss();
                        }
                    });
                }
                checkTypePopup.setFocusable(true);
                // A tap while the popup is open closes it instead of showing it again.
                if (checkTypePopup.isShowing()) {
                    checkTypePopup.dismiss();
                } else {
                    checkTypePopup.showAsDropDown(checkTypeView, 0, 0);
                }
                break;
            case R.id.tv_get_code:
                sendVerifyCode();
                break;
            case R.id.tv_cant_receive_code:
                Navigator.openWeb(this, "", ServerConfig.url("https://api.appmarket.example/static/discounts/vcode_introduce.html"));
                break;
            case R.id.tv_bind_next:
                final UserTO userTO = AccountSession.getUser();
                final String type = checkTypeView.getText().toString();
                final String validate = codeEdit.getText().toString().trim();
                // Same "@" test as sendVerifyCode, so the contact validated here is the one the
                // code was sent to. The unmasked stored value is sent, not the masked display
                // text.
                final String primaryEmail = type.contains("@") ? userTO.getPrimaryEmail() : userTO.getSecurityNum();
                // An empty trimmed code stops here with a toast and no request.
                if (TextUtils.isEmpty(validate)) {
                    AppUtil.showToast(CheckIdentityActivity.this, getString(R.string.register_code_hint));
                    break;
                }

                Map<String, String> params = new HashMap<>();
                params.put("validate", validate);
                params.put("contact", primaryEmail);
                // Posts "validate" and "contact" to VALIDATE_IDENTITY under CONNECT_BASE and
                // parses the reply as a BaseResponse.
                TypedRequest validateIdRequest = new TypedRequest<>(this,
                        Uri.withAppendedPath(ApiConfig.CONNECT_BASE,
                                ApiConfig.VALIDATE_IDENTITY.toString()).toString(),
                        params,
                        BaseResponse.class,
                        (byte) 0
                );

                validateIdRequest.addListener(new LoginExpiredListener<BaseResponse>(this) {
                    @Override
                    public void onResponse(BaseResponse response) {
                        // The reply can arrive after this screen is destroyed. Returning first
                        // skips all toasts and screen launches in that case.
                        if (hasDestroyed()) {
                            return;
                        }

                        super.onResponse(response);
                        if (response == null) {
                            ToastHelper.getInstance(CheckIdentityActivity.this).showToast(R.string.identity_error);
                        } else {
                            // On success the contact and code are passed on as "contact" and
                            // "code" extras. Type 0 opens BindPhoneActivity; any other type opens
                            // ChangePasswordActivity with type_change_psw set to 1.
                            if (response.isSuccess()) {
                                Context context = CheckIdentityActivity.this;
                                if (CheckIdentityActivity.this.type == 0) {//0： 绑定或修改
                                    Intent intent = new Intent(context, BindPhoneActivity.class);
                                    intent.putExtra("contact", primaryEmail);
                                    intent.putExtra("code", validate);
                                    if (!(context instanceof Activity)) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    context.startActivity(intent);
                                } else {//1:找回
                                    Intent intent = new Intent(context, ChangePasswordActivity.class);
                                    intent.putExtra("type_change_psw", 1);
                                    intent.putExtra("contact", primaryEmail);
                                    intent.putExtra("code", validate);
                                    if (!(context instanceof Activity)) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    context.startActivity(intent);
                                }
                                // Closes this screen after starting the next one, so going back
                                // from there skips the verification step.
                                onBackPressed();
                            } else {
                                ToastHelper.getInstance(CheckIdentityActivity.this).showToast(response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (hasDestroyed()) {
                            return;
                        }

                        super.onErrorResponse(error);
                        ToastHelper.getInstance(CheckIdentityActivity.this).showToast(R.string.identity_error);
                    }
                });
                validateIdRequest.load();
                break;
        }
    }

    /**
     * Email choices use SEND_EMAIL under CONNECT_BASE with the key "mail"; others use
     * ApiUrls.getSendSmsUrl with the key "phone". Besides the send-code tap, the captcha callback
     * below also calls this method.
     */
    final void sendVerifyCode() {
        //发送验证码
        final String type = checkTypeView.getText().toString();
        final String url;
        if (type.contains("@")) {//邮箱验证
            url = Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.SEND_EMAIL.toString()).toString();
            sendCodeRequest(url, "mail", AccountSession.getUser().getPrimaryEmail());
        } else {//手机验证
            url = ApiUrls.getSendSmsUrl();
            sendCodeRequest(url, "phone", AccountSession.getUser().getSecurityNum());
        }

    }

    /**
     * Puts the contact under the given key and sets businessCode from the screen type: 10001 when
     * type is 0, otherwise 10003. Adds the three stored captcha fields when geetestInfo is set.
     * The TypeToken lets the reply be parsed as the generic DataTO<SmsNumTO>.
     */
    private void sendCodeRequest(String url, String type, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put(type, phone);
        params.put("businessCode", String.valueOf(CheckIdentityActivity.this.type == 0 ? 10001 : 10003));
        if (geetestInfo != null) {
            params.put("geetest_challenge", geetestInfo.getGeetest_challenge());
            params.put("geetest_validate", geetestInfo.getGeetest_validate());
            params.put("geetest_seccode", geetestInfo.getGeetest_seccode());
        }

        final Type returnType = new TypeToken<DataTO<SmsNumTO>>() {
        }.getType();

        TypedRequest sendEmailRequest = new TypedRequest<>(
                this, url, params, returnType, (byte) 0
        );

        sendEmailRequest.addListener(new LoginExpiredListener<DataTO<SmsNumTO>>(this) {
            @Override
            public void onResponse(DataTO<SmsNumTO> response) {
                if (hasDestroyed()) {
                    return;
                }

                // Reset before anything else, so a captcha result rides on one request only. A new
                // challenge below can set it again.
                geetestInfo = null;
                super.onResponse(response);
                if (response == null) {
                    ToastHelper.getInstance(CheckIdentityActivity.this).showToast(R.string.dcn_send_code_failed);
                } else {
                    // A reply with data and code 4000002 is handled before the success check. Its
                    // gt fields, plus new_captcha "true", are packed into a JSON object for the
                    // captcha object, and the method returns without toasting or starting a
                    // countdown.
                    if (response.getData() != null && response.getCode() == 4000002) {
                        //极验验证码
                        final GtInfoTO gtInfo = response.getData();
                        final c captcha = new c(ActivityTracker.getCurrentActivity());
                        JSONObject captchaObject = new JSONObject();
                        try {
                            captchaObject.put("success", gtInfo.getGtSuccess());
                            captchaObject.put("challenge", gtInfo.getGtChallenge());
                            captchaObject.put("gt", gtInfo.getGt());
                            captchaObject.put("new_captcha", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        captcha.a(captchaObject);
                        captcha.a(ActivityTracker.getCurrentActivity(), new b_2() {
                            @Override
                            public boolean a() {
                                return true;
                            }

                            @Override
                            public void a(boolean success, String result) {
                                // Only a successful, non-empty result is parsed. Its three
                                // geetest_ fields are stored and sendVerifyCode runs again, so the
                                // repeated request includes them. A missing key throws into the
                                // catch branch, and no resend happens.
                                if (success && !TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject geetestResult = new JSONObject(result);
                                        geetestInfo = new GtInfoTO();
                                        geetestInfo.setGeetest_challenge(geetestResult.getString("geetest_challenge"));
                                        geetestInfo.setGeetest_validate(geetestResult.getString("geetest_validate"));
                                        geetestInfo.setGeetest_seccode(geetestResult.getString("geetest_seccode"));
                                        captcha.b();
                                        //重新发送验证码
                                        sendVerifyCode();

                                    } catch (JSONException e) {
                                        captcha.c();
                                        e.printStackTrace();
                                    }
                                } else {
                                    captcha.c();
                                }
                            }
                        });
                        return;
                    }
                    // On success, a returned num is shown in the tip view through msg_time_limit,
                    // and a new countdown bound to getCodeView starts.
                    if (response.isSuccess()) {
                        ToastHelper.getInstance(CheckIdentityActivity.this).showToast(R.string.dcn_send_code_success);
                        if (response.getData() != null && response.getData().getNum() != null) {
                            errorTipView.setText(getString(R.string.msg_time_limit, response.getData().getNum()));
                            errorTipView.setVisibility(View.VISIBLE);
                        }
                        countDownTimer = new CodeCountdownThread(CheckIdentityActivity.this, getCodeView);
                        countDownTimer.start();
                    } else {
                        ToastHelper.getInstance(CheckIdentityActivity.this).showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (hasDestroyed()) {
                    return;
                }

                // Errors also clear the captcha result, so it is not sent again with a later
                // request.
                geetestInfo = null;
                super.onErrorResponse(error);
                ToastHelper.getInstance(CheckIdentityActivity.this).showToast(R.string.dcn_send_code_failed);
            }
        });

        sendEmailRequest.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownTimer stays null until a send succeeds, hence the null check. codeInputHelper
        // is set at the end of onCreate.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }

        if (codeInputHelper != null) {
            codeInputHelper.detach();
        }
    }
}
