/*
 * Binds a phone number to the signed-in account, or replaces the bound one, in two steps. First,
 * requestSmsCode sends the number to the SMS endpoint and, once a code is sent, starts a countdown
 * on the get-code button. Second, the bind button posts the number and the typed code. Whether the
 * user already has a security number decides both the title and the SMS business code. When the
 * activity was started with both "contact" and "code" extras, the bind goes to the rebind endpoint
 * and carries those old values. The SMS request may instead answer with a challenge; the solved
 * values are kept in geetestInfo and the send is repeated with them.
 */
package com.evledex.account.guild;

import com.evledex.net.ServerConfig;

import de.greenrobot.event.EventBus;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.geetest.sdk.Bind.b_2;
import com.geetest.sdk.Bind.c;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.account.CodeCountdownThread;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.d.model.SecurityInfoChangedEvent;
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
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView getCodeButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Shown when the phone field is empty on either button, or when the server answers code 3038.
     * PhoneTextWatcher hides it with INVISIBLE on text changes, so its layout space stays
     * reserved.
     */
    TextView phoneErrorTips;
    private TextView codeErrorTips;
    private EditClearHelper phoneHelper;
    private EditClearHelper codeHelper;
    private LoadingDialog loadingDialog;
    /**
     * Replaced by a new instance after each successful send; onDestroy stops only the instance
     * held here.
     */
    private CodeCountdownThread countDownTimer;
    private PhoneTextWatcher phoneWatcher;
    /**
     * Old contact and its verification code, read from the "contact" and "code" extras. The bind
     * switches to the rebind endpoint and sends them as oldContact and oldValidate only when both
     * are non-empty.
     */
    private String oldContact;
    private String oldValidate;
    /**
     * Challenge answer filled in by the challenge callback in requestSmsCode and added to the next
     * send request. Every send response or error resets it to null, so later sends go out without
     * it until a new challenge is solved.
     */
    GtInfoTO geetestInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty security number means no phone is bound yet. That picks the bind title here and
        // business code 10002 in requestSmsCode.
        String securityNum = AccountSession.getUser().getSecurityNum();
        setTitle(TextUtils.isEmpty(securityNum) ? R.string.title_bind_phone : R.string.title_update_phone);
        setContentView(R.layout.activity_bind_phone);
        oldContact = getIntent().getStringExtra("contact");
        oldValidate = getIntent().getStringExtra("code");
        phoneInput = (EditText) findViewById(R.id.ed_phone);
        codeInput = (EditText) findViewById(R.id.ed_code);

        getCodeButton = (TextView) findViewById(R.id.tv_get_code);
        phoneErrorTips = (TextView) findViewById(R.id.tv_phone_error_tips);
        codeErrorTips = (TextView) findViewById(R.id.tv_code_error_tips);

        getCodeButton.setOnClickListener(this);
        findViewById(R.id.tv_bind_phone).setOnClickListener(this);
        findViewById(R.id.tv_cant_receive_code).setOnClickListener(this);

        phoneHelper = new EditClearHelper(this, phoneInput);
        codeHelper = new EditClearHelper(this, codeInput);

        // Held in a field so onDestroy can clear its editText reference.
        phoneWatcher = new PhoneTextWatcher(phoneInput);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                requestSmsCode();
                break;
            case R.id.tv_cant_receive_code:
                // Opens the help page for users who get no SMS code, through Navigator.openWeb
                // with an empty title.
                Navigator.openWeb(this, "", ServerConfig.url("https://api.app.example/static/discounts/vcode_introduce.html"));
                break;
            case R.id.tv_bind_phone:
                // Both inputs are trimmed, so a value of only spaces counts as empty. The phone is
                // final because the response callback stores it in preferences.
                final String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                // The phone check runs first and shows the inline tip. An empty code is reported
                // by toast instead. In neither case is a request sent.
                if (TextUtils.isEmpty(phone)) {
                    phoneErrorTips.setVisibility(View.VISIBLE);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastHelper.getInstance(this).showToast("请输入验证码");
                    return;
                }
                String loadingMsg = getString(R.string.binding_phone);
                // The dialog is created lazily and reused across taps; the isShowing check keeps a
                // repeated tap from showing it a second time.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.setMessage(loadingMsg);
                if (!loadingDialog.isShowing()) loadingDialog.show();
                String apiPath = ApiConfig.API_BIND_PHONE.toString();
                String url = Uri.withAppendedPath(ApiConfig.CONNECT_BASE, apiPath).toString();
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);//手机号
                params.put("validate", code);//短信验证码
                // Example: with the contact and code extras both set, the URL becomes CONNECT_BASE
                // plus API_REBIND_PHONE, and the params hold phone, validate, oldContact and
                // oldValidate. If either extra is missing or empty, the plain bind endpoint gets
                // only phone and validate.
                if (!TextUtils.isEmpty(oldContact) && !TextUtils.isEmpty(oldValidate)) {
                    apiPath = ApiConfig.API_REBIND_PHONE.toString();
                    url = Uri.withAppendedPath(ApiConfig.CONNECT_BASE, apiPath).toString();
                    params.put("oldContact", oldContact);
                    params.put("oldValidate", oldValidate);
                }
                TypedRequest<BaseResponse> request = new TypedRequest<>(
                        this,
                        url,
                        params,
                        new TypeToken<BaseResponse>() {
                        }.getType()
                );
                request.addListener(new LoginExpiredListener<BaseResponse>(this) {

                    @Override
                    public final void onResponse(BaseResponse response) {
                        // Returns before touching the dialog or views once hasDestroyed reports
                        // true. The loading dialog is dismissed before the superclass handler
                        // runs.
                        if (hasDestroyed()) return;
                        dismissLoading();
                        super.onResponse(response);
                        // The inherited title view's text is inserted into both the success and
                        // the failure message.
                        String titleStr = title.getText().toString();
                        if (response == null) {
                            String errorMsg = getString(R.string.change_failed, titleStr);
                            ToastHelper.getInstance(BindPhoneActivity.this).showToast(errorMsg);
                            return;
                        }
                        if (response.isSuccess()) {
                            // On success, EventBus subscribers are notified of the security
                            // change, the number is saved under the "phone_number" preference,
                            // RESULT_OK is set and onBackPressed leaves the screen.
                            EventBus.getDefault().post(new SecurityInfoChangedEvent());
                            String successMsg = getString(R.string.change_success, titleStr);
                            ToastHelper.getInstance(BindPhoneActivity.this).showToast(successMsg);
                            PreferenceUtil.getInstance(BindPhoneActivity.this).putString("phone_number", phone);
                            setResult(RESULT_OK);
                            onBackPressed();
                        } else {
                            // Code 3038 is shown as the inline phone tip rather than a toast; any
                            // other failure shows the server's message.
                            if (response.getCode() == 3038) {
                                phoneErrorTips.setVisibility(View.VISIBLE);
                                return;
                            }
                            ToastHelper.getInstance(BindPhoneActivity.this).showToast(response.getMsg());
                        }
                    }

                    @Override
                    public final void onErrorResponse(VolleyError volleyError) {
                        // Unless the activity is gone, a Volley error ends in the generic
                        // change_failed toast after the superclass handler runs.
                        if (hasDestroyed()) return;
                        dismissLoading();
                        super.onErrorResponse(volleyError);
                        String titleStr = title.getText().toString();
                        String errorMsg = getString(R.string.change_failed, titleStr);
                        ToastHelper.getInstance(BindPhoneActivity.this).showToast(errorMsg);
                    }
                });
                request.load();
                break;
        }
    }

    /**
     * 请求短信验证码
     */
    final void requestSmsCode() {

        // The number is re-read from the input on every call, including the retry after a solved
        // challenge, so an edited field changes what is sent.
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneErrorTips.setVisibility(View.VISIBLE);
            return;
        }
        //未绑定手机时传10002，已绑定时传10001
        String businessCode = TextUtils.isEmpty(AccountSession.getUser().getSecurityNum())
                ? "10002" : "10001";
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);//手机号
        //短信的业务码
        params.put("businessCode", businessCode);
        // Challenge fields are added only when a previous challenge was solved; a first attempt
        // sends just phone and businessCode.
        if (geetestInfo != null) {
            params.put("geetest_challenge", geetestInfo.getGeetest_challenge());
            params.put("geetest_validate", geetestInfo.getGeetest_validate());
            params.put("geetest_seccode", geetestInfo.getGeetest_seccode());
        }
        TypedRequest<DataTO<SmsNumTO>> request = new TypedRequest<>(
                this,
                ApiUrls.getSendSmsUrl(),
                params,
                new TypeToken<DataTO<SmsNumTO>>() {
                }.getType(),
                (byte) 0
        );
        request.addListener(new LoginExpiredListener<DataTO<SmsNumTO>>(this) {
            @Override
            public final void onResponse(DataTO<SmsNumTO> response) {
                if (hasDestroyed()) return;
                geetestInfo = null;
                super.onResponse(response);
                if (response == null) {
                    ToastHelper.getInstance(BindPhoneActivity.this).showToast(R.string.dcn_send_code_failed);
                } else {
                    // Code 4000002 with data present takes the challenge branch instead of the
                    // success or failure handling. The data's success, challenge and gt values are
                    // packed into a JSON object with new_captcha set to "true".
                    if (response.getData() != null && response.getCode() == 4000002) {
                        //弹出极验
                        GtInfoTO gtInfo = response.getData();
                        // The challenge object is built on the activity that ActivityTracker
                        // reports as current, which need not be this one.
                        final c geetest = new c(ActivityTracker.getCurrentActivity());
                        JSONObject jsonBody = new JSONObject();
                        try {
                            jsonBody.put("success", gtInfo.getGtSuccess());
                            jsonBody.put("challenge", gtInfo.getGtChallenge());
                            jsonBody.put("gt", gtInfo.getGt());
                            jsonBody.put("new_captcha", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        geetest.a(jsonBody);
                        geetest.a(ActivityTracker.getCurrentActivity(), new b_2() {

                            @Override
                            public boolean a() {
                                return true;
                            }

                            @Override
                            public void a(boolean success, String result) {
                                // A successful result must be non-empty JSON holding
                                // geetest_challenge, geetest_validate and geetest_seccode. These
                                // are stored in geetestInfo, b() is called, and requestSmsCode
                                // runs again to repeat the send with them. A failed, empty or
                                // malformed result calls c() and does not retry.
                                if (success && !TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject jsonRes = new JSONObject(result);
                                        geetestInfo = new GtInfoTO();
                                        geetestInfo.setGeetest_challenge(jsonRes.getString("geetest_challenge"));
                                        geetestInfo.setGeetest_validate(jsonRes.getString("geetest_validate"));
                                        geetestInfo.setGeetest_seccode(jsonRes.getString("geetest_seccode"));
                                        geetest.b();
                                        requestSmsCode();
                                    } catch (JSONException e) {
                                        geetest.c();
                                        e.printStackTrace();
                                    }
                                } else {
                                    geetest.c();
                                }
                            }
                        });
                    } else {
                        // On a successful send a toast is shown. The server's num, when present,
                        // fills the msg_time_limit tip under the code field. A new countdown is
                        // started on the get-code button.
                        if (response.isSuccess()) {
                            ToastHelper.getInstance(BindPhoneActivity.this).showToast(R.string.dcn_send_code_success);
                            if (response.getData() != null && response.getData().getNum() != null) {
                                codeErrorTips.setText(getString(R.string.msg_time_limit, response.getData().getNum()));
                                codeErrorTips.setVisibility(View.VISIBLE);
                            }
                            countDownTimer = new CodeCountdownThread(BindPhoneActivity.this, getCodeButton);
                            countDownTimer.start();
                        } else {
                            // As in the bind call, code 3038 marks the phone field instead of
                            // raising a toast.
                            if (response.getCode() == 3038) {
                                phoneErrorTips.setVisibility(View.VISIBLE);
                            } else {
                                ToastHelper.getInstance(BindPhoneActivity.this).showToast(response.getMsg());
                            }
                        }
                    }
                }
            }

            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                if (hasDestroyed()) return;
                // The challenge answer is dropped on errors too, so a retry by tap starts without
                // it.
                geetestInfo = null;
                super.onErrorResponse(volleyError);
                ToastHelper.getInstance(BindPhoneActivity.this).showToast(R.string.dcn_send_code_failed);
            }

        });
        request.load();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so both response
     * handlers and onDestroy can call it unconditionally.
     */
    public final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the phone error tip with INVISIBLE when the watched field's text changes; the switch
     * on the field id ignores any other field.
     */
    private final class PhoneTextWatcher extends InputWatcher {
        PhoneTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (editText.getId()) {
                case R.id.ed_phone:
                    phoneErrorTips.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the running countdown and closes the dialog so neither outlives the activity. It
        // then detaches both clear helpers and drops the watcher's editText reference.
        if (countDownTimer != null) countDownTimer.stopCountdown();
        dismissLoading();
        if (phoneHelper != null) phoneHelper.detach();
        if (codeHelper != null) codeHelper.detach();
        if (phoneWatcher != null) phoneWatcher.editText = null;
    }

}
