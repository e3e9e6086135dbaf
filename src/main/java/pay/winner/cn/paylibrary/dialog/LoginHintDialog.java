/*
 * Shows the dialog pinned to the top of the screen at nine tenths of the screen width. Its text is
 * filled from the stored "name" preference with the middle characters masked. A handler posts a
 * dismiss task when the dialog starts. Every dismiss, by the timer, the switch button or any other
 * caller, removes that task, so it cannot close a later showing early. The switch button dismisses
 * before it calls PaySDK.LoginHint.
 */
package pay.winner.cn.paylibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PayInitializationConfig;
import pay.winner.cn.paylibrary.utils.PrefUtils;

/**
 * 登录提示框: a bar at the top of the screen naming the account just logged in, with a button to log
 * in with another account. It closes by itself after three seconds.
 */
public class LoginHintDialog extends Dialog {

    /**
     * Milliseconds from onStart until the timer dismisses the dialog.
     */
    private static final long SHOW_TIME = 3000;

    /**
     * Uses the looper of the thread that constructs the dialog, and dismissRunnable runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The task only closes a dialog that is still showing.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public LoginHintDialog(Context context, PayInitializationConfig config) {
        super(context, MResource.getResourceId(context, "style", "payTranscuteStyle"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getResourceId(getContext(), "layout", "pay_dialog_login_hint"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = (int) (ParamUtils.getScreenWidth(getContext()) * 0.9);
        getWindow().setAttributes(params);
        // Touches outside the bar go on to the game.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // No dim layer, so the screen behind stays fully visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView hintText = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "payLoginHintText"));
        hintText.setText(getContext().getString(MResource.getResourceId(getContext(), "string", "payLoginHint"),
                maskPhone(PrefUtils.getString(getContext(), "name"))));
        findViewById(MResource.getResourceId(getContext(), "id", "payLoginHintSwitch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PaySDK.LoginHint();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every start, so each showing gets its own full display time.
        handler.postDelayed(dismissRunnable, SHOW_TIME);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        super.dismiss();
    }

    /**
     * 13812345678 becomes 138****5678.
     */
    private static String maskPhone(String phone) {
        // Null or anything shorter than 11 characters comes back unchanged. Longer strings keep
        // their first 3 and last 4 characters, so abc123456789 becomes abc****6789.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
