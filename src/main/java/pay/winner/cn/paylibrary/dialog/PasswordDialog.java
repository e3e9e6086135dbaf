/*
 * Collects a six-digit payment password on a custom keypad and, depending on mode, returns it at
 * once or sends it to the server. Mode 1 hands the encrypted value to the listener; mode 4 sends
 * one entry to set the password or close the account. Modes 3 and 5 ask twice before sending, and
 * mode 2 verifies the old password first, then switches to two entries for an update. inputEnabled
 * picks single-entry handling in bindListeners or the two-entry inputDigit and deleteDigit.
 * Replies reach handleResponse by request id and reset or close the dialog.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import pay.winner.cn.paylibrary.base.LoadingDialog;
import pay.winner.cn.paylibrary.model.DialogConfig;
import pay.winner.cn.paylibrary.request.ServerRequest;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PrefUtils;
import pay.winner.cn.paylibrary.utils.ToastUtils;
import pay.winner.cn.paylibrary.utils.view.PawFrame;
import pay.winner.cn.paylibrary.utils.view.PawKeyboardView;

public class PasswordDialog extends LoadingDialog {

    private PawFrame passwordFrame;
    private PawKeyboardView keyboard;

    private TextView titleView;
    private TextView forgetView;
    private TextView hintView;

    /**
     * First entry; in the two-entry flow it stops changing once it reaches six digits and becomes
     * the value confirmPassword must match.
     */
    private String password = "";
    private String confirmPassword = "";
    /**
     * Filled from password when the server accepts the old password in mode 2, then sent as
     * origHash in the update request.
     */
    private String originalHash = "";

    /**
     * 1 pay, 2 change, 3 forget, 4 single-entry set or close, 5 two-entry set or close; any other
     * value leaves the forget link visible and does nothing on six digits.
     */
    private int mode = 0;
    /**
     * True routes keys to the single-entry path; false routes them to inputDigit and deleteDigit.
     */
    private boolean inputEnabled = true;

    /**
     * Chooses request 6 "close" over 5 "setPassword" and flips the string reported on success.
     */
    private boolean closing;
    /**
     * Kept apart from getContext() and used for the nested dialog and several requests.
     */
    private Context context;
    private String requestJson;

    /**
     * The nested mode-3 dialog opened from the forget flow.
     */
    private PasswordDialog passwordDialog;
    private InputBoxDialog forgetDialog;

    private String accountId;

    private PasswordResultListener callback; // 支付密码弹框回调

    /**
     * Ids other than the close button and the forget link are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == MResource.getResourceId(getContext(), "id", "pay_close")) { // 关闭按钮
                dismiss(); // 关闭弹框
            } else if (v.getId() == MResource.getResourceId(getContext(), "id", "payForgetPaw")) { // 忘记密码
                // Opens an input dialog prefilled with the stored name preference; its callbacks
                // request a code and then open a mode-3 PasswordDialog.
                forgetDialog = new InputBoxDialog(getContext(), new DialogConfig()
                        .setTitle(getContext().getString(MResource.getResourceId(getContext(), "string", "forgetPassword")))
                        .setShowCancel(true)
                        .setCancelText(getContext().getString(MResource.getResourceId(getContext(), "string", "cancel")))
                        .setShowConfirm(true)
                        .setConfirmText(getContext().getString(MResource.getResourceId(getContext(), "string", "notarize")))
                        .setContent(PrefUtils.getString(getContext(), "name"))
                        .setCancelable(false),
                        new InputBoxDialog.InputBoxCallback() {
                            @Override
                            public void onCancel() {
                                if (forgetDialog != null) {
                                    forgetDialog.dismiss();
                                }
                            }

                            @Override
                            public void onConfirm(String phone, String code) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("code", code);
                                    // Only opens the new-password dialog while this one is still
                                    // showing; the code travels in the JSON that the forget
                                    // request in inputDigit builds on.
                                    if (PasswordDialog.this.isShowing()) {
                                        // Mode 3 starts in two-entry input; its listener closes
                                        // both the nested dialog and the input dialog when the
                                        // forget request succeeds.
                                        passwordDialog = new PasswordDialog(context, 3, json.toString(),
                                                accountId, true, new PasswordResultListener() {
                                                    @Override
                                                    public void onPasswordResult(String hash) {
                                                        if (passwordDialog != null) {
                                                            passwordDialog.dismiss();
                                                        }
                                                        if (forgetDialog != null) {
                                                            forgetDialog.dismiss();
                                                        }
                                                    }
                                                });
                                        passwordDialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCodeRequested(String phone) {
                                try {
                                    JSONObject data = new JSONObject();
                                    // The phone number is encrypted before sending, and the last
                                    // argument comes from forgetDialog rather than from this
                                    // dialog.
                                    data.put("phone", ParamUtils.encrypt(phone));
                                    ServerRequest.sendRequest(2, getContext(),
                                            "forgetCode", data, forgetDialog.setRequestFlags(true, true));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
                forgetDialog.show();
            }
        }
    };

    /**
     * id becomes accountId, mixed into every hash; cls becomes closing.
     */
    public PasswordDialog(Context context, int mode, String json, String id, boolean cls,
                          PasswordResultListener isListener) {
        super(context, MResource.getResourceId(context, "style", "payTranscuteStyle"));
        this.context = context;
        this.mode = mode;
        this.requestJson = json;
        this.callback = isListener;
        this.accountId = id;
        this.closing = cls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-size window; the attribute change below keeps this MATCH_PARENT height and only
        // sets the width and bottom gravity.
        getWindow().setLayout(-1, -1);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // password is typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(MResource.getResourceId(getContext(),"layout","paw_key_layout"));
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
        dialogParams.gravity = Gravity.BOTTOM;
        dialogParams.width = ParamUtils.getScreenWidth(context);
        getWindow().setAttributes(dialogParams);
        bindLoadingViews();
        findViews();
        // Needs the views from findViews, and must set inputEnabled before any key reaches the
        // listeners.
        setupMode();
        bindListeners();
    }

    private void findViews() { // 找控件
        passwordFrame = (PawFrame) findViewById(MResource.getResourceId(getContext(), "id", "pay_pf"));
        keyboard = (PawKeyboardView) findViewById(MResource.getResourceId(getContext(), "id", "pay_pkv"));
        titleView = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "pay_title"));
        forgetView = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "payForgetPaw"));
        hintView = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "payHint"));
    }

    private void bindListeners() {
        keyboard.setIOnKeyboardListener(new PawKeyboardView.KeyboardListener() {
            @Override
            public void onNumberInput(String number) { // 按下数字按钮
                // Single-entry path; digits after the sixth are ignored until a reset clears
                // password.
                if (inputEnabled) {
                    if (password.length() < 6) {
                        password += number;
                        passwordFrame.setPasswordShow(password.length()); // 更新阴影
                        if (password.length() == 6) {
                            if (4 == mode) { // 设置密码或关闭账户
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // The value encrypted is accountId;password, e.g. id A1 with
                                    // 123456 gives A1;123456 before encryption.
                                    jsonObject.put("hash", ParamUtils.encrypt(accountId + ";" + password));
                                    // closing picks request 6 "close" or 5 "setPassword"; the
                                    // reply lands in handleResponse.
                                    ServerRequest.sendRequest(closing ? 6 : 5, getContext(), closing ? "close" : "setPassword",
                                            jsonObject, setRequestFlags(true, true));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (2 == mode) { // 确认原密码
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("hash", ParamUtils.encrypt(accountId + ";" + password));
                                    // On success handleResponse switches this dialog to two-entry
                                    // input for the new password.
                                    ServerRequest.sendRequest(9, context, "verify", json, setRequestFlags(true, true));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else if (1 == mode) { // 支付
                                // Pay mode sends no request; the caller gets the encrypted value
                                // and the dialog closes.
                                callback.onPasswordResult(ParamUtils.encrypt(accountId + ";" + password));
                                dismiss();
                            }
                        }
                    }
                } else {
                    inputDigit(number);
                }
            }

            @Override
            public void onDelete() { // 删除键
                if (inputEnabled) {
                    // Deleting from an empty entry just keeps it empty.
                    if (password.length() == 0) {
                        password = "";
                        passwordFrame.setPasswordShow(0);
                    } else {
                        password = password.substring(0, password.length() - 1);
                        passwordFrame.setPasswordShow(password.length());
                    }
                } else {
                    deleteDigit();
                }
            }
        });
        findViewById(MResource.getResourceId(getContext(), "id", "pay_close"))
                .setOnClickListener(clickListener);
        forgetView.setOnClickListener(clickListener);
    }

    private void setupMode() {
        keyboard.setPreviewEnabled(false);
        keyboard.setupKeys();
        // Modes 2 and 4 hide the forget link; modes 3 and 5 hide it too and start in two-entry
        // input; mode 1 keeps it.
        if (2 != mode && 4 != mode) {
            if (3 == mode || 5 == mode) { // 新密码需输入两次
                inputEnabled = false;
                titleView.setText("请设置新的支付密码");
                forgetView.setVisibility(View.INVISIBLE);
            }
        } else {
            forgetView.setVisibility(View.INVISIBLE);
        }
    }

    private void inputDigit(String number) {
        // Still on the first entry while it is shorter than six digits.
        if (password.length() < 6) { // 输入第一次的密码

            if (hintView != null) { // 隐藏密码格式提示
                hintView.setVisibility(View.INVISIBLE);
            }

            password += number;
            passwordFrame.setPasswordShow(password.length()); // 更新阴影
            // At six digits the frame is cleared for the confirmation; a password failing
            // isValidPassword is dropped and the format hint shown, so the user starts over.
            if (password.length() == 6) {
                passwordFrame.setPasswordShow(0);
                if (ParamUtils.isValidPassword(password)) { // 密码无异常
                    titleView.setText("请再输入一次密码");
                } else { // 密码异常
                    password = "";
                    if (hintView != null) { // 显示密码格式提示
                        hintView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else { // 再次输入第二次密码
            // password stays at six digits, so every later digit goes to the confirmation.
            confirmPassword += number;
            passwordFrame.setPasswordShow(confirmPassword.length()); // 更新阴影
            if (confirmPassword.length() == 6) {
                if (password.equals(confirmPassword)) { // 两次密码一致
                    // Mode 2 sends the new hash with origHash built from the old password the
                    // server accepted earlier.
                    if (2 == mode) { // 修改支付密码
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("hash", ParamUtils.encrypt(accountId + ";" + confirmPassword));
                            jsonObject.put("origHash", ParamUtils.encrypt(accountId + ";" + originalHash));
                            ServerRequest.sendRequest(7, context, "update", jsonObject, setRequestFlags(true, true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (3 == mode) { // 忘记支付密码
                        try {
                            // Builds on requestJson so the code from the forget flow is kept; the
                            // put of code writes the same value back.
                            JSONObject jsonObject = new JSONObject(requestJson);
                            jsonObject.put("hash", ParamUtils.encrypt(accountId + ";" + confirmPassword));
                            jsonObject.put("code", jsonObject.optString("code"));
                            ServerRequest.sendRequest(8, context, "forget", jsonObject, setRequestFlags(true, true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (5 == mode) { // 设置支付密码
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // password equals confirmPassword here, so either gives the same hash.
                            jsonObject.put("hash", ParamUtils.encrypt(accountId + ";" + password));
                            ServerRequest.sendRequest(closing ? 6 : 5, context, closing ? "close" : "setPassword",
                                    jsonObject, setRequestFlags(true, true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else { // 两次密码不一致
                    // On a mismatch both entries are dropped, so the user retypes the first one
                    // too.
                    password = "";
                    confirmPassword = "";
                    passwordFrame.setPasswordShow(0); // 重置密码框
                    ToastUtils.showToast(context,
                            context.getString(MResource.getResourceId(getContext(), "string", "twoPayHint")));
                }
            }
        }
    }

    private void deleteDigit() {
        // Once the first entry is complete it can't be edited; deletes only shorten the
        // confirmation.
        if (password.length() == 6) { // 输入第一次的密码完成
            if (confirmPassword.length() == 0) {
                confirmPassword = "";
                passwordFrame.setPasswordShow(0);
            } else {
                confirmPassword = confirmPassword.substring(0, confirmPassword.length() - 1);
                passwordFrame.setPasswordShow(confirmPassword.length());
            }
        } else { // 输入第一次的密码
            if (password.length() == 0) {
                password = "";
                passwordFrame.setPasswordShow(0);
            } else {
                password = password.substring(0, password.length() - 1);
                passwordFrame.setPasswordShow(password.length());
            }
        }
    }

    @Override
    public void handleResponse(JSONObject result, String url, int requestId, int cmd) {
        // Base handling runs first; the ids checked below are the ones this class passes as the
        // first argument of sendRequest.
        super.handleResponse(result, url, requestId, cmd);

        if (5 == requestId || 6 == requestId) { // 设置支付密码 or 关闭帐户
            if (result.optInt("ret") == 1) { // 成功
                // Reports the string form of !closing: setting gives "true", closing gives
                // "false".
                callback.onPasswordResult("" + !closing);
                dismiss();
            } else { // 失败
                // Failure clears both entries so the user can type again in the same mode.
                password = "";
                confirmPassword = "";
                passwordFrame.setPasswordShow(0); // 重置密码框
            }
        } else if (9 == requestId) { // 确认原密码
            // Whatever the reply, the entry is cleared below; only success moves to two-entry
            // input and keeps the old password in originalHash.
            if (result.optInt("ret") == 1) {
                inputEnabled = false;
                originalHash = password;
                titleView.setText("请设置新的支付密码");
            }
            password = "";
            confirmPassword = "";
            passwordFrame.setPasswordShow(0);
        } else if (7 == requestId) { // 修改支付密码
            if (result.optInt("ret") == 1) {
                // Update success closes without calling the listener.
                dismiss();
            } else { // 修改失败
                password = "";
                confirmPassword = "";
                passwordFrame.setPasswordShow(0); // 重置密码框
                // Failure resets both entries and the title; inputEnabled stays false, so the
                // two-entry flow restarts.
                titleView.setText("请设置新的支付密码");
            }
        } else if (8 == requestId) { // 忘记密码
            // Forget success reports an empty string; failure also closes the dialog, but without
            // a callback.
            if (result.optInt("ret") == 1) {
                callback.onPasswordResult("");
                dismiss();
            } else {
                password = "";
                confirmPassword = "";
                passwordFrame.setPasswordShow(0);
                dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog; every key event, back or not, is consumed and never reaches the
        // base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            dismiss();
            return true;
        }
        return true;
    }

    /**
     * Gets the encrypted password in pay mode, "true" or "false" after set or close, and an empty
     * string after a forget reset.
     */
    public interface PasswordResultListener {
        void onPasswordResult(String hash);
    }
}
