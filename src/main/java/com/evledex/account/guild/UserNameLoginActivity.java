/*
 * Logs a user in through AccountLoginHelper.register with a username and a password typed twice.
 * submitLogin validates the fields and sends them together with gtInfo and idCard. A 4000002 reply
 * asks for a captcha, whose solved answer goes into gtInfo before submitLogin reruns. A 3049/3050
 * reply sends the user to IDCardActivity, whose IdentityResultEvent sets idCard and triggers
 * another rerun. loginInProgress makes late replies of a cancelled attempt a no-op, and any
 * LoginSucceededEvent finishes the screen.
 */
package com.evledex.account.guild;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.accountshare.GtUserTO;
import com.evledex.accountshare.UserTO;
import com.evledex.accountshare.core.AppUtil;
import com.evledex.d.model.IdentityResultEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.IDCardTO;
import com.evledex.data.api.to.LoginInfoTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.ui.BaseActivity;
import com.evledex.ui.IDCardActivity;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.ui.widget.EditClearHelper;
import com.evledex.util.ActivityTracker;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameLoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText usernameEdit,passwordEdit,confirmPasswordEdit;
    private EditClearHelper usernameClearHelper,passwordClearHelper,confirmClearHelper;
    private LoadingDialog loadingDialog;
    private CustomAlertDialog promptDialog;
    private int fromWhere;
    private AccountLoginHelper loginRequester;
    private UserTO user;
    private IDCardTO idCard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username_login);
        EventBus.getDefault().register(this);
        // Defaults to 0 and is passed on unchanged to LoginSucceededEvent and
        // LoginInfoTO.createUserRegister.
        fromWhere = getIntent().getIntExtra("FROM_WHERE",0);

        usernameEdit = (EditText) findViewById(R.id.ed_register_username);
        passwordEdit = (EditText) findViewById(R.id.ed_register_pwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.ed_register_pwd_confirm);

        if(mToolbar != null){
            mToolbar.setVisibility(View.GONE);
        }
        // img_back must have LinearLayout params or the cast fails; the margin adds the status bar
        // height to 16 dp.
        if(SystemUtil.isAboveLollipop()){
            ImageView imgBack = (ImageView) findViewById(R.id.img_back);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgBack.getLayoutParams();
            layoutParams.topMargin = SystemUtil.getStatusBarHeight((Context) this) + SygApp.dp2px(this,16.0F);
            imgBack.setLayoutParams(layoutParams);
        }

        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);

        usernameClearHelper = new EditClearHelper(this,usernameEdit);
        passwordClearHelper = new EditClearHelper(this,passwordEdit);
        confirmClearHelper = new EditClearHelper(this,confirmPasswordEdit);

        loginRequester = new AccountLoginHelper(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.tv_register:
                submitLogin();
                break;
        }
    }

    /**
     * Captcha answer for the next register call. It is cleared only when a reply is handled while
     * loginInProgress is true. An error reply, or a reply after a cancel, leaves it set, so the
     * next submit sends it again.
     */
    GtInfoTO gtInfo;
    /**
     * Built lazily on the first 4000002 reply and kept for later ones; on reuse its no-argument
     * a() is called before the new challenge JSON is passed in.
     */
    com.geetest.sdk.Bind.c geetestBind;

    @SuppressWarnings("all")
    final void submitLogin(){
        // All three fields are trimmed before the checks, so surrounding spaces never count toward
        // the password length.
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String pwdConfirm = confirmPasswordEdit.getText().toString().trim();

        if(TextUtils.isEmpty(username)){
            AppUtil.showToast(this, getString(R.string.register_username_hint));
            return;
        }
        // Length must be 6 to 16 after trimming: 5 characters are rejected, 6 and 16 pass, 17 are
        // rejected.
        if(password.length() < 6 || password.length() > 16){
            AppUtil.showToast(this,getString(R.string.register_username_pwd_tips));
            return;
        }
        // A mismatch between the two password fields stops here, before the loading dialog is
        // shown or any request is sent.
        if(!TextUtils.equals(password, pwdConfirm)) {
            AppUtil.showToast(this,getString(R.string.register_username_pwd_not_equal));
            return;
        }

        String tip = getString(R.string.login_tips);
        // 弹出等待提示对话框
        if (loadingDialog == null) {
            // Created once. A user cancel clears loginInProgress, so the pending reply is dropped
            // when it arrives.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loginInProgress = false;
                }
            });
        }
        loginInProgress = true;
        loadingDialog.setMessage(tip);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        loginRequester.register(username,password,gtInfo, idCard, new ResponseListener<UserTO>() {
            @Override
            public void onResponse(UserTO u) {
                // Replies arriving after a cancel or an earlier handled reply are dropped without
                // touching gtInfo, idCard or the UI.
                if(loginInProgress){
                    gtInfo = null;
                    cancelLogin();
                    if(u == null){
                        ToastHelper.getInstance(UserNameLoginActivity.this).showToast(getString(R.string.login_failed));
                        return;
                    }
                    // 200 stores the user in the field and in AccountSession, then passes a
                    // LoginSucceededEvent to EventBus.getDefault().post.
                    if(u.getErrorCode() == 200){
                        // 存储用户信息并发送登录事件
                        cancelLogin();
                        if(u != null){
                            user = u;
                            AccountSession.setUser(u);
                            loginRequester.reportClientId();
                            EventBus.getDefault().post(new LoginSucceededEvent(fromWhere,u));
                        }
                    }else if(u.getErrorCode() == 4000002){
                        // The challenge fields come from the reply's GtUserTO data and go into the
                        // same JSON shape that PhoneLoginActivity builds.
                        final GtUserTO gtUserTO = u.getData();

                        if(geetestBind == null){
                            geetestBind = new com.geetest.sdk.Bind.c(ActivityTracker.getCurrentActivity());
                        }else{
                            geetestBind.a();
                        }

                        JSONObject json = new JSONObject();
                        try {
                            json.put("success", gtUserTO.getGtSuccess());
                            json.put("challenge", gtUserTO.getGtChallenge());
                            json.put("gt", gtUserTO.getGt());
                            json.put("new_captcha", "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        geetestBind.a(json);
                        geetestBind.a(ActivityTracker.getCurrentActivity(), new com.geetest.sdk.Bind.b_2() {
                            // A successful, non-empty result fills a new gtInfo from the three
                            // geetest_ keys and reruns submitLogin, which validates the fields
                            // again before sending it. Every other outcome takes the
                            // geetestBind.c() path.
                            @Override
                            public void a(boolean success, String result) {
                                if (success && !TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject res_json = new JSONObject(result);
                                        gtInfo = new GtInfoTO();
                                        gtInfo.setGeetest_challenge(res_json.getString("geetest_challenge"));
                                        gtInfo.setGeetest_validate(res_json.getString("geetest_validate"));
                                        gtInfo.setGeetest_seccode(res_json.getString("geetest_seccode"));
                                        geetestBind.b();
                                        submitLogin();
                                    } catch (JSONException e) {
                                        geetestBind.c();
                                        e.printStackTrace();
                                    }
                                } else {
                                    geetestBind.c();
                                }
                            }

                            @Override
                            public boolean a() {
                                return true;
                            }
                        });
                    }else if(u.getErrorCode() == 2009 || u.getErrorCode() == 2010 || u.getErrorCode() == 2011){
                        // The prompt dialog is created once with the first message; later
                        // 2009/2010/2011 replies only replace its message before showing it again.
                        String msg = u.getErrorMsg();
                        if (promptDialog == null) {
                            promptDialog = new CustomAlertDialog(UserNameLoginActivity.this);
                            promptDialog.setTitle(R.string.dialog_title_prompt);
                            promptDialog.setMessage(msg);
                            promptDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
                        } else {
                            promptDialog.setMessage(msg);
                        }
                        promptDialog.show();
                    }else if(3050 == u.getErrorCode() || 3049 == u.getErrorCode()){
                        if(idCard != null){
                            // A repeated 3049/3050 after identity details were sent. idCard is
                            // dropped and the message shown, so the next submit goes back to
                            // IDCardActivity.
                            idCard = null;
                            ToastHelper.getInstance(UserNameLoginActivity.this).showToast(u.getErrorMsg());
                        }else{
                            // loginEventFrom 2 is the loginType this class's identity handler
                            // accepts; the username and password travel in LoginInfoTO.
                            Intent intent = new Intent(UserNameLoginActivity.this, IDCardActivity.class);
                            intent.putExtra("loginEventFrom", 2);
                            intent.putExtra("loginCode", u.getErrorCode());
                            intent.putExtra("login_register_info",LoginInfoTO.createUserRegister(fromWhere,username,password));
                            startActivity(intent);
                        }
                    }else{
                        idCard = null;
                        ToastHelper.getInstance(UserNameLoginActivity.this).showToast(u.getErrorMsg());
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!loginInProgress){
                    return;
                }
                cancelLogin();
                ToastHelper.getInstance(UserNameLoginActivity.this).showToast(getString(R.string.login_failed));
            }
        });
    }

    /**
     * Handles only loginType 2. On RESULT_OK the id type is "1" when idType is 1 and "0"
     * otherwise, and submitLogin then reruns, where field validation can still stop it. Any other
     * result closes the loading dialog.
     */
    public void onEventMainThread(IdentityResultEvent event){
        if(event.loginType != 2){
            return;
        }
        if(event.resultCode == RESULT_OK){
            if(event.idType == 1){
                idCard = new IDCardTO("1",event.realName,event.idNumber);
            }else{
                idCard = new IDCardTO("0",event.realName,event.idNumber);
            }
            submitLogin();
        }else{
            cancelLogin();
        }
    }

    boolean loginInProgress = false;
    /**
     * Finishes with RESULT_OK for any LoginSucceededEvent; fromWhere is not checked.
     */
    public void onEventMainThread(LoginSucceededEvent event){
        // 登录成功后关闭此页
        setResult(RESULT_OK);
        finish();
    }

    public final void cancelLogin() {
        loginInProgress = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // cancelLogin follows the unregister so that any reply still in flight is a no-op after
        // destruction.
        EventBus.getDefault().unregister(this);
        cancelLogin();
        if(usernameClearHelper != null){
            usernameClearHelper.detach();
        }
        if(confirmClearHelper != null){
            confirmClearHelper.detach();
        }
        if(passwordClearHelper != null){
            passwordClearHelper.detach();
        }
        super.onDestroy();
    }
}
