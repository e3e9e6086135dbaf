/*
 * A phone-number dialog driven by a DialogConfig, with an optional verification-code field, a
 * 30-second resend countdown, and optional secondary and close buttons. Clicks are validated here
 * and forwarded to InputBoxCallback. Replies come back through handleResponse and are matched by
 * request code: 1, 2 and 11 come from requests this class does not send, and 24 from the token
 * check it sends itself. When the title equals the phone-login string and a token is saved,
 * fillViews hides the form and checks the token first; the form returns only if the check fails.
 * dismiss cancels the timer and clears the callback and listener fields.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.base.LoadingDialog;
import pay.winner.cn.paylibrary.model.DialogConfig;
import pay.winner.cn.paylibrary.request.ServerRequest;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PrefUtils;
import pay.winner.cn.paylibrary.utils.ToastUtils;

/**
 * 类说明：输入框
 */
public class InputBoxDialog extends LoadingDialog {

    /**
     * 输入框回调接口
     *
     */
    public interface InputBoxCallback {
        // 点击关闭按钮
        void onClose();
        // 点击取消
        void onCancel();
        // 点击确认按钮, 将输入的输信息返回
        void onConfirm(String phone, String code);
        // 短信校验码
        void onCodeRequested(String phone);
        // 登录成功
        void onSuccess();
    }

    // 类变量
    private TextView titleText;
    private FrameLayout closeLayout;
    private EditText phoneInput, codeInput;
    private LinearLayout inputLayout;
    private Button secondaryButton, confirmButton, codeButton;
    //新增登录验证时候需要
    private ImageView loginLogo;
    // 类变量 Bean
    private DialogConfig config;
    private InputBoxCallback callback;

    // 点击事件监听器
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // 关闭窗体按钮
            if (id ==MResource.getResourceId(getContext(),"id","payInputClose")) {
                // Close reports onClose and dismisses; the secondary button below only reports
                // onCancel and leaves closing to the caller.
                callback.onClose();
                InputBoxDialog.this.dismiss();
            } else if (id == MResource.getResourceId(getContext(),"id","payBtnInputClose")) {
                callback.onCancel();
            } else if (id == MResource.getResourceId(getContext(),"id","payBtnInputOK")) {
                // 重置输入框的错误信息
                phoneInput.setError(null);
                // Errors are cleared first so messages from an earlier attempt do not linger after
                // a successful check.
                codeInput.setError(null);
                // 取出输入框1的值,检验格式
                String phone = phoneInput.getText().toString();
                if (validatePhone(phone)) {
                    // 取出输入框2的值, 检验非空
                    String code = codeInput.getText().toString();
                    // A code is required only when the code field is shown; otherwise whatever
                    // text the hidden field holds, possibly empty, is passed to onConfirm.
                    if (config.isCodeVisible() && (ParamUtils.isEmpty(code))) {
                        codeInput.setError(getContext().getString(MResource.getResourceId(getContext(),"string","verificationCode")) + getContext().getString(MResource.getResourceId(getContext(),"string","noEmpty")));
                        return;
                    }
                    // 回调, 将输入框的值返回
                    callback.onConfirm(phone, code);
                }
            } else if (id == MResource.getResourceId(getContext(),"id","payBtnInputCode")) {
                // 获取验证码, 检验手机号格式
                String phone = phoneInput.getText().toString();
                // The countdown is not started here; startCountdown runs when a code-2 reply
                // succeeds.
                if (validatePhone(phone)) {
                    // 请求验证码
                    callback.onCodeRequested(phone);
                }
            }
        }
    };

    // 倒计时工具
    private CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are truncated by integer division and padded to two digits below 10 s, e.g.
            // 25000 ms shows (25) and 9500 ms shows (09).
            if (millisUntilFinished >= 10000) {
                codeButton.setText(getContext().getString(MResource.getResourceId(getContext(),"string","pleaseWait"))
                        + "(" + millisUntilFinished / 1000 + ")");
            } else  {
                codeButton.setText(getContext().getString(MResource.getResourceId(getContext(),"string","pleaseWait"))
                        + "(0" + millisUntilFinished / 1000 + ")");
            }
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again with the same background and text that fillViews
            // and startCountdown switch between.
            codeButton.setClickable(true);
            codeButton.setBackgroundResource(MResource.getResourceId(getContext(),"drawable","pay_bg_3095fb_circle"));
            codeButton.setText(getContext().getString(MResource.getResourceId(getContext(),"string","acquire")) +
                    getContext().getString(MResource.getResourceId(getContext(),"string","verificationCode")));
        }
    };

    /**
     * 默认构造器
     *
     * @param context
     * @param theme
     * @param config
     * @param callback
     */
    public InputBoxDialog(Context context, int theme, DialogConfig config, InputBoxCallback callback) {
        // Uses the caller's theme; the constructor below uses the library's default style looked
        // up by name.
        super(context, theme);
        this.config = config;
        this.callback = callback;
    }

    /**
     * 简化构造器
     *
     * @param context
     * @param config
     * @param callback
     */
    public InputBoxDialog(Context context, DialogConfig config, InputBoxCallback callback) {
        super(context, MResource.getResourceId(context,"style","payTranscuteStyle"));
        this.config = config;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置当前弹出框的参数
        this.setContentView(MResource.getResourceId(getContext(),"layout","pay_dialog_input_box_layout"));

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        Configuration mConfiguration = getContext().getResources().getConfiguration();

        // 获取屏幕方向
        int ori = mConfiguration.orientation;

        // Landscape uses half the screen width and portrait 90%; other orientations keep the
        // style's width.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            params.width = (int) (ParamUtils.getScreenWidth(getContext()) * 0.5);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            // 设置弹出框属性
            params.width = (int) (ParamUtils.getScreenWidth(getContext()) * 0.9);
        }
        // fillViews runs after bindViews because it writes into the fields that bindViews sets.
        this.getWindow().setAttributes(params);

        // 绑定loading相关UI控件
        this.bindLoadingViews();
        // 绑定控件
        this.bindViews();
        // 绑定监听器
        this.bindListeners();

        // 根据配置, 填充UI控件
        this.fillViews();
    }

    /**
     * 绑定UI控件
     */
    private void bindViews() {
        // 标题和关闭按钮
        titleText = (TextView) this.findViewById(MResource.getResourceId(getContext(),"id", "payInputTitle"));
        closeLayout = (FrameLayout) this.findViewById(MResource.getResourceId(getContext(),"id", "payInputClose"));

        // 输入框
        phoneInput = (EditText) this.findViewById(MResource.getResourceId(getContext(),"id", "payInputOneET"));
        codeInput = (EditText) this.findViewById(MResource.getResourceId(getContext(),"id", "payInputTwoET"));

        // 按钮
        secondaryButton = (Button) this.findViewById(MResource.getResourceId(getContext(),"id", "payBtnInputClose"));
        confirmButton = (Button) this.findViewById(MResource.getResourceId(getContext(),"id", "payBtnInputOK"));
        // 获取验证码
        codeButton = Button.class.cast(this.findViewById(MResource.getResourceId(getContext(),"id", "payBtnInputCode")));

        loginLogo = (ImageView) this.findViewById(MResource.getResourceId(getContext(),"id", "payInputLogin"));
        // Made invisible while a saved token is checked, and shown again when the check fails.
        inputLayout = (LinearLayout)this.findViewById(MResource.getResourceId(getContext(),"id", "inputLayout"));
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        secondaryButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        codeButton.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);
    }

    /**
     * 根据配置, 填充UI控件
     */
    private void fillViews() {
        // 模板和各项文本内容
        if (ParamUtils.isEmpty(config.getPhoneHint())) {
            // When no hint is configured, the default hint joins the pleaseInput and phoneNum
            // strings.
            phoneInput.setHint(getContext().getString(MResource.getResourceId(getContext(),"string","pleaseInput"))+ getContext().getString(MResource.getResourceId(getContext(),"string","phoneNum")));
        } else {
            phoneInput.setHint(config.getPhoneHint());
        }
        codeInput.setHint(getContext().getString(MResource.getResourceId(getContext(),"string","pleaseInput"))
                + getContext().getString(MResource.getResourceId(getContext(),"string","verificationCode")));
        codeButton.setText(getContext().getString(MResource.getResourceId(getContext(),"string","acquire")) +
                getContext().getString(MResource.getResourceId(getContext(),"string","verificationCode")));
        // The title also decides below whether the token-login path runs.
        titleText.setText(config.getTitle());
        confirmButton.setText(config.getConfirmText());

        // 如果输入框存在默认值, 则进行填充
        if (!ParamUtils.isEmpty(config.getPhoneValue())) {
            // Prefilled only when the config gives a non-empty value.
            phoneInput.setText(config.getPhoneValue());
        }
        // 次按钮
        if (config.hasSecondary()) {
            secondaryButton.setText(config.getSecondaryText());
            secondaryButton.setVisibility(View.VISIBLE);
        } else {
            secondaryButton.setVisibility(View.GONE);
        }
        if (config.isCloseVisible()) {
            closeLayout.setVisibility(View.VISIBLE);
        } else {
            closeLayout.setVisibility(View.GONE);
        }
        // Uses the same isCodeVisible flag that decides whether the click handler requires a code.
        this.findViewById(MResource.getResourceId(getContext(),"id", "payInputCodeLayout")).setVisibility(config.isCodeVisible() ? View.VISIBLE : View.GONE);
        // 可输入性
        phoneInput.setFocusable(config.isInputEnabled());
        phoneInput.setFocusableInTouchMode(config.isInputEnabled());
        phoneInput.setClickable(config.isInputEnabled());

        //登录验证输入框的时候需要先验证已保存的token
        if(!(getContext().getString(MResource.getResourceId(getContext(),"string","phoneNum"))+getContext().getString(MResource.getResourceId(getContext(),"string","login"))).equals(config.getTitle())){
            loginLogo.setVisibility(View.INVISIBLE);
            return;
        }

        String token = PrefUtils.getValue(getContext(),"token");
        // With no saved token the form stays visible and no request is sent.
        if(!ParamUtils.isEmpty(token)){
            // INVISIBLE rather than GONE keeps the form's space, so the dialog does not change
            // size when the form returns.
            inputLayout.setVisibility(View.INVISIBLE);  // 正在登录验证，暂时隐藏输入框界面
            // 验证已保存的token
            try {
                JSONObject json = new JSONObject();
                // The body is empty; the reply comes back as code 24 in handleResponse, and a
                // transport failure comes back in onFailed.
                ServerRequest.sendRequest(24, getContext(), "checkToken", json,
                        setRequestFlags(true, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证手机号码有效性
     *
     * @return true 有效, false 无效
     */
    public boolean validatePhone(String phone) {
        // 输入框1检验规则
        if (ParamUtils.isEmpty(phone)) {
            // 如果输入框不存在提示,则提示电话号码不能为空
            if (ParamUtils.isEmpty(config.getPhoneHint())) {
                // When a hint is configured, the hint text itself is used as the empty-field
                // error.
                phoneInput.setError(getContext().getString(MResource.getResourceId(getContext(),"string","phoneNum")) + getContext().getString(MResource.getResourceId(getContext(),"string","noEmpty")));
            } else {
                phoneInput.setError(config.getPhoneHint());
            }

            return false;
        } else if (!ParamUtils.isValidPhone(phone)) {
            // 输入框1为电话号码, 这里需要检验电话号码格式
            phoneInput.setError(getContext().getString(MResource.getResourceId(getContext(),"string","phoneNum")) + getContext().getString(MResource.getResourceId(getContext(),"string","noFormat")));
            // A non-empty number that fails isValidPhone gets the noFormat error.
            return false;
        }
        // True only for a non-empty number that passes isValidPhone.
        return true;
    }

    /**
     * 倒计时
     */
    public void startCountdown() {
        // Disabled and greyed out before the timer starts; onFinish undoes both.
        codeButton.setClickable(false);
        codeButton.setBackgroundResource(MResource.getResourceId(getContext(),"drawable","pay_bg_bbbbbb_circle"));
        // The timer is null after dismiss, so a call after that only changes the button's look.
        if (countDownTimer != null) countDownTimer.start();
    }

    /**
     * 请求成功回调
     *
     * @param data
     * @param error
     * @param requestCode
     * @param responseCode
     */
    @Override
    public void handleResponse(JSONObject data, String error, int requestCode, int responseCode) {
        super.handleResponse(data, error, requestCode, responseCode);
        try {
            Log.i("TAG","登录======"+requestCode+"======="+error);
            // Each branch needs the dialog to be showing and responseCode 1, except the code-24
            // branch for -2.
            if (2 == requestCode && this.isShowing() && responseCode == 1) {
                this.startCountdown();
            } else if (1 == requestCode && this.isShowing() && responseCode == 1) {
                // 登录成功
                data = data.optJSONObject("data");
                // Saves the typed phone as name and the reply's nested data object as a JSON
                // string, or an empty string when it is missing.
                PrefUtils.putValue(getContext(), "name", phoneInput.getText().toString());
                PrefUtils.putValue(getContext(), "data", data == null ? "" : data.toString());
                callback.onSuccess();
                this.dismiss();
            } else if (11 == requestCode && this.isShowing() && responseCode == 1) {
                // Code 11 reports success without saving anything.
                callback.onSuccess();
                this.dismiss();
            } else if(24 == requestCode && this.isShowing() && responseCode == 1){
                //token验证成功
                data = data.optJSONObject("data");
                // A valid token replaces the saved data but leaves the saved name as it was.
                PrefUtils.putValue(getContext(), "data", data == null ? "" : data.toString());
                callback.onSuccess();
                this.dismiss();
            } else if(24 == requestCode && this.isShowing() && responseCode == -2){
                //token验证失败，显示输入框界面
                if(inputLayout != null){
                    // A rejected token brings back the form hidden in fillViews and shows the logo
                    // that was left invisible.
                    inputLayout.setVisibility(View.VISIBLE);    // token验证失败, 换成原始的输入框界面
                }
                if(loginLogo != null){
                    loginLogo.setVisibility(View.VISIBLE);      // token验证失败, 显示 loginLogo
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 请求失败回调方法
     *
     * @param requestCode
     * @param error
     */
    @Override
    public void onFailed(int requestCode, com.b.a.f.h error) {
        super.onFailed(requestCode, error);
        // A failed code-24 request restores the form and shows the loginHintOne toast; the logo
        // keeps its state.
        if(24 == requestCode && this.isShowing()){
            try {
                inputLayout.setVisibility(View.VISIBLE);
                ToastUtils.showToast(getContext(), getContext().getString(MResource.getResourceId(getContext(),"string","loginHintOne")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void dismiss() {
        // After the timer is cancelled and the fields are cleared, startCountdown no longer starts
        // a timer.
        super.dismiss();
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = null;
        clickListener = null;
        callback = null;
    }
}
