/*
 * Collects a real name and an ID card number, then completes a pending login or registration with
 * them. The intent supplies loginCode, which picks the prompt text and whether skipping is
 * offered. It also supplies loginEventFrom, which picks the request sent by login, and the stored
 * login info. Submitting validates both fields, while the skip menu item sends empty fields with
 * skip flag 1. On success the user is stored, a LoginSucceededEvent is posted and the activity
 * finishes; a captcha request from the server leads to a retry carrying the captcha result.
 * loginPending, set while the loading dialog is up, makes late responses be ignored.
 */
package com.evledex.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.account.guild.AccountLoginHelper;
import com.evledex.accountshare.GtUserTO;
import com.evledex.accountshare.UserTO;
import com.evledex.data.api.to.GtInfoTO;
import com.evledex.data.api.to.IDCardTO;
import com.evledex.data.api.to.LoginInfoTO;
import com.evledex.data.request.ResponseListener;
import com.evledex.d.model.IdentityResultEvent;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppUtils;
import com.evledex.util.DialogHelper;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.StatsReporter;
import com.evledex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class IDCardActivity extends BaseActivity implements View.OnClickListener {
    private EditText realNameInput;
    private EditText idCardInput;
    /**
     * Read from the intent and defaulting to 0. 3051 switches the prompt to the failure text, and
     * 3050 enables both the skip menu and the skip event on back.
     */
    private int loginCode;
    /**
     * Selects the request that login sends: 0 for credentials, 1 for phone and 2 for registration;
     * any other value sends nothing.
     */
    private int loginEventFrom;
    /**
     * Read from the "login_register_info" extra. Its fields fill the requests, and its fromWhere
     * tags the LoginSucceededEvent.
     */
    LoginInfoTO loginInfo;
    AccountLoginHelper guildManager;
    /**
     * Rebuilt on every login call from the identity event; some failure paths set it back to null.
     */
    IDCardTO idCard;
    /**
     * Captcha result sent with credential and registration requests. It is set by the captcha
     * callback just before the retry and cleared when a response arrives.
     */
    GtInfoTO gtInfo;
    private LoadingDialog progressDialog;
    /**
     * True while a request is awaited; any response or error that finds it false returns without
     * touching the UI.
     */
    boolean loginPending;
    /**
     * Created on first use and reused, with only the message replaced on later prompts.
     */
    CustomAlertDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginCode = getIntent().getIntExtra("loginCode", 0);
        loginEventFrom = getIntent().getIntExtra("loginEventFrom", 0);
        loginInfo = getIntent().getParcelableExtra("login_register_info");
        setContentView(R.layout.activity_id_card);
        TextView promptRealName = (TextView) findViewById(R.id.real_name_authentication_prompt);
        realNameInput = (EditText) findViewById(R.id.et_real_name);
        idCardInput = (EditText) findViewById(R.id.et_id_card);
        findViewById(R.id.dcn_complete).setOnClickListener(this);
        String promptText = getString(R.string.real_name_authentication_fail_tips);
        // Only this code changes the prompt; otherwise the text and colour come from the layout.
        if (loginCode == 3051) {
            promptRealName.setText(promptText);
            promptRealName.setTextColor(getResources().getColor(R.color.order_status_failed));
        }
        AppUtils.applyInputFilters(realNameInput);
        setTitle(R.string.real_name_authentication);
        guildManager = new AccountLoginHelper(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The skip item is inflated only when skipping is enabled; returning true shows the menu
        // either way.
        if (isSkipOverEnabled()) {
            getMenuInflater().inflate(R.menu.menu_skip_over, menu);
        }
        return true;
    }

    private boolean isSkipOverEnabled() {
        return loginCode == 3050;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_skip_over) {
            // Skipping logs in with an empty name and number and skip flag 1, which login turns
            // into an IDCardTO marked "1".
            login(new IdentityResultEvent(-1, "", "", 1, loginEventFrom));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dcn_complete:
                submitRealName();
                break;
        }
    }

    /**
     * The fields are read and checked again on every submit.
     */
    final void submitRealName() {

        String name = realNameInput.getText().toString();
        // The name needs at least 2 characters; a single character shows the name hint and nothing
        // is sent.
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            ToastHelper.getInstance().showToast(R.string.register_real_name_hint);
            return;
        }

        String idCard = idCardInput.getText().toString();
        // The number must also pass AppUtils.isValidIdCard; the empty check keeps an empty string
        // from being sent on.
        if (TextUtils.isEmpty(idCard) || !AppUtils.isValidIdCard(idCard)) {
            ToastHelper.getInstance().showToast(R.string.register_id_card_toast);
            return;
        }
        // Skip flag 0 marks a real submission, so login builds an IDCardTO marked "0" with the
        // entered values.
        login(new IdentityResultEvent(-1, idCard, name, 0, loginEventFrom));
    }

    /**
     * Sends one request chosen by loginEventFrom, carrying an IDCardTO whose first field is "1"
     * for a skip and "0" for a submission. Each branch first calls showLoading, which sets
     * loginPending. The captcha retry calls this method again with the same identity event, so the
     * IDCardTO is rebuilt and the new gtInfo goes along.
     */
    private void login(final IdentityResultEvent identityResult) {
        if (identityResult.skipFlag == 1) {
            idCard = new IDCardTO("1", identityResult.realName,
                    identityResult.idCardNumber);
        } else {
            idCard = new IDCardTO("0", identityResult.realName,
                    identityResult.idCardNumber);
        }
        if (loginEventFrom == 0) {
            showLoading(getString(R.string.login_tips));
            // Credential login passes the stored name, password and emi together with any captcha
            // result held in gtInfo.
            guildManager.loginWithCredentials(loginInfo.getName(), loginInfo.getPsw(),
                    loginInfo.getEmi(), gtInfo, idCard, new ResponseListener<UserTO>() {
                        @Override
                        public void onResponse(final UserTO user) {
                            // The request was cancelled through the dialog or already answered, so
                            // a late response must not finish the activity or post a login event.
                            if (!loginPending) {
                                return;
                            }
                            // The captcha result is single-use: it is cleared on any response, so
                            // a later request goes without it unless a new captcha succeeds.
                            gtInfo = null;
                            hideLoading();
                            // A null user is handled like a network failure, with the generic
                            // login-failed toast.
                            if (user == null) {
                                ToastHelper.getInstance(IDCardActivity.this).showToast(getString(R.string.login_failed));
                            } else {
                                // Error codes map to the UI here: 2009, 2010 and 2011 show a
                                // prompt dialog, and 4000002 starts a captcha. Every other code,
                                // 3050 and 3049 included, shows the server message as a toast. In
                                // every non-200 case the activity stays open for another attempt.
                                if (user.getErrorCode() == 200) {
                                    // The user is stored before LoginSucceededEvent is posted, so
                                    // handlers of that event already find it in AccountSession.
                                    AccountSession.setUser(user);
                                    guildManager.reportClientId();
                                    PreferenceUtil.getInstance(IDCardActivity.this).putString("phone_number", user.getSecurityNum());
                                    // fromWhere comes from the login info. For example, a login
                                    // started from the gift detail screen with tag 6 makes that
                                    // screen open the gift list.
                                    EventBus.getDefault().post(new LoginSucceededEvent(loginInfo.getFromWhere(), user));
                                    StatsReporter.reportEvent100107();
                                    finish();
                                } else if (user.getErrorCode() == 2009) {
                                    DialogHelper.showPromptDialog(IDCardActivity.this, user.getErrorMsg());
                                } else if (user.getErrorCode() == 4000002) {
                                    // The server asks for a Geetest captcha; on success the login is retried.
                                    final com.geetest.sdk.Bind.c geeTestManager = new com.geetest.sdk.Bind.c(
                                            ActivityTracker.getCurrentActivity());
                                    // Builds the challenge object from the server's data with
                                    // "new_captcha" set to "true". A JSON error is only logged,
                                    // and the object is passed on with whatever keys were added
                                    // before it.
                                    final JSONObject geeTestResponse = new JSONObject();
                                    if (user != null) {
                                        GtUserTO gtInfoTO = user.getData();
                                        try {
                                            geeTestResponse.put("success", gtInfoTO.getGtSuccess());
                                            geeTestResponse.put("challenge",
                                                    gtInfoTO.getGtChallenge());
                                            geeTestResponse.put("gt",
                                                    gtInfoTO.getGt());
                                            geeTestResponse.put("new_captcha", "true");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    geeTestManager.a(geeTestResponse);

                                    geeTestManager.a(ActivityTracker.getCurrentActivity(),
                                            new com.geetest.sdk.Bind.b_2() {

                                                @Override
                                                public void a(boolean isSuccess,
                                                              String result) {
                                                    // The captcha result must be non-empty JSON holding
                                                    // all three geetest fields. A missing key throws
                                                    // JSONException, and in that case no retry is made.
                                                    if (isSuccess && !TextUtils.isEmpty(result)) {
                                                        try {
                                                            JSONObject obj = new JSONObject(result);
                                                            gtInfo = new GtInfoTO();
                                                            gtInfo.setGeetest_challenge(obj
                                                                    .getString("geetest_challenge"));
                                                            gtInfo.setGeetest_validate(obj
                                                                    .getString("geetest_validate"));
                                                            gtInfo.setGeetest_seccode(obj
                                                                    .getString("geetest_seccode"));
                                                            geeTestManager.b();
                                                            // Retries the same request with gtInfo now set;
                                                            // showLoading in that call sets loginPending again.
                                                            login(identityResult);
                                                        } catch (JSONException e) {
                                                            geeTestManager.c();
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        geeTestManager.c();
                                                    }
                                                }

                                                @Override
                                                public boolean a() {
                                                    return true;
                                                }

                                            });
                                } else if (user.getErrorCode() == 2010
                                        || user.getErrorCode() == 2011) {
                                    DialogHelper.showPromptDialog(IDCardActivity.this, user.getErrorMsg());
                                } else if (3050 == user.getErrorCode()
                                        || 3049 == user.getErrorCode()) {
                                    ToastHelper.getInstance(IDCardActivity.this).showToast(user.getErrorMsg());
                                } else {
                                    ToastHelper.getInstance(IDCardActivity.this).showToast(user.getErrorMsg());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors also clear loginPending through hideLoading, and drop gtInfo
                            // so a later attempt needs a fresh captcha.
                            if (!loginPending) {
                                return;
                            }
                            hideLoading();
                            gtInfo = null;
                            ToastHelper.getInstance(IDCardActivity.this).showToast(getString(R.string.login_failed));
                        }
                    });
        }
        else if (loginEventFrom == 1) {
            showLoading(getString(R.string.login_tips));
            // Phone login sends no captcha data, so this branch has no captcha case and never
            // changes gtInfo.
            guildManager.loginByPhone(loginInfo.getPhone(), loginInfo.getCode(), idCard, new ResponseListener<UserTO>() {
                @Override
                public void onResponse(UserTO user) {
                    if (!loginPending) {
                        return;
                    }
                    hideLoading();
                    if (user == null) {
                        ToastHelper.getInstance(IDCardActivity.this).showToast(getString(R.string.login_failed));
                    } else {
                        if (user.getErrorCode() == 200) {
                            AccountSession.setUser(user);
                            guildManager.reportClientId();
                            EventBus.getDefault().post(new LoginSucceededEvent(loginInfo.getFromWhere(), user));
                            PreferenceUtil.getInstance(IDCardActivity.this).putString("phone_number", user.getSecurityNum());
                            StatsReporter.reportEvent100107();
                            finish();
                        } else if (user.getErrorCode() == 2009
                                || user.getErrorCode() == 2010
                                || user.getErrorCode() == 2011) {
                            DialogHelper.showPromptDialog(IDCardActivity.this, user.getErrorMsg());
                        } else if (3050 == user.getErrorCode()
                                || 3049 == user.getErrorCode()) {
                            ToastHelper.getInstance(IDCardActivity.this).showToast(user.getErrorMsg());
                        } else {
                            // For an unrecognised error the IDCardTO is dropped; the next submit
                            // or skip builds a new one in login.
                            idCard = null;
                            ToastHelper.getInstance(IDCardActivity.this).showToast(user.getErrorMsg());
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!loginPending) {
                        return;
                    }
                    hideLoading();
                    ToastHelper.getInstance(IDCardActivity.this).showToast(getString(R.string.login_failed));
                }
            });
        }
        else if (loginEventFrom == 2) {
            showLoading(getString(R.string.login_tips));
            // Registration sends captcha data like credential login, and likewise clears it when a
            // response arrives.
            guildManager.register(loginInfo.getRegisterName(), loginInfo.getRegisterPsw(),
                    gtInfo, idCard, new ResponseListener<UserTO>() {
                        @Override
                        public void onResponse(final UserTO user) {
                            if (!loginPending) {
                                return;
                            }
                            gtInfo = null;
                            hideLoading();
                            if (user == null) {
                                ToastHelper.getInstance(IDCardActivity.this).showToast(getString(R.string.login_failed));
                            } else {
                                if (user.getErrorCode() == 200) {
                                    AccountSession.setUser(user);
                                    guildManager.reportClientId();
                                    // Registration success stores the user and posts the event but
                                    // saves no phone number and reports no stats event.
                                    int fromWhere = loginInfo.getFromWhere();
                                    EventBus.getDefault().post(new LoginSucceededEvent(fromWhere, user));
                                    finish();
                                } else if (user.getErrorCode() == 4000002) {
                                    // The server asks for a Geetest captcha; on success the login is retried.
                                    final com.geetest.sdk.Bind.c geeTestManager = new com.geetest.sdk.Bind.c(
                                            ActivityTracker.getCurrentActivity());
                                    final JSONObject geeTestResponse = new JSONObject();
                                    if (user != null) {
                                        GtUserTO gtInfoTO = user.getData();
                                        try {
                                            geeTestResponse.put("success", gtInfoTO.getGtSuccess());
                                            geeTestResponse.put("challenge",
                                                    gtInfoTO.getGtChallenge());
                                            geeTestResponse.put("gt",
                                                    gtInfoTO.getGt());
                                            geeTestResponse.put("new_captcha", "true");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    geeTestManager.a(geeTestResponse);
                                    geeTestManager.a(ActivityTracker.getCurrentActivity(),
                                            new com.geetest.sdk.Bind.b_2() {

                                                @Override
                                                public void a(boolean isSuccess,
                                                              String result) {
                                                    if (isSuccess && !TextUtils.isEmpty(result)) {
                                                        try {
                                                            JSONObject obj = new JSONObject(result);
                                                            gtInfo = new GtInfoTO();
                                                            gtInfo.setGeetest_challenge(obj
                                                                    .getString("geetest_challenge"));
                                                            gtInfo.setGeetest_validate(obj
                                                                    .getString("geetest_validate"));
                                                            gtInfo.setGeetest_seccode(obj
                                                                    .getString("geetest_seccode"));
                                                            geeTestManager.b();
                                                            login(identityResult);
                                                        } catch (JSONException e) {
                                                            geeTestManager.c();
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        geeTestManager.c();
                                                    }
                                                }

                                                @Override
                                                public boolean a() {
                                                    return true;
                                                }

                                            });
                                } else if (user.getErrorCode() == 2009
                                        || user.getErrorCode() == 2010
                                        || user.getErrorCode() == 2011) {
                                    // Registration shows these codes through this activity's
                                    // reusable prompt dialog rather than DialogHelper.
                                    showPrompt(user.getErrorMsg());
                                } else if (3050 == user.getErrorCode() || 3049 == user
                                        .getErrorCode()) {
                                    ToastHelper.getInstance(IDCardActivity.this).showToast(
                                            user.getErrorMsg());
                                } else {
                                    idCard = null;
                                    ToastHelper.getInstance(IDCardActivity.this).showToast(user.getErrorMsg());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!loginPending) {
                                return;
                            }
                            hideLoading();
                            ToastHelper.getInstance(IDCardActivity.this).showToast(getString(R.string.login_failed));
                        }
                    });
        }

    }

    /**
     * The dialog is built once. Cancelling it only clears loginPending, so the pending request's
     * eventual callbacks return early.
     */
    private void showLoading(String msg) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loginPending = false;
                }
            });
        }

        // Set on every call, including when the dialog is already showing, as on a captcha retry.
        loginPending = true;
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * Each callback calls this before handling its result. Clearing loginPending means any further
     * callback for the same request returns early.
     */
    public final void hideLoading() {
        loginPending = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showPrompt(String msg) {
        if (promptDialog == null) {
            promptDialog = new CustomAlertDialog(this);
            promptDialog.setTitle(R.string.dialog_title_prompt);
            promptDialog.setMessage(msg);
            promptDialog.setPositiveButton(getString(R.string.dialog_button_ok),
                    null);
        } else {
            promptDialog.setMessage(msg);
        }

        promptDialog.show();
    }

    /**
     * Posts an IdentityResultEvent before finishing. When skipping is allowed it matches the skip
     * event (-1, flag 1); otherwise the first field and the flag are 0. Both carry an empty name
     * and number.
     */
    @Override
    public void onBackPressed() {
        if (isSkipOverEnabled()) {
            EventBus.getDefault().post(
                    new IdentityResultEvent(-1, "", "", 1, loginEventFrom));

        } else {

            EventBus.getDefault().post(
                    new IdentityResultEvent(0, "", "", 0, loginEventFrom));

        }

        // super finishes the activity after the event is posted; no login request is sent when
        // going back.
        super.onBackPressed();
    }
}
