/*
 * Changes the login or pay password, or sets a new pay password after an identity check. The
 * "type_change_psw" extra picks which (0 login, else pay), and the "contact" and "code" extras,
 * with type 1, pick recovery. onCreate sets the title, hint and links, and hides the
 * current-password row when no such password exists or the pay password is being recovered;
 * hasOldPsw records that for the handlers. Submitting validates the fields, posts to the update or
 * recovery endpoint and, on success, replaces the form with a result view. A changed login
 * password sets needRelogin, so leaving logs the user out.
 */
package com.evledex.account.guild;

import de.greenrobot.event.EventBus;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.accountshare.UserTO;
import com.evledex.d.model.SecurityInfoChangedEvent;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.ui.BaseActivity;
import com.evledex.ui.widget.EditClearHelper;
import com.evledex.util.Navigator;
import com.evledex.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity {
    FrameLayout resultLayout;
    LinearLayout changeLayout;
    private TextView loginPswTips;
    private TextView forgetPswLink;
    TextView currPswError;
    TextView newPswError;
    TextView ensurePswError;
    EditText currPswInput;
    EditText newPswInput;
    EditText ensurePswInput;
    private SwitchCompat showPswSwitch;
    EditClearHelper currPswHelper;
    EditClearHelper newPswHelper;
    EditClearHelper ensurePswHelper;
    private PasswordTextWatcher currWatcher;
    private PasswordTextWatcher newWatcher;
    private PasswordTextWatcher ensureWatcher;
    LoadingDialog loadingDialog;
    /**
     * Value of the "type_change_psw" extra, default 0. Zero means the login password and is sent
     * as attribute 5; any other value means the pay password and is sent as attribute 4.
     */
    int changeType;
    String oldContact;
    String oldValidate;
    /**
     * True only for type 1 started with both the contact and code extras. It selects the
     * FOUND_PAY_PSW endpoint and hides the current-password row.
     */
    boolean isFoundPayPsw = false;
    /**
     * Starts true and is cleared at the end of onCreate. The switch and submit handlers read it
     * only on user action, so setting it after they are registered still takes effect.
     */
    boolean hasOldPsw = true;
    /**
     * Set only by a successful login-password change; onBackPressed then logs out before
     * finishing.
     */
    boolean needRelogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oldContact = getIntent().getStringExtra("contact");
        oldValidate = getIntent().getStringExtra("code");
        changeType = getIntent().getIntExtra("type_change_psw", 0);
        // Example: type 1 with contact and code set gets the found-pay-password title. Type 1
        // without them, or any other non-zero type, gets the change-pay-password title.
        if (changeType == 1 && !TextUtils.isEmpty(oldContact) && !TextUtils.isEmpty(oldValidate)) {
            isFoundPayPsw = true;
        }
        int titleRes;
        if (changeType == 0) {
            titleRes = R.string.title_change_login_psw;
        } else {
            titleRes = isFoundPayPsw ? R.string.title_found_pay_psw : R.string.title_change_pay_psw;
        }
        setTitle(titleRes);
        setContentView(R.layout.activity_change_password);

        resultLayout = (FrameLayout) findViewById(R.id.layout_result);
        changeLayout = (LinearLayout) findViewById(R.id.layout_change_psw);
        loginPswTips = (TextView) findViewById(R.id.tv_login_psw_tips);
        forgetPswLink = (TextView) findViewById(R.id.tv_forget_psw);

        currPswError = (TextView) findViewById(R.id.tv_curr_psw_error_tips);
        newPswError = (TextView) findViewById(R.id.tv_new_psw_error_tips);
        ensurePswError = (TextView) findViewById(R.id.tv_ensure_psw_error_tips);

        currPswInput = (EditText) findViewById(R.id.ed_curr_psw);
        newPswInput = (EditText) findViewById(R.id.ed_new_psw);
        ensurePswInput = (EditText) findViewById(R.id.ed_ensure_psw);
        showPswSwitch = (SwitchCompat) findViewById(R.id.switch_show_psw);

        currPswHelper = new EditClearHelper(this, currPswInput);
        newPswHelper = new EditClearHelper(this, newPswInput);
        ensurePswHelper = new EditClearHelper(this, ensurePswInput);

        showPswSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The current-password field is switched only when it is shown. Each switched
                // field has its clear icon hidden after its transformation changes.
                if (hasOldPsw) {
                    if (!isChecked) {
                        currPswInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        currPswInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    currPswHelper.setClearIconVisible(false);
                }
                if (!isChecked) {
                    newPswInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPswInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPswHelper.setClearIconVisible(false);

                if (!isChecked) {
                    ensurePswInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ensurePswInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                ensurePswHelper.setClearIconVisible(false);

            }
        });

        findViewById(R.id.tv_change_psw).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in the order current, new, confirm and stop at the first failure,
                // showing that field's tip. All values are trimmed, so spaces alone count as
                // empty.
                Map<String, String> params = new HashMap<>();
                String oldPsw = null;
                if (hasOldPsw) {
                    oldPsw = currPswInput.getText().toString().trim();
                    if (TextUtils.isEmpty(oldPsw)) {
                        currPswError.setVisibility(View.VISIBLE);
                        return;
                    }
                    params.put("oldPwd", oldPsw);
                }
                String newPsw = newPswInput.getText().toString().trim();
                String ensureNewPsw = ensurePswInput.getText().toString().trim();
                if (TextUtils.isEmpty(newPsw)) {
                    newPswError.setVisibility(View.VISIBLE);
                    return;
                }
                // The confirmation must be non-empty and equal to the trimmed new password, e.g.
                // "abc1 " and "abc1" match after trimming.
                if (TextUtils.isEmpty(ensureNewPsw) || !ensureNewPsw.equals(newPsw)) {
                    ensurePswError.setVisibility(View.VISIBLE);
                    return;
                }

                // The dialog shows the title text, and one lazily created dialog is reused across
                // submissions.
                String loadingMsg = title.getText().toString();
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(ChangePasswordActivity.this);
                }
                loadingDialog.setMessage(loadingMsg);
                if (!loadingDialog.isShowing()) loadingDialog.show();
                String url = Uri.withAppendedPath(ApiConfig.CONNECT_BASE,
                        ApiConfig.UPDATE_PASSWORD.toString()).toString();
                // Example: pay recovery sends oldValidate, oldContact and pwd to FOUND_PAY_PSW,
                // and never oldPwd, since hasOldPsw is false there. A login change with an
                // existing password sends oldPwd, newPwd and attribute "5" to UPDATE_PASSWORD.
                if (isFoundPayPsw) {
                    url = Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.FOUND_PAY_PSW.toString()).toString();
                    params.put("oldValidate", oldValidate);
                    params.put("oldContact", oldContact);
                    params.put("pwd", newPsw);
                } else {
                    params.put("newPwd", newPsw);
                    int attr = changeType == 0 ? 5 : 4;
                    params.put("attribute", String.valueOf(attr));
                }
                TypedRequest<BaseResponse> request = new TypedRequest<>(
                        ChangePasswordActivity.this,
                        url,
                        params,
                        new TypeToken<BaseResponse>() {
                        }.getType()
                );
                request.addListener(new LoginExpiredListener<BaseResponse>(ChangePasswordActivity.this) {

                    @Override
                    public final void onResponse(BaseResponse response) {
                        // Returns before touching views once hasDestroyed reports true. The dialog
                        // is dismissed before the superclass handler runs.
                        if (hasDestroyed()) return;
                        dismissLoading();
                        super.onResponse(response);
                        if (response == null) {
                            ToastHelper.getInstance(ChangePasswordActivity.this)
                                    .showToast(R.string.change_psw_failed);
                            return;
                        }
                        // On success, EventBus subscribers are notified, the form is hidden, and
                        // the result layout is emptied before the success view is added, so a
                        // repeated success does not stack views.
                        if (response.isSuccess()) {
                            EventBus.getDefault().post(new SecurityInfoChangedEvent());
                            changeLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            resultLayout.removeAllViews();
                            final View view = LayoutInflater.from(
                                    ChangePasswordActivity.this)
                                    .inflate(R.layout.layout_change_psw_success, null);
                            TextView tvSuccess = (TextView) view.findViewById(R.id.tv_change_psw_success);
                            TextView tvResultTips = (TextView) view.findViewById(R.id.tv_result_tips);
                            TextView tvOperate = (TextView) view.findViewById(R.id.tv_change_psw_success_operate);
                            // Only a login-password change shows the result tips, labels the
                            // button as relogin and sets needRelogin. The button calls
                            // onBackPressed, so it takes the same logout path as the back key.
                            boolean isChangeLoginPsw = changeType == 0;
                            int successTip;
                            if (isChangeLoginPsw) {
                                successTip = R.string.login_psw_change_success;
                            } else {
                                successTip = isFoundPayPsw ? R.string.pay_psw_found_success
                                        :R.string.pay_psw_change_success;
                            }
                            tvSuccess.setText(successTip);
                            tvResultTips.setVisibility(isChangeLoginPsw ? View.VISIBLE : View.GONE);
                            tvOperate.setText(isChangeLoginPsw ? R.string.btn_relogin : R.string.go_back);
                            tvOperate.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ChangePasswordActivity.this.onBackPressed();
                                }
                            });
                            needRelogin = changeType == 0;
                            resultLayout.addView(view, new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        } else {
                            // Code 3032 marks the current-password field and 3004 the new-password
                            // field; other failures show the server's message.
                            if (response.getCode() == 3032) {
                                currPswError.setVisibility(View.VISIBLE);
                                return;
                            }
                            if (response.getCode() == 3004) {
                                newPswError.setVisibility(View.VISIBLE);
                                return;
                            }

                            ToastHelper.getInstance(ChangePasswordActivity.this).
                                    showToast(response.getMsg());
                        }
                    }

                    @Override
                    public final void onErrorResponse(VolleyError volleyError) {
                        // Unless the activity is gone, a Volley error ends in the
                        // change_psw_failed toast after the dialog is closed.
                        if (hasDestroyed()) return;
                        dismissLoading();
                        super.onErrorResponse(volleyError);
                        ToastHelper.getInstance(ChangePasswordActivity.this)
                                .showToast(R.string.change_psw_failed);
                    }
                });
                request.load();
            }
        });
        findViewById(R.id.tv_forget_psw).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the identity check with argument 1, then leaves this screen through
                // onBackPressed.
                Navigator.openCheckIdentity(ChangePasswordActivity.this, 1);
                ChangePasswordActivity.this.onBackPressed();
            }
        });
        currWatcher = new PasswordTextWatcher(currPswInput);
        newWatcher = new PasswordTextWatcher(newPswInput);
        ensureWatcher = new PasswordTextWatcher(ensurePswInput);

        // The login-password tip shows only for type 0 and the forgot link only for type 1, so
        // other non-zero types show neither.
        loginPswTips.setVisibility(changeType == 0 ? View.VISIBLE : View.GONE);
        forgetPswLink.setVisibility(changeType == 1 ? View.VISIBLE : View.GONE);

        int tipRes = changeType == 0 ? R.string.input_login_psw_repeat : R.string.input_pay_psw_repeat;
        ensurePswInput.setHint(tipRes);
        UserTO user = AccountSession.getUser();
        // The current-password row and its tip are hidden, and hasOldPsw is cleared, when the
        // chosen password is not set on the user or when the pay password is being recovered.
        boolean noLoginPsw = changeType == 0 && TextUtils.isEmpty(user.getLoginPassword());
        boolean noPayPsw = changeType != 0 && (TextUtils.isEmpty(user.getPayPassword()) || isFoundPayPsw);
        if (noLoginPsw || noPayPsw) {
            findViewById(R.id.layout_curr_psw).setVisibility(View.GONE);
            findViewById(R.id.tv_curr_psw_error_tips).setVisibility(View.GONE);
            hasOldPsw = false;
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so the handlers and
     * onDestroy call it unconditionally.
     */
    public final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful login-password change, the session is logged out and
        // openPhoneLoginClearTop is called before this activity finishes.
        if (needRelogin) {
            AccountSession.logout(this);
            Navigator.openPhoneLoginClearTop(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy. Then the three clear helpers are
        // detached and each watcher's editText reference is dropped.
        dismissLoading();
        super.onDestroy();
        if (currPswHelper != null) currPswHelper.detach();
        if (newPswHelper != null) newPswHelper.detach();
        if (ensurePswHelper != null) ensurePswHelper.detach();

        if (currWatcher != null) currWatcher.editText = null;
        if (newWatcher != null) newWatcher.editText = null;
        if (ensureWatcher != null) ensureWatcher.editText = null;
    }

    /**
     * On each text change, hides the error tip that matches the watched field with INVISIBLE,
     * leaving its layout space in place.
     */
    private final class PasswordTextWatcher extends InputWatcher {
        PasswordTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (editText.getId()) {
                case R.id.ed_curr_psw:
                    currPswError.setVisibility(View.INVISIBLE);
                    break;
                case R.id.ed_new_psw:
                    newPswError.setVisibility(View.INVISIBLE);
                    break;
                case R.id.ed_ensure_psw:
                    ensurePswError.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

}
