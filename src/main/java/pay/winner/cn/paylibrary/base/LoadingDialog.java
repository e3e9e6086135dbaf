/*
 * Base dialog that receives request callbacks itself, because setRequestFlags returns the dialog.
 * onStart shows the loading layout and onFinish hides it. onSucceed toasts any tip, saves any
 * token and passes the parsed JSON to the overridable handleResponse, while onFailed toasts a
 * message chosen by the error's class. Subclasses call bindLoadingViews and bindFailView after
 * setting their content view, since both look up views by name through MResource. A ret of -1
 * dismisses the dialog and broadcasts BASEACTIONEXIT, which BasePayActivity answers by clearing
 * preferences and showing login again.
 */
package pay.winner.cn.paylibrary.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.b.a.e.g;
import com.b.a.f.h;

import java.net.ProtocolException;
import java.net.URLDecoder;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PrefUtils;
import pay.winner.cn.paylibrary.utils.ToastUtils;

public class LoadingDialog extends Dialog implements com.b.a.f.c
{
    private boolean loadingFlag;
    //加载布局
    private LinearLayout loadingLayout;
    //错误布局
    public RelativeLayout failLayout;
    //加载进度
    private ProgressBar loadingBar;
    //是否显示提示
    private boolean showTip=true;
    //错误提示信息
    public String errorMessage="";

    public LoadingDialog(Context context)
    {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable,cancelListener);
    }

    public void bindFailView(){

        // fail_load_layout and btn_anew must exist in the current content; without btn_anew,
        // findViewById returns null and setting the listener throws.
        failLayout = (RelativeLayout)findViewById(MResource.getResourceId(getContext(),"id","fail_load_layout"));
        findViewById(MResource.getResourceId(getContext(),"id","btn_anew")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Retry taps go to onRetryClick, which is empty here so subclasses can override
                // it.
                onRetryClick(v);
            }
        });
    }

    public void onRetryClick(View view){}

    public void bindLoadingViews(){

        // Until this runs, both fields are null and showLoading and hideLoading do nothing.
        loadingLayout = (LinearLayout)findViewById(MResource.getResourceId(getContext(),"id","payLoadingLayout"));
        loadingBar =  (ProgressBar)findViewById(MResource.getResourceId(getContext(),"id","payLoading"));
    }

    //显示加载进度条
    public void showLoading(){

        if(loadingLayout!=null)loadingLayout.setVisibility(View.VISIBLE);
    }

    //隐藏加载进度条
    public void hideLoading(){

        if(loadingLayout!=null)loadingLayout.setVisibility(View.GONE);
    }

    //释放加载进度条
    public void releaseLoadingBar(){

        if(loadingBar!=null)loadingBar.setIndeterminateDrawable(null);
        loadingBar =null;
    }


    //设置标志
    public com.b.a.f.c setRequestFlags(boolean loadingFlag, boolean showTip)
    {
        // All requests this dialog handles share these flags, so the latest call decides loading
        // and toasts for the callbacks that follow.
        this.loadingFlag=loadingFlag;
        this.showTip=showTip;
        return this;
    }


    //开始访问回调
    @Override
    public void onStart(int what) {

        try {

            if(loadingFlag)showLoading();
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    //访问成功回调
    @Override
    public void onSucceed(int what, h response) {

        String resp=(String) response.b();
        try {

            // Responses that arrive after the dialog is hidden or dismissed are dropped.
            if(!isShowing())return;
            JSONObject json=new JSONObject(resp);
            if(showTip){

                String tip=json.optString("tip");
                if(!ParamUtils.isEmpty(tip)){

                    tip=URLDecoder.decode(tip,"UTF-8");
                    ToastUtils.showToast(getContext(),ParamUtils.formatText(tip));
                }
            }
            int ret=json.optInt("ret");
            // With ret -1, the dialog dismisses itself and broadcasts BASEACTIONEXIT, yet it still
            // stores any token and calls handleResponse afterwards.
            if(ret==-1){

                dismiss();
                getContext().sendBroadcast(new Intent("BASEACTIONEXIT"));
            }

            String token = json.optString("token");
            if(!ParamUtils.isEmpty(token)){

                PrefUtils.putString(getContext(),"token",token);
            }
            handleResponse(json,resp,what,ret);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, h response) {

        try {

            // Unlike in BasePayActivity, failures here are only toasted and never retried, and
            // nothing is shown when the dialog is not showing.
            if(showTip&& isShowing()){

                Exception error=response.c();
                error.printStackTrace();
                if(error instanceof com.b.a.e.a_2){

                    errorMessage=getContext().getString(MResource.getResourceId(getContext(),"string","checkNetwork"));

                }else if(error instanceof com.b.a.e.f){

                    errorMessage=getContext().getString(MResource.getResourceId(getContext(),"string","networkTimeout"));

                }else if(error instanceof com.b.a.e.h){

                    errorMessage=getContext().getString(MResource.getResourceId(getContext(),"string","ERRORServerFound"));

                }else if(error instanceof g){

                    errorMessage=getContext().getString(MResource.getResourceId(getContext(),"string","urlError"));

                }else if(error instanceof com.b.a.e.b_2){

                    errorMessage=getContext().getString(MResource.getResourceId(getContext(),"string","NoCacheFound"));

                }else if(error instanceof ProtocolException){

                    errorMessage=getContext().getString(MResource.getResourceId(getContext(),"string","protocolError"));

                }else {

                    // Error classes not matched above fall back to the checkNetwork text with "01"
                    // appended.
                    errorMessage=getContext().getString(MResource.getResourceId(getContext(),"string","checkNetwork"))+"01";
                }
                ToastUtils.showToast(getContext(),errorMessage);
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    //访问结束回调
    @Override
    public void onFinish(int what) {

        try {

            // Loading is hidden for every request code, unlike the activity, which skips request
            // 24.
            hideLoading();
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    //处理回调
    public void handleResponse(JSONObject json,String resp,int what,int ret){}

    @Override
    public void dismiss() {

        // Dismissing also releases the loading bar, so afterwards loadingBar is null while
        // loadingLayout remains.
        super.dismiss();
        releaseLoadingBar();
    }
}
