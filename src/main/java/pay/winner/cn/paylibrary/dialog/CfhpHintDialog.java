/*
 * Shows a hint message with two buttons: one just closes, the other opens the given URL through a
 * view intent. Touching outside does nothing, and each of the three exits (close button, confirm
 * button, first back press) calls onClose when a callback was given and then dismisses.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import pay.winner.cn.paylibrary.base.LoadingDialog;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;

/**
 * CFHP提示框
 *
 */
public class CfhpHintDialog extends LoadingDialog {

    /**
     * 回调接口
     *
     */
    public interface HintCallback {
        void onClose();
    }

    // 变量
    private String url, hintMessage;
    private HintCallback callback;
    // 控件
    private TextView hintText;

    /**
     * 构造方法
     *
     * @param context
     */
    public CfhpHintDialog(Context context, String url, String hintMessage, HintCallback callback) {
        super(context, MResource.getResourceId(context,"style","payTranscuteStyle"));
        this.url = url;
        this.hintMessage = hintMessage;
        this.callback = callback;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置当前弹出框的参数
        this.setContentView(MResource.getResourceId(getContext(),"layout","pay_dialog_cfph_layout"));
        // With outside touches disabled, the buttons and the back key are the only exits, and each
        // of them runs onClose.
        this.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // 获取屏幕方向
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        int ori = mConfiguration.orientation;

        // Landscape takes half the screen width and portrait 90%, e.g. 1080 px wide gives 972 px;
        // other orientations keep the style's width.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            params.width = (int) (ParamUtils.getScreenWidth(getContext()) * 0.5);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            // 设置弹出框属性
            params.width = (int) (ParamUtils.getScreenWidth(getContext()) * 0.9);
        }
        this.getWindow().setAttributes(params);

        hintText = (TextView) this.findViewById(MResource.getResourceId(getContext(),"id","PayCFHPHint"));

        // 关闭按钮
        this.findViewById(MResource.getResourceId(getContext(),"id","PayBtnCFHPClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback may be null, so every exit checks it before calling onClose.
                if (callback != null) callback.onClose();
                CfhpHintDialog.this.dismiss();
            }
        });

        // 确认按钮
        this.findViewById(MResource.getResourceId(getContext(),"id","PayBtnCFHPOK")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This is the standard view action, so the system picks an app that handles the
                // URL's scheme to open it.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                getContext().startActivity(intent);
                if (callback != null) callback.onClose();
                CfhpHintDialog.this.dismiss();
            }
        });

        // hintMessage is fixed at construction and set after the views are bound.
        hintText.setText(hintMessage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (callback != null) callback.onClose();
            this.dismiss();
            return true;
        }
        // Held-key repeats and other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
