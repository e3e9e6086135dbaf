/*
 * Runs the email login screen, where the user types an email, asks for a code sent to it, then
 * submits email, code and password. onClick checks the form and calls EmailApi.login while a
 * cancelable loading dialog is shown, and the requesting flag makes login callbacks that arrive
 * after cancel or dismissal do nothing. sendVerifyCode calls EmailApi.sendCode; when the reply
 * asks for a captcha, it runs a Geetest check, keeps the result in gtInfo and sends it with the
 * next sendVerifyCode call. A successful login posts a LoginSucceededEvent, which this screen also
 * receives and answers by going back.
 */
package com.evledex.account.guild;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.android.volley.VolleyError;
import com.geetest.sdk.Bind.b;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.account.CodeCountdownThread;
import com.evledex.accountshare.UserTO;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.SmsNumTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.ResponseListener;
import com.evledex.ui.BaseActivity;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.ui.widget.EditClearHelper;
import com.evledex.util.Navigator;
import com.evledex.util.ScreenUtil;
import com.evledex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email login screen: the user enters an email, a code sent to that email and a password. The
 * EventBus.getDefault().register(this) in onCreate and EventBus.getDefault().unregister(this) in onDestroy are a pair and must stay together.
 */
public class EmailLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Caller tag read from the FROM_WHERE intent extra, 0 when absent; passed on to the other
     * login screens and to LoginSucceededEvent.
     */
    int fromWhere;

    private EditText emailEdit, codeEdit, passwordEdit;
    private EditClearHelper emailClearHelper, codeClearHelper, passwordClearHelper;
    private TextView getCodeView;
    private CodeCountdownThread countDownTimer;
    EmailApi emailApi;
    private LoadingDialog loadingDialog;
    CustomAlertDialog promptDialog;
    private String mText = "";
    /**
     * True only while a login reply is awaited; the login callbacks return early when it is false,
     * so a reply after the user cancels the dialog or after onDestroy changes nothing.
     */
    boolean requesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        EventBus.getDefault().register(this);
        fromWhere = getIntent().getIntExtra("FROM_WHERE", 0);
        emailEdit = findViewById(R.id.ed_register_email);
        codeEdit = findViewById(R.id.ed_register_code);
        passwordEdit = findViewById(R.id.ed_register_pwd);
        getCodeView = findViewById(R.id.tv_get_code);
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }
        // When ScreenUtil reports immersive mode, the back button's top margin is set to the
        // status bar height plus 16dp.
        if(ScreenUtil.isImmersive()){
            ImageView imageView = findViewById(R.id.img_back);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.getStatusBarHeight(this) + SygApp.dp2px(this, 16.0F);
            imageView.setLayoutParams(layoutParams);
        }
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_username_login).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_phone_regist).setOnClickListener(this);
        emailClearHelper = new EditClearHelper(this, emailEdit);
        codeClearHelper = new EditClearHelper(this, codeEdit);
        passwordClearHelper = new EditClearHelper(this, passwordEdit);
        emailApi = new EmailApi(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.tv_username_login:
                // Opens the username login screen with the same fromWhere and finishes this one so
                // it does not remain under the new screen; the phone login case below works the
                // same way.
                Navigator.openUserNameLogin(this, fromWhere);
                finish();
                break;
            case R.id.tv_get_code:
                sendVerifyCode();
                break;
            case R.id.tv_register:
                // Password length is checked before the email, so a blank form shows the password
                // tip first; for example "abc12" (5 chars) or a 17-char password stops at the
                // first check.
                final String email = emailEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                //判断邮箱的密码在6~16位之间
                if(password.length()<6 || password.length()>16){
                    ToastHelper.getInstance(this).showToast(getString(R.string.email_regist_pwd_tips));
                    return;
                }

                if (TextUtils.isEmpty(email)) {
                    ToastHelper.getInstance(this).showToast(getString(R.string.register_email_tips));
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastHelper.getInstance(this).showToast(getString(R.string.register_code_hint));
                    return;
                }
                if (!email.matches("^[-_A-Za-z0-9.]+@([_A-Za-z0-9]+\\.)+[A-Za-z0-9]{2,3}$")) {
                    ToastHelper.getInstance(this).showToast(getString(R.string.email_match_tips));
                    return;
                }
                //判断邮箱密码的合法性
                if(!password.matches("^[\\da-zA-Z]*$")){
                    // Reached when the password holds any character other than ASCII letters and
                    // digits; "abc_123" passes the length check but stops here.
                    ToastHelper.getInstance(this).showToast(getString(R.string.email_regist_pwd_legal_tips));
                    return;
                }
                String tips = getString(R.string.login_tips);
                // The dialog is built once and reused for later attempts; cancelling it clears
                // requesting so the pending login reply is ignored.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            requesting = false;
                        }
                    });
                }
                requesting = true;
                loadingDialog.setMessage(tips);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                emailApi.login(email, code, password, new ResponseListener<UserTO>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Both callbacks return early when requesting is false, which happens
                        // after a cancel, after dismissLoadingDialog, or after onDestroy.
                        if (!requesting) return;
                        dismissLoadingDialog();
                        ToastHelper.getInstance(EmailLoginActivity.this).showToast(getString(R.string.login_failed));
                    }

                    @Override
                    public void onResponse(UserTO userTO) {
                        if (!requesting) return;
                        dismissLoadingDialog();
                        if (userTO == null) {
                            ToastHelper.getInstance(EmailLoginActivity.this).showToast(getString(R.string.login_failed));
                        } else if (userTO.getErrorCode() == 200) {
                            AccountSession.setUser(userTO);
                            emailApi.release();
                            EventBus.getDefault().post(new LoginSucceededEvent(fromWhere, userTO));
                        } else if (userTO.getErrorCode() == 2009 || userTO.getErrorCode() == 2010 || userTO.getErrorCode() == 2011){
                            String msg = userTO.getErrorMsg();
                            if (promptDialog == null) {
                                promptDialog = new CustomAlertDialog(EmailLoginActivity.this);
                                promptDialog.setTitle(R.string.dialog_title_prompt);
                                promptDialog.setMessage(msg);
                                promptDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
                            }else {
                                promptDialog.setMessage(msg);
                            }
                            promptDialog.show();
                        }
                        else {
                            ToastHelper.getInstance(EmailLoginActivity.this).showToast(userTO.getErrorMsg());
                        }
                    }

                });
                break;
            case R.id.tv_phone_regist:
                Navigator.openPhoneLogin(this, fromWhere);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Captcha result sent with the next sendCode call; null on the first attempt and cleared
     * whenever a send-code reply or error arrives.
     */
    GtInfoTO gtInfo;

    /**
     * Checks the email with the same empty and pattern rules as login, then requests a code; it
     * runs again by itself after a passed captcha, each time sending whatever gtInfo holds at that
     * moment.
     */
    final void sendVerifyCode() {
        final String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastHelper.getInstance(this).showToast(getString(R.string.register_email_tips));
            return;
        }
        if (!email.matches("^[-_A-Za-z0-9.]+@([_A-Za-z0-9]+\\.)+[A-Za-z0-9]{2,3}$")) {
            ToastHelper.getInstance(this).showToast(getString(R.string.email_match_tips));
            return;
        }
        emailApi.sendCode(email, gtInfo, new LoginExpiredListener<DataTO<SmsNumTO>>(this) {
            @Override
            public void onResponse(final DataTO<SmsNumTO> apiResponse) {
                // Skips all UI work once the activity is destroyed.
                if (hasDestroyed()) return;
                // Cleared before anything else so a captcha result is attached to one request
                // only.
                gtInfo = null;
                super.onResponse(apiResponse);
                if (apiResponse == null) {
                    ToastHelper.getInstance(EmailLoginActivity.this).showToast(R.string.dcn_send_code_failed);
                    return;
                }

                // The server asks for a captcha: run Geetest, then request the code again with its result
                if (apiResponse.getData() != null && apiResponse.getCode() == 4000002) {
                    GtInfoTO gtInfoTO = apiResponse.getData();
                    final com.geetest.sdk.Bind.c gtObject = new com.geetest.sdk.Bind.c(SygApp.getInstance());
                    // The JSON given to the captcha object holds the server's success, challenge
                    // and gt values plus new_captcha set to "true"; a JSONException is only
                    // printed and the partly filled object is still passed on.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("success", gtInfoTO.getGtSuccess());
                        jsonObject.put("challenge", gtInfoTO.getGtChallenge());
                        jsonObject.put("gt", gtInfoTO.getGt());
                        jsonObject.put("new_captcha", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    gtObject.a(jsonObject);
                    gtObject.a(SygApp.getInstance(), new b() {
                        @Override
                        public void a(boolean isSuccess, String result) {
                            // Only a success with a non-empty result leads to a retry: the three
                            // geetest_ fields are copied into gtInfo and sendVerifyCode runs
                            // again, sending them with the new request. A missing field throws
                            // JSONException after gtInfo has been created, leaving it partly
                            // filled and skipping the retry.
                            if (isSuccess && !TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    gtInfo = new GtInfoTO();
                                    gtInfo.setGeetest_challenge(jsonObject.getString("geetest_challenge"));
                                    gtInfo.setGeetest_validate(jsonObject.getString("geetest_validate"));
                                    gtInfo.setGeetest_seccode(jsonObject.getString("geetest_seccode"));
                                    gtObject.b();
                                    sendVerifyCode();
                                } catch (JSONException e) {
                                    gtObject.c();
                                    e.printStackTrace();
                                }
                            } else {
                                gtObject.c();
                            }
                        }

                        @Override
                        public boolean a() {
                            return true;
                        }
                    });
                } else if (apiResponse.isSuccess()) {
                    // Each successful send starts a new countdown thread on getCodeView; onDestroy
                    // stops only the one stored last.
                    ToastHelper.getInstance(EmailLoginActivity.this).showToast(R.string.dcn_send_code_success);
                    countDownTimer = new CodeCountdownThread(EmailLoginActivity.this, getCodeView);
                    countDownTimer.start();
                } else {
                    ToastHelper.getInstance(EmailLoginActivity.this).showToast(apiResponse.getMsg());
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same destroyed check and gtInfo reset as in onResponse, so a failed request also
                // drops the captcha result.
                if (hasDestroyed()) return;
                gtInfo = null;
                super.onErrorResponse(error);
                ToastHelper.getInstance(EmailLoginActivity.this).showToast(R.string.dcn_send_code_failed);
            }
        });

    }

    /**
     * EventBus calls this on the main thread for a LoginSucceededEvent posted while this screen is
     * registered, including the one its own login posts.
     */
    public void onEventMainThread(LoginSucceededEvent loginEvent) {
        onBackPressed();
    }

    /**
     * Also clears requesting, so calling this from onDestroy makes any later login reply return
     * early.
     */
    public final void dismissLoadingDialog() {
        requesting = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        // The null checks keep teardown from failing if onCreate did not reach the point where the
        // helpers are created.
        if (emailClearHelper != null) {
            emailClearHelper.detach();
        }
        if (codeClearHelper != null) {
            codeClearHelper.detach();
        }
        if (passwordClearHelper != null) {
            passwordClearHelper.detach();
        }
        EventBus.getDefault().unregister(this);
    }
}
