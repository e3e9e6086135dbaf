/*
 * Logs a user in with a phone number and an SMS code through AccountLoginHelper. requestSmsCode
 * sends the number; on a 4000002 reply it hands the captcha challenge to the Geetest SDK, stores
 * the solved answer in gtInfo and calls itself again. login sends the phone, the code and idCard,
 * and loginInProgress lets a cancelled or finished attempt ignore late replies. A 3049 or 3050
 * reply opens IDCardActivity, whose IdentityResultEvent fills idCard and reruns login. A posted
 * LoginSucceededEvent closes the screen.
 */
package com.evledex.account.guild;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.account.CodeCountdownThread;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.accountshare.UserTO;
import com.evledex.accountshare.core.AppUtil;
import com.evledex.d.model.IdentityResultEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.IDCardTO;
import com.evledex.data.api.to.LoginInfoTO;
import com.evledex.data.api.to.SmsNumTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.ResponseListener;
import com.evledex.ui.BaseActivity;
import com.evledex.ui.IDCardActivity;
import com.evledex.ui.widget.EditClearHelper;
import com.evledex.util.ActivityTracker;
import com.evledex.util.DialogHelper;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.StatsReporter;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone number plus SMS code login screen. onCreate passes this to EventBus.getDefault().register and onDestroy
 * passes it to EventBus.getDefault().unregister; keep the two calls paired.
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener{

    private int fromWhere;
    private EditClearHelper phoneClearHelper, codeClearHelper;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private LoadingDialog loadingDialog;
    /**
     * Created anew on each successful SMS send and stopped in onDestroy; null until the first
     * success.
     */
    private CodeCountdownThread countDownTimer;
    private AccountLoginHelper loginRequester;
    /**
     * Identity details from an accepted IdentityResultEvent, sent with each loginByPhone call
     * while set. Null on a first attempt, and reset to null by a repeated 3049/3050 reply or by an
     * unhandled error code.
     */
    private IDCardTO idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        EventBus.getDefault().register(this);

        // Defaults to 0 when the extra is absent. It is forwarded unchanged to UserNameLoginActivity,
        // LoginSucceededEvent and LoginInfoTO.
        fromWhere = getIntent().getIntExtra("FROM_WHERE",0);

        phoneEdit = (EditText) findViewById(R.id.ed_register_phone);
        codeEdit = (EditText) findViewById(R.id.ed_register_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);

        if(mToolbar != null){
            mToolbar.setVisibility(View.GONE);
        }
        // img_back must have LinearLayout params or the cast throws ClassCastException; its top
        // margin becomes the status bar height plus 16 dp converted by SygApp.dp2px.
        if(SystemUtil.isAboveLollipop()){
            ImageView imgBack = (ImageView) findViewById(R.id.img_back);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgBack.getLayoutParams();
            layoutParams.topMargin = SystemUtil.getStatusBarHeight((Context) this) + SygApp.dp2px(this,16.0F);
            imgBack.setLayoutParams(layoutParams);
        }

        // Prefills the number saved under "phone_number". A successful login writes the reply's
        // getSecurityNum there, and an empty stored value leaves the field blank.
        String phoneNumber = PreferenceUtil.getInstance(this).getString("phone_number", "");
        if(!TextUtils.isEmpty(phoneNumber)){
            phoneEdit.setText(phoneNumber);
        }

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_username_login).setOnClickListener(this);

        phoneClearHelper = new EditClearHelper(this,phoneEdit);
        codeClearHelper = new EditClearHelper(this,codeEdit);

        loginRequester = new AccountLoginHelper(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.tv_get_code:
                requestSmsCode();
                break;
            case R.id.tv_register:// 登录
                login();
                break;
            case R.id.tv_username_login:
                Intent intent = new Intent(this, UserNameLoginActivity.class);
                intent.putExtra("FROM_WHERE", fromWhere);
                if (!(this instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Solved captcha answer for the next sendSmsCode call. Each response or error of that call
     * clears it before handling, so one answer goes out with one request.
     */
    GtInfoTO gtInfo;

    /**
     * Reads the trimmed phone on every call, so the retry from the captcha callback picks up any
     * edit made in between; an empty number shows a toast and sends nothing.
     */
    final void requestSmsCode(){
        String phoneNumber = phoneEdit.getText().toString().trim();
        if(TextUtils.isEmpty(phoneNumber)){
            AppUtil.showToast(this, getString(R.string.register_phone_tips));
            return;
        }

        loginRequester.sendSmsCode(phoneNumber, gtInfo, new LoginExpiredListener<DataTO<SmsNumTO>>(this) {
            @Override
            public void onResponse(DataTO<SmsNumTO> response) {
                // Replies can arrive after the activity is destroyed; they are dropped before any
                // state or UI is touched.
                if(hasDestroyed()){
                    return;
                }
                gtInfo = null;
                super.onResponse(response);
                // Branch order matters. A 4000002 reply with data is tested before isSuccess, so
                // it is handled as a captcha challenge. A 4000002 reply with null data falls
                // through to the later branches.
                if(response == null){
                    ToastHelper.getInstance(PhoneLoginActivity.this).showToast(R.string.dcn_send_code_failed);
                }else if(response.getData() != null && response.getCode() == 4000002){
                    GtInfoTO captchaInfo = response.getData();
                    final com.geetest.sdk.Bind.c gtDialog = new com.geetest.sdk.Bind.c(ActivityTracker.getCurrentActivity());

                    JSONObject json = new JSONObject();
                    try {
                        json.put("success", captchaInfo.getGtSuccess());
                        json.put("challenge", captchaInfo.getGtChallenge());
                        json.put("gt", captchaInfo.getGt());
                        json.put("new_captcha", "true");
                    } catch (JSONException e) {
                        // A put failure is only logged; the JSON built so far is still passed on.
                        e.printStackTrace();
                    }

                    gtDialog.a(json);
                    gtDialog.a(ActivityTracker.getCurrentActivity(), new com.geetest.sdk.Bind.b_2() {
                        // A successful, non-empty result is parsed into a new gtInfo from the
                        // three geetest_ keys, and requestSmsCode then runs again carrying it. Bad
                        // JSON, a missing key, a failure or an empty result takes the gtDialog.c()
                        // path instead, and nothing is sent.
                        @Override
                        public void a(boolean success, String result) {
                            if (success && !TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject res_json = new JSONObject(result);
                                    gtInfo = new GtInfoTO();
                                    gtInfo.setGeetest_challenge(res_json.getString("geetest_challenge"));
                                    gtInfo.setGeetest_validate(res_json.getString("geetest_validate"));
                                    gtInfo.setGeetest_seccode(res_json.getString("geetest_seccode"));
                                    gtDialog.b();
                                    requestSmsCode();
                                } catch (JSONException e) {
                                    gtDialog.c();
                                    e.printStackTrace();
                                }
                            } else {
                                gtDialog.c();
                            }
                        }

                        @Override
                        public boolean a() {
                            return true;
                        }
                    });
                }else if(response.isSuccess()){
                    ToastHelper.getInstance(PhoneLoginActivity.this).showToast(R.string.dcn_send_code_success);
                    // 倒计时
                    countDownTimer = new CodeCountdownThread(PhoneLoginActivity.this,getCodeView);
                    countDownTimer.start();
                }else if(response.getCode() == 2009 || response.getCode() == 2010 || response.getCode() == 2011){
                    // Codes 2009, 2010 and 2011 get a prompt dialog with the server message; any
                    // other code gets a toast.
                    DialogHelper.showPromptDialog(PhoneLoginActivity.this, response.getMsg());
                }else{
                    ToastHelper.getInstance(PhoneLoginActivity.this).showToast(response.getMsg());
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if(hasDestroyed()){
                    return;
                }
                // Network errors clear gtInfo as well, so a captcha answer is not resent after a
                // failed request.
                gtInfo = null;
                super.onErrorResponse(error);
                ToastHelper.getInstance(PhoneLoginActivity.this).showToast(R.string.dcn_send_code_failed);
            }
        });
    }




    /**
     * Rejects an empty phone or code with a toast before any request. Both fields are read again
     * on every call, including the rerun from onEventMainThread(IdentityResultEvent).
     */
    @SuppressWarnings("all")
    private void login() {
        String phoneNumber = phoneEdit.getText().toString().trim();
        String codeStr = codeEdit.getText().toString().trim();

        if(TextUtils.isEmpty(phoneNumber)){
            AppUtil.showToast(this, getString(R.string.register_phone_tips));
            return;
        }
        if(TextUtils.isEmpty(codeStr)){
            AppUtil.showToast(this,getString(R.string.register_code_hint));
            return;
        }
        String tip = getString(R.string.login_tips);
        // 弹出等待提示对话框
        if (loadingDialog == null) {
            // Built once and reused. Cancelling it clears loginInProgress, so the reply to the
            // abandoned request is ignored; the request itself is not cancelled here.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loginInProgress = false;
                }
            });
        }
        // Set before the request so both callbacks below can see it; they return at once while it
        // is false.
        loginInProgress = true;
        loadingDialog.setMessage(tip);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        loginRequester.loginByPhone(phoneNumber, codeStr, idCard, new ResponseListener<UserTO>() {
            @Override
            public void onResponse(UserTO response) {
                // Drops replies that arrive after a dialog cancel, cancelLogin or an earlier
                // handled reply.
                if (!loginInProgress) {
                    return;
                }
                // Clears the flag and dismisses the dialog before the reply is examined, so each
                // branch below starts with the dialog closed.
                cancelLogin();
                if(response == null){
                    ToastHelper.getInstance(PhoneLoginActivity.this).showToast(getString(R.string.login_failed));
                    return;
                }
                // 200 means success. The user is stored, a LoginSucceededEvent is passed to EventBus.getDefault().post,
                // and the security number from the reply is saved as the phone to prefill next
                // time.
                if(response.getErrorCode() == 200){
                    AccountSession.setUser(response);
                    loginRequester.reportClientId();
                    // The post reaches this activity's own onEventMainThread(LoginSucceededEvent),
                    // which finishes it. It also reaches any other registered subscriber, such as
                    // a live UserNameLoginActivity.
                    EventBus.getDefault().post(new LoginSucceededEvent(fromWhere,response));
                    // 保存登录手机号
                    PreferenceUtil.getInstance(PhoneLoginActivity.this).applyString("phone_number",response.getSecurityNum());
                    // 数据统计
                    StatsReporter.reportEvent100107();
                }else if(response.getErrorCode() == 2009 || response.getErrorCode() == 2010 || response.getErrorCode() == 2011){
                    // 弹窗提示错误信息
                    DialogHelper.showPromptDialog(PhoneLoginActivity.this, response.getErrorMsg());
                }else if(3050 == response.getErrorCode() || 3049 == response.getErrorCode()){
                    // 未通过身份验证时跳转到身份证信息页面
                    if(idCard != null){
                        // A repeated 3049/3050 after identity details were sent. idCard is
                        // cleared, so the next attempt without new details opens IDCardActivity
                        // again instead of resending the old ones.
                        idCard = null;
                        ToastHelper.getInstance(PhoneLoginActivity.this).showToast(response.getErrorMsg());
                    }else{
                        // First 3049/3050: opens IDCardActivity with the phone and code.
                        // loginEventFrom 1 matches the loginType that
                        // onEventMainThread(IdentityResultEvent) accepts here.
                        Intent intent = new Intent(PhoneLoginActivity.this, IDCardActivity.class);
                        intent.putExtra("loginEventFrom", 1);
                        intent.putExtra("loginCode", response.getErrorCode());
                        intent.putExtra("login_register_info",LoginInfoTO.createPhoneLogin(fromWhere,phoneNumber,codeStr));
                        startActivity(intent);
                    }
                }else{
                    // Other codes also drop idCard, so later attempts start without identity
                    // details.
                    idCard = null;
                    ToastHelper.getInstance(PhoneLoginActivity.this).showToast(response.getErrorMsg());
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!loginInProgress) {
                    return;
                }
                cancelLogin();
                ToastHelper.getInstance(PhoneLoginActivity.this).showToast(getString(R.string.login_failed));
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. Only loginType 1 is handled, the value this
     * screen puts in loginEventFrom; UserNameLoginActivity uses 2. On RESULT_OK the id type is "1"
     * when idType is 1 and "0" for any other value (idType 2 gives "0"), and login reruns with the
     * current fields. Any other result just closes the loading dialog.
     */
    public void onEventMainThread(IdentityResultEvent event){
        if(event.loginType != 1){
            return;
        }
        if(event.resultCode == RESULT_OK){
            // 身份验证成功
            if(event.idType == 1){
                idCard = new IDCardTO("1",event.realName,event.idNumber);
            }else{
                idCard = new IDCardTO("0",event.realName,event.idNumber);
            }
            login();
        }else{
            cancelLogin();
        }
    }

    /**
     * True from the moment a login request is sent until its first handled reply, a dialog cancel
     * or cancelLogin.
     */
    boolean loginInProgress = false;
    /**
     * Finishes with RESULT_OK for any LoginSucceededEvent; fromWhere is not checked.
     */
    public void onEventMainThread(LoginSucceededEvent event){
        // 登录成功后关闭此页
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shared by both reply callbacks, the identity handler and onDestroy. It checks for a null
     * dialog, so it also works before any login has started.
     */
    public final void cancelLogin() {
        loginInProgress = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // cancelLogin runs first so replies to a pending login are ignored after destruction.
        // Unregistering comes after the timer and the clear helpers are released.
        cancelLogin();
        if(countDownTimer != null){
            countDownTimer.stop();
        }
        if(phoneClearHelper != null){
            phoneClearHelper.detach();
        }
        if(codeClearHelper != null){
            codeClearHelper.detach();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
