/*
 * Runs a captcha in a dialog, first as a loading screen with an animated gif, then as a WebView
 * page, and finally as a success or error panel. loadCaptcha builds the page query and the dialog
 * size, then creates the WebView and loads it. The page calls back through JsBridge: gtReady swaps
 * the dialog content to the WebView, gtCallBack reports the verify result, gtClose dismisses and
 * gt3Error shows the error panel. The flags ready, timedOut and allowTimeout are shared by the
 * WebView timeout listener and the bridge, and they decide whether a timeout or a ready signal
 * wins. loadCaptcha must run before gtReady so that dialogWidth and aspectRatio are set.
 */
package com.geetest.sdk.Bind;

import com.evledex.net.ServerConfig;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.sdk.DisplayUtils;
import com.geetest.sdk.ErrorMessages;
import com.geetest.sdk.GT3GtWebView;
import com.geetest.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极验验证窗口
 * <p>
 * 窗口类型：
 * 1。加载动画窗口 (加载前初始化、验证动画、超时动画、失败动画)
 * 2。验证码内容窗口（Webview）
 */
public final class GeetestDialog extends Dialog {

    /**
     * 上下文对象
     */
    Context context;

    /**
     * 验证码 API 服务器
     */
    private String apiServer;

    /**
     * 验证码 static 服务器
     */
    private String staticServers;


    /**
     * 验证码 ID
     */
    private String captchaId;

    /**
     * 从服务器获取的 challenge
     */
    private String challenge;

    /**
     * 验证码样式
     */
    private String mode = "embed";

    /**
     * 语言
     */
    private String language = "zh-cn";

    private Boolean optionFlag = false;

    /**
     * Put into the query twice: as the name of a key=value pair with typeValue, and as the type
     * parameter.
     */
    private String typeKey;

    private String typeValue;

    /**
     * dialogSelf 本 Dialog
     */
    private Dialog dialogSelf = GeetestDialog.this;

    /**
     * GTWebView
     */
    private GT3GtWebView webView;

    /**
     * 标记当前dialog是否在显示
     */
    public Boolean showing = false;

    /**
     * 标记webview是否超时
     */
    boolean timedOut = false;

    /**
     * 标记webview是否加载完毕
     */
    boolean ready = false;


    /**
     * 标记是否允许超时
     */
    boolean allowTimeout = true;

    /**
     * 加载等待布局
     */
    private RelativeLayout loadingLayout;

    /**
     * 加载等待动画 gif
     */
    private GT3GifView loadingGif;

    /**
     * 加载等待阴影
     */
    private View loadingView;

    /**
     * 加载成功布局
     */
    private RelativeLayout successLayout;

    /**
     * 加载成功阴影
     */
    private View successView;

    /**
     * 加载超时布局
     */
    private RelativeLayout overtimeLayout;

    /**
     * 加载超时阴影
     */
    private View overtimeView;

    /**
     * 超时错误代码
     */
    private TextView errorCodeView;

    /**
     * 超时错误信息
     */
    private TextView errorMessageView;

    /**
     * webview url 参数
     */
    private String queryParams;

    /**
     * 验证码 dialog 宽
     */
    private int dialogWidth;


    /**
     * 验证码 dialog 高
     */
    private int dialogHeight;

    /**
     * 宽高比
     */
    private int aspectRatio;

    /**
     * Receives every result. Each use is null-checked, so a dialog without a callback still shows
     * its panels but reports nothing.
     */
    DialogCallback callback;

    /**
     * The context is later cast to Activity for runOnUiThread and isFinishing, so it must be an
     * Activity.
     */
    public GeetestDialog(Context context) {
        super(context);
        this.context = context;
        Logger.log("Timessss", "进了webview");

    }

    /**
     * Must be set before the dialog is first shown and before loadCaptcha, because onCreate and
     * the query string both read it. Only "en" switches the built-in texts.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }


    /**
     * 验证码结果回调类
     */
    public interface DialogCallback {

        /**
         * 验证码结果回调函数
         */
        void onResult(String errorCode, Boolean judge);

        /**
         * 验证码点击验证回调函数
         */
        void onVerify(boolean judge, String result);

        /**
         * 验证按钮关闭
         */
        void onClose();
    }

    /**
     * Runs on the first show and builds the loading screen that stays until gtReady or showError
     * replaces the content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content;
        // otherwise it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        setContentView(R.layout.gt3_wait_progressdialog);
        loadingLayout = findViewById(R.id.gt3_wait_ll);
        loadingGif = findViewById(R.id.gt3_wait_iv);

        loadingGif.prepare();
        loadingGif.setGif(new GifResources().getGif());
        TextView title = findViewById(R.id.gt3_wait_tv2);
        TextView tvvv = findViewById(R.id.gt3_wait_tvvv);

        // Any language other than exactly "en", including the default "zh-cn", keeps the texts
        // from the layout.
        if ("en".equals(language)) {
            title.setText("Intelligent Verification");
            tvvv.setText("Geetest provides technical support");
        }


        loadingView = findViewById(R.id.gt3_wait_view1);

        // The loading layout and its shadow stay in place but are hidden when VisibilityPolicy
        // reports not visible.
        if (new VisibilityPolicy().isVisible()) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Replaces the current content, which may be the WebView, with the success layout. The dialog
     * then closes itself once the success animation finishes.
     */
    public void showSuccess() {
        setContentView(R.layout.gt3_success_progressdialog);
        successView = findViewById(R.id.gt3_success_view2);
        successLayout = findViewById(R.id.gt3_success_lll);

        if ("en".equals(language)) {
            TextView title = findViewById(R.id.gt3_success_tv1);
            TextView tvvv = findViewById(R.id.gt3_success_tvvv);
            title.setText("Success");
            tvvv.setText("Geetest provides technical support");

        }


        if (new VisibilityPolicy().isVisible()) {
            successLayout.setVisibility(View.VISIBLE);
            successView.setVisibility(View.VISIBLE);
        } else {
            successLayout.setVisibility(View.INVISIBLE);
            successView.setVisibility(View.INVISIBLE);
        }


        // 成功动画回调后关闭dialog
        GT3View successGif = findViewById(R.id.gt3_success_iv);
        successGif.play();
        successGif.setOnFinishListener(new GT3View.OnFinishListener() {
            @Override
            public void onFinish() {
                // The Handler binds to the looper of the thread running onFinish, and the short
                // delay lets the last animation frame draw before dismiss.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        if (!(dialogSelf == null)) {
                            if (dialogSelf.isShowing()) {
                                dismiss();

                            }
                        }
                    }
                }, 10);
            }
        });
    }


    /**
     * 加载验证信息
     *
     * @param captchaParams 服务器返回的参数合集
     * @param timeout       webview 超时时间
     * @param cookie        cookie
     */

    public void loadCaptcha(CaptchaParams captchaParams, int timeout, String cookie) {

        // Resets the timeout flags and all query values on each call, so one dialog can load a new
        // challenge.
        captchaId = captchaParams.getCaptchaId();
        challenge = captchaParams.getChallenge();
        // An empty API server falls back to the default api.geetest.com host.
        if ("".equals(captchaParams.getApiServer()) || captchaParams.getApiServer().length() == 0) {
            apiServer = "api.geetest.com";
        } else {
            apiServer = captchaParams.getApiServer();
        }
        // Strips square brackets, so a list rendered as "[a, b]" reaches the page as "a, b".
        staticServers = captchaParams.getStaticServers().replace("[", "").replace("]", "");
        typeKey = captchaParams.getTypeKey();
        typeValue = captchaParams.getTypeValue();
        aspectRatio = captchaParams.getAspectRatio();
        Logger.log("Timessss", "进了webview");
        timedOut = false;

        allowTimeout = true;

        // The timeout is passed to the page as a query value and also to the WebView through
        // setTimeout below.
        queryParams = "?&gt=" + captchaId + "&challenge=" + challenge + "&lang=" + language + "&title=&" + typeKey + "=" + typeValue +
                "&type=" + typeKey + "&api_server=" + apiServer + "&static_servers=" + staticServers + "&width=100%&timoout=" + timeout;


        int width = DisplayUtils.getScreenWidth(getContext());
        int height = DisplayUtils.getScreenHeight(getContext());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float density = dm.density;

        // Takes the shorter side in landscape, or three quarters of the width in portrait, and
        // uses four fifths of it. Example: a 1080x1920 portrait screen gives max 810 and
        // expectedWidth 648.
        int max = width >= height ? height : width * 3 / 4;
        int expectedWidth = max * 4 / 5;
        int newwidth = (int) ((expectedWidth / density) + 0.5f);
        // A width under 290 dp is raised to 289.5 dp in pixels. Example at density 3: 648 px is
        // 216 dp, so the width becomes 868 px. At density 2 on a 1920x1080 landscape screen, 864
        // px is 432 dp, so 864 is kept.
        newwidth = newwidth < 290 ? (int) (289.5f * density) : expectedWidth;

        dialogWidth = newwidth;
        width = DisplayUtils.getScreenWidth(getContext());
        height = DisplayUtils.getScreenHeight(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        // A fixed 500 dp converted to pixels, e.g. 1500 at density 3.
        newwidth = (int) (500 * density);

        dialogHeight = newwidth;
        //设置验证码加载的网址
        String url;
        // The page address goes through ServerConfig.url before the query string is appended.
        url = ServerConfig.url("https://static.geetest.com/static/appweb/app3-index.html") + queryParams;
        Logger.log("GtDialog", "url: " + url);

        if (context != null) {
            try {
                Logger.log("GtDialog", "cookie: " + (cookie == null ? "null" : "***"));
                webView = new GT3GtWebView(context);
                webView.setup();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                webView.setLayoutParams(params);


                webView.loadUrl(url);

                webView.buildLayer();
                // Exposes JsBridge to the page under the name "JSInterface", the same name dismiss
                // removes.
                webView.addJavascriptInterface(new JsBridge(), "JSInterface");
                webView.setTimeout(timeout);
                // The listener is registered through a static method on GT3GtWebView, not on this
                // webView instance.
                GT3GtWebView.setWebViewListener(new GT3GtWebView.WebViewListener() {
                    @Override
                    public void onClose() {

                        if (callback != null) {
                            callback.onClose();
                        }
                    }

                    @Override
                    public void onTimeout(String errorCode, Boolean b) {
                        // A timeout counts only before gtReady has set ready. allowTimeout limits
                        // it to one report per loadCaptcha, and timedOut then blocks show and
                        // gtReady.
                        if (!ready) {
                            if (allowTimeout) {
                                timedOut = true;
                                allowTimeout = false;
                                try {
                                    if (context != null) {
                                        // The shown text comes from the string resource chosen by
                                        // ErrorMessages. The callback still fires if showError
                                        // throws.
                                        showError(context.getString(new ErrorMessages().getErrorMessageResId()), errorCode);
                                    } else {
                                        showError("webview超时", errorCode);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (callback != null) {
                                    callback.onResult(errorCode, b);
                                }


                            }
                        }

                    }
                });


            } catch (Exception e) {
                // If creating or setting up the WebView throws, the error panel and the "204u"
                // result appear only when a callback is set. The panel shows "204" because
                // showError strips letters.
                if (callback != null) {
                    Logger.log("Timessss", "webview加载出错 204u");
                    try {
                        if (context != null) {
                            showError(context.getString(new ErrorMessages().getErrorMessageResId()), "204u");

                        } else {
                            showError("webview丢失", "204u");

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    callback.onResult("204u", false);
                }
            }
        }

    }


    /**
     * 释放webview资源
     */

    public void release() {
        // With context cleared, showError and every bridge method do nothing, and dismiss no
        // longer closes the window.
        context = null;
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }

    @Override
    public void show() {
        // show is ignored after a timeout until dismiss or hide clears timedOut.
        if (timedOut) {
            return;
        }

        showing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        // Clearing the flags lets the next loadCaptcha and show start fresh.
        showing = false;
        timedOut = false;
        ready = false;

        if (webView != null) {
            // The bridge is removed and the view is detached from its parent before destroy, so
            // the page can no longer call into this dialog.
            webView.removeJavascriptInterface("JSInterface");

            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }



        // The window is closed only while the Activity is still alive, which avoids dismissing a
        // dialog whose Activity is finishing.
        if ((Activity) context == null) {

        } else if (!((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void hide() {
        // Unlike dismiss, hide keeps the WebView alive and only resets the flags.
        showing = false;
        timedOut = false;
        ready = false;

        super.hide();
    }

    /**
     * webview抖动
     */

    public void shakeWebView() {
        // Moves the WebView left and right by up to 4 px in two full swings over 500 ms, ending at
        // 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(webView, "translationX", 0, 2, 4, 2, 0, -2, -4, -2, 0, 2, 4, 2, 0, -2, -4, -2, 0);
        animator.setDuration(500);
        animator.start();
    }


    /**
     * 显示超时面板
     */

    public void showError(final String error, final String errorCode) {
        // Does nothing after release has cleared the context.
        if (context == null) {
            return;
        }

        // Bridge and timeout callers may be off the main thread, so the view changes are posted to
        // the UI thread.
        if (!((Activity) context).isFinishing()) {
            // ...运行在UI线程中
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Replacing the content drops the WebView or loading layout from the
                        // dialog.
                        setContentView(R.layout.gt3_overtime_progressdialog);
                        overtimeView = findViewById(R.id.gt3_ot_view3);
                        overtimeLayout = findViewById(R.id.gt3_ot_llll);
                        errorCodeView = findViewById(R.id.tv_test_geetest_cord);
                        errorMessageView = findViewById(R.id.gt3_ot_tv1);


                        if (errorCodeView != null) {
                            // Letters are removed from the code, e.g. "204u" is shown as "204".
                            errorCodeView.setText(errorCode.replaceAll("[a-zA-Z]", ""));
                        }

                        if (errorMessageView != null) {
                            errorMessageView.setText("" + error);
                        }

                        if (new VisibilityPolicy().isVisible()) {
                            overtimeLayout.setVisibility(View.VISIBLE);
                            overtimeView.setVisibility(View.VISIBLE);
                        } else {
                            overtimeLayout.setVisibility(View.INVISIBLE);
                            overtimeView.setVisibility(View.INVISIBLE);
                        }


                    } catch (Exception e) {

                    }


                    // A background thread waits two seconds so the error panel stays visible, then
                    // posts the dismiss back to the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Context may have been released during the wait, so it is checked
                            // again.
                            if (!((Activity) context == null)) {
                                if (!((Activity) context).isFinishing()) {

                                    // ...运行在UI线程中
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (!(dialogSelf == null)) {
                                                if (dialogSelf.isShowing()) {
                                                    dismiss();
                                                }
                                            }

                                            if ("21".equals(errorCode)) {

                                            } else {

                                            }
                                        }
                                    });


                                }

                            }


                        }
                    }).start();

                }
            });

        }

    }

    /**
     * js交互类
     */
    private class JsBridge {

        private JsBridge() {

        }


        /**
         * 验证结果回调
         */
        @JavascriptInterface
        public void gtCallBack(String success, final String result, String rand) {
            try {
                // The page passes the result code as a string. A value that is not a number is
                // dropped, and only 1 counts as success.
                final int code = Integer.parseInt(success);
                if (context != null) {
                    // The bridge runs on a WebView thread, not the main thread, so the callback is
                    // posted to the UI thread.
                    if ((Activity) context == null) {

                    } else if (!((Activity) context).isFinishing()) {
                        // ...运行在UI线程中
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {

                                    if (code == 1) {

                                        callback.onVerify(true, result);
                                    } else {

                                        callback.onVerify(false, result);
                                    }

                                }
                            }
                        });

                    }

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * 关闭验证面板
         */
        @JavascriptInterface
        public void gtClose() {
            // The page asks to close. The dismiss is posted to the UI thread and runs only if the
            // dialog is still showing.
            if (context != null) {
                if ((Activity) context == null) {

                } else if (!((Activity) context).isFinishing()) {
                    // ...运行在UI线程中
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!(dialogSelf == null)) {
                                if (dialogSelf.isShowing()) {
                                    dismiss();
                                }
                            }

                        }
                    });
                }

            }
        }


        /**
         * 显示验证碼
         */
        @JavascriptInterface
        public void gtReady() {

            // A ready signal that arrives after a timeout is ignored, so the error panel stays.
            if (!timedOut) {
                // Set on the bridge thread before the UI work is posted, so a later onTimeout is
                // suppressed at once.
                ready = true;

                if (context != null) {
                    if ((Activity) context == null) {

                    } else if (!((Activity) context).isFinishing()) {
                        // ...运行在UI线程中
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A new WebView is created only if none exists, and this new one
                                // has no page loaded.
                                if (webView == null) {
                                    webView = new GT3GtWebView(context);
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    webView.setLayoutParams(params);
                                }

                                // Replaces the loading screen with the captcha page.
                                setContentView(webView);
                                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    //竖屏
                                    ViewGroup.LayoutParams param = webView.getLayoutParams();
                                    param.width = dialogWidth; //宽
                                    if (aspectRatio != 0) {
                                        // In portrait, aspectRatio is height as a percentage of
                                        // width. Example: 120 with a width of 868 gives a height
                                        // of 1041.
                                        param.height = (int) ((aspectRatio / 100f) * dialogWidth); //高
                                    } else {
                                        param.height = ViewGroup.LayoutParams.WRAP_CONTENT; //高
                                    }
                                    webView.setLayoutParams(param);
                                } else {
                                    //横屏
                                    ViewGroup.LayoutParams param = webView.getLayoutParams();
                                    // In landscape, dialogWidth becomes the height and the width
                                    // is derived from it. Example: 868 / 1.2 gives 723. A zero
                                    // ratio leaves the width as wrap_content.
                                    param.height = dialogWidth;
                                    if (aspectRatio != 0) {
                                        param.width = (int) (dialogWidth / (aspectRatio / 100f));
                                    } else {
                                        param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    }
                                    webView.setLayoutParams(param);

                                }


                            }
                        });
                    }


                }

                if (callback != null) {
                    // Called directly on the bridge thread, so it can run before the posted layout
                    // change.
                    callback.onResult("", true);
                }

            }
        }


        /**
         * webview中出错回调
         */
        @JavascriptInterface
        public void gt3Error(String msg) {
            JSONObject errorObject = null;
            try {
                // Expects JSON with user_error and error_code. Missing keys or bad JSON skip the
                // panel, and the stack trace is printed.
                errorObject = new JSONObject(msg);
                showError(errorObject.getString("user_error"), errorObject.getString("error_code").replaceAll("[a-zA-Z]", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (callback != null && errorObject != null) {
                try {
                    // Reached only when the JSON parsed. A missing error_code throws here again
                    // and is caught, so no result is reported.
                    callback.onResult(errorObject.getString("error_code").replaceAll("[a-zA-Z]", ""), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


    }


}
