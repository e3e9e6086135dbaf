/*
 * Runs the payment screen. On create it checks PaySDK's customer and game ids, registers an
 * exit-broadcast receiver and reads the order number from the "tn" extra. It then shows a phone
 * login dialog, or first verifies the stored token with request 24. Request callbacks arrive on
 * the activity itself, and setRequestFlags sets the shared loadingFlag and showTip fields those
 * callbacks read. PayDialog starts UnionPay directly (payChannel 1) or through CardTokenDialog
 * (payChannel 2), and onActivityResult uses payChannel to route the result. Back presses are
 * swallowed, so the screen ends only when a callback calls finish.
 */
package pay.winner.cn.paylibrary.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.b.a.e.g;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.ProtocolException;
import java.net.URLDecoder;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.dialog.CardTokenDialog;
import pay.winner.cn.paylibrary.dialog.InputBoxDialog;
import pay.winner.cn.paylibrary.dialog.PayDialog;
import pay.winner.cn.paylibrary.model.DialogConfig;
import pay.winner.cn.paylibrary.request.ServerRequest;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefUtils;
import pay.winner.cn.paylibrary.utils.SdkState;
import pay.winner.cn.paylibrary.utils.ToastUtils;

public abstract class BasePayActivity extends Activity implements com.b.a.f.c
{
    //上下文对象
    public Context context;
    //订单号
    public String tradeNo;
    //支付对话框
    private PayDialog payDialog;
    //登录弹窗
    private InputBoxDialog loginDialog;
    //添加银行卡KAC
    private CardTokenDialog cardDialog;
    //进度指示
    private  boolean loadingFlag;
    //加载进度
    private ProgressBar loadingBar;
    //加载进度布局
    private LinearLayout loadingLayout;
    //支付渠道
    private int payChannel=0;
    //是否显示提示
    private boolean showTip=true;
    //错误提示信息
    public String errorMessage="";

    //创建,初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The running flag is set before the id check, so it stays true even when onCreate returns
        // early, until onDestroy clears it.
        SdkState.payActivityRunning=true;
        context=this;
        // When either id is empty, the method returns before setContentView, with no receiver
        // registered and no token check sent.
        if(ParamUtils.isEmpty(PaySDK.customerId)||ParamUtils.isEmpty(PaySDK.gameId)){

            try {
                throw new Exception("初始化失败,customerId 或 gameId 为空");
            }catch (Exception e){

                e.printStackTrace();
                // No receiver was registered, so onDestroy has none to unregister.
                exitReceiver = null;
                return;
            }
        }
        // The receiver is registered before any dialog exists, so an exit broadcast sent during
        // login or payment is caught.
        registerExitReceiver();
        setContentView(MResource.getResourceId(context,"layout","activity_pay"));
        loadingLayout = findViewById(MResource.getResourceId(context,"id","payLoadingLayout"));
        loadingBar =  findViewById(MResource.getResourceId(context,"id","payLoading"));
        // tradeNo must be read before checkToken, because PayDialog is later built from it.
        tradeNo =  getIntent().getStringExtra("tn");
        checkToken();
    }

    //检测登录状态
    private void checkToken(){

        // With no stored token, the network check is skipped and login opens at once; otherwise
        // request 24 lets handleResponse choose between login and payment.
        String token= PrefUtils.getString(context,"token");
        if(ParamUtils.isEmpty(token)){

            showLoginDialog();

        }else{

            JSONObject params=new JSONObject();
            // setRequestFlags returns this activity, so its own callbacks handle request 24 with
            // the loading layout shown and tips toasted.
            ServerRequest.sendRequest(24,context,"checkToken",params,setRequestFlags(true,true));
        }
    }

    //显示登录对话框
    public void showLoginDialog(){

        // The title joins the phoneNum and login strings; the dialog asks for an input field and
        // no cancel button.
        DialogConfig popBoxConfig=new DialogConfig()
                            .setTitle(getString(MResource.getResourceId(context,"string","phoneNum"))+getString(MResource.getResourceId(context,"string","login")))
                            .setShowCancel(false)
                            .setShowInput(true)
                            .setConfirmText(getString(MResource.getResourceId(context,"string","login")));

        loginDialog=new InputBoxDialog(this, popBoxConfig, new InputBoxDialog.InputBoxCallback() {
            @Override
            public void onClose() {

                // Closing login reports failure through PaySDK.payCallBack and ends the activity.
                PaySDK.payCallBack.PayFailure();
                finish();
            }
            @Override
            public void onSuccess() {
                // After login, the name saved in preferences goes to PaySDK.loginGame before the
                // floating ball and the pay dialog appear.
                PaySDK.loginGame(PrefUtils.getString(context,"name"));
                PaySDK.showBall();
                showPayDialog();
            }
            @Override
            public void onCancel() { }
            @Override
            public void onConfirm(String phone, String code) {

                try {
                    JSONObject params=new JSONObject();
                    params.put("phone",phone);
                    params.put("loginCode",code);
                    // Request 1 sends the phone and code as typed, and its callbacks go to
                    // loginDialog rather than to this activity.
                    ServerRequest.sendRequest(1,context,"confirm",params,loginDialog.setRequestFlags(true,true));
                }catch (Exception e){

                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeRequested(String phone) {

                try {
                    JSONObject params=new JSONObject();
                    // Unlike the confirm request, this one passes the phone through
                    // ParamUtils.formatPhone; responses to request 2 go to loginDialog.
                    params.put("phone",ParamUtils.formatPhone(phone));
                    ServerRequest.sendRequest(2,context,"smsCode",params,loginDialog.setRequestFlags(true,true));
                }catch (Exception e){

                    e.printStackTrace();
                }
            }

        });

        loginDialog.setCancelable(false);
        // setCancelable(false) already blocks cancelling, and this listener also consumes the
        // first Back press (repeat count 0) while letting repeats pass on.
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {

                    return true;

                }else {

                    return false;
                }
            }
        });
        loginDialog.show();

    }

    //显示支付对话框
    public void showPayDialog(){

        payDialog=new PayDialog(this, tradeNo, new PayDialog.PayDialogListener() {
            @Override
            public void onUnionPayRequested(String orderId) {

                // payChannel is set before launching, so onActivityResult sends the result to
                // payDialog.
                payChannel=1;
                startUnionPay(orderId);
            }
            @Override
            public void onCardRequested(String orderId, String html) {
                // When ParamUtils.isEmpty reports html empty, "" is passed instead of the raw
                // value; false goes to setFinishOnSuccess, while page requests pass true and no
                // order id.
                if(ParamUtils.isEmpty(html)){

                    showCardDialog(orderId,"",false);

                }else{

                    showCardDialog(orderId,html,false);
                }
            }
            @Override
            public void onCardPageRequested(String html) {
                showCardDialog("",html,true);
            }
            @Override
            public void onPaySucceed() {

                if(payDialog!=null)payDialog.dismiss();
                PaySDK.payCallBack.PaySucceed();
                finish();
            }
            @Override
            public void onPayFailed() {

                PaySDK.payCallBack.PayFailure();
                finish();
            }
        });
        payDialog.show();

    }


    //银联支付
    public void startUnionPay(String tn){

        // The result returns through onActivityResult; tn is either the PayDialog order id or the
        // txnNum from the card dialog.
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, "00");

    }

    //处理支付回调,首先会回调该方法来获得支付结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode,resultCode, data);
        // A null intent leaves both dialogs untouched.
        if (data == null) {

            return;
        }
        // Trace: with payChannel 2 and pay_result "FAIL", equalsIgnoreCase matches "fail" and
        // cardDialog.submitBindResult(2,false,false) runs. Any other text, or payChannel 0, does
        // nothing.
        String str = data.getExtras().getString("pay_result");
        if(ParamUtils.isEmpty(str))return;
        if (str.equalsIgnoreCase("success")) {

            // On both channels, success maps to code 1, fail to 2 and cancel to 3; only a channel
            // 1 success passes true flags to showPayResult.
            if(payChannel==1){

                if(payDialog!=null)payDialog.showPayResult(1,true,true);

            }else if(payChannel==2){

                if(cardDialog!=null)cardDialog.submitBindResult(1,false,false);
            }

        } else if (str.equalsIgnoreCase("fail")) {

            if(payChannel==1){

                if(payDialog!=null)payDialog.showPayResult(2,false,false);

            }else if(payChannel==2){

                if(cardDialog!=null)cardDialog.submitBindResult(2,false,false);
            }

        } else if (str.equalsIgnoreCase("cancel")) {

            if(payChannel==1){

                if(payDialog!=null)payDialog.showPayResult(3,false,false);

            }else if(payChannel==2){

                if(cardDialog!=null)cardDialog.submitBindResult(3,false,false);
            }
        }
    }

    //显示添加银行卡Kac
    private void showCardDialog(String orderId,String html,boolean finished){

        // Ties card binding back into the pay dialog. A pay request switches payChannel to 2
        // before UnionPay starts, onFinished reports code 0 through payDialog, and a bound card's
        // html goes to payDialog.onCardBound.
        cardDialog=new CardTokenDialog(this, orderId, new CardTokenDialog.CardTokenCallback() {

            @Override
            public void onPayRequested(String txnNum) {

                payChannel=2;
                startUnionPay(txnNum);
            }
            @Override
            public void onFinished() {

                if(payDialog!=null)payDialog.showPayResult(0,true,true);
            }

            @Override
            public void onBound(String htmlCode) {

                if(payDialog!=null)payDialog.onCardBound(htmlCode);
            }
        });
        // html and the finish flag are set before show. Each call replaces cardDialog with a new
        // instance, so onActivityResult reaches only the latest one.
        cardDialog.setHtml(html);
        cardDialog.setFinishOnSuccess(finished);
        cardDialog.show();
    }

    //销毁
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The loading bar is released first; the receiver is unregistered only if onCreate got far
        // enough to register it.
        releaseLoadingBar();
        if(exitReceiver!=null)
            unregisterReceiver(exitReceiver);
        SdkState.payActivityRunning=false;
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

        // Drops the indeterminate drawable and then the field, so later calls see null;
        // showLoading still works because it only toggles loadingLayout.
        if(loadingBar!=null)loadingBar.setIndeterminateDrawable(null);
        loadingBar =null;
    }


    //设置标志
    public com.b.a.f.c setRequestFlags(boolean loadingFlag, boolean showTip)
    {
        // The flags are single fields, not per request, so with two requests in flight the later
        // call's flags govern both sets of callbacks.
        this.loadingFlag=loadingFlag;
        this.showTip=showTip;
        return  this;
    }


    //开始访问回调
    @Override
    public void onStart(int what) {

        try {

            // Loading shows only if the last setRequestFlags call asked for it.
            if(loadingFlag)showLoading();
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    //访问成功回调
    @Override
    public void onSucceed(int what, com.b.a.f.h response) {

        // The value of response.b() is cast to String and parsed as JSON; if parsing fails, the
        // exception is caught and no tip, token or handleResponse step runs.
        String resp=(String) response.b();
        try {

            // Responses that arrive after finish are dropped.
            if(isFinishing())return;
            JSONObject json=new JSONObject(resp);
            if(showTip){

                String tip=json.optString("tip");
                if(!ParamUtils.isEmpty(tip)){

                    // The tip is URL-decoded as UTF-8 (so "a%20b" becomes "a b") and passed
                    // through ParamUtils.formatText before the toast.
                    tip=URLDecoder.decode(tip,"UTF-8");
                    ToastUtils.showToast(context,ParamUtils.formatText(tip));
                }
            }
            // optInt yields 0 when ret is missing. A non-empty token in any response replaces the
            // stored one before handleResponse runs.
            int ret=json.optInt("ret");
            String token = json.optString("token");
            if(!ParamUtils.isEmpty(token)){

                PrefUtils.putString(context,"token",token);
            }
            handleResponse(json,resp,what,ret);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    //访问失败回调
    @Override
    public void onFailed(int what, com.b.a.f.h response) {

        try {

            // Toasts appear only when showTip is set and the activity is not finishing. The
            // error's class picks the string resource, and unmatched classes get the checkNetwork
            // text plus "01".
            if(showTip&&!isFinishing()){

                Exception error=response.c();
                error.printStackTrace();
                if(error instanceof com.b.a.e.a_2){

                    errorMessage=getString(MResource.getResourceId(context,"string","checkNetwork"));

                }else if(error instanceof com.b.a.e.f){

                    errorMessage=getString(MResource.getResourceId(context,"string","networkTimeout"));

                }else if(error instanceof com.b.a.e.h){

                    errorMessage=getString(MResource.getResourceId(context,"string","ERRORServerFound"));

                }else if(error instanceof g){

                    errorMessage=getString(MResource.getResourceId(context,"string","urlError"));

                }else if(error instanceof com.b.a.e.b_2){

                    errorMessage=getString(MResource.getResourceId(context,"string","NoCacheFound"));

                }else if(error instanceof ProtocolException){

                    errorMessage=getString(MResource.getResourceId(context,"string","protocolError"));

                }else{

                    errorMessage=getString(MResource.getResourceId(context,"string","checkNetwork"))+"01";
                }
                ToastUtils.showToast(context,errorMessage);
            }

            // A failed token check is resent 3000 ms later on a Handler bound to the calling
            // thread's Looper, and this repeats for as long as it keeps failing and the activity
            // is not finishing.
            if(24==what&&!isFinishing()){

                Handler mainHandler = new Handler();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ServerRequest.sendRequest(24,context,"checkToken",new JSONObject(),setRequestFlags(true,true));
                    }
                },3000);
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    //访问结束回调
    @Override
    public void onFinish(int what) {

        // For request 24, loading is hidden in handleResponse on success instead, so a failed
        // check keeps the loading layout up across retries.
        if(24!=what)
        try {

            hideLoading();
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    //处理回调
    public void handleResponse(JSONObject json,String resp,int what,int ret){

        // The base method handles request 24 only, and subclasses can override it for other codes.
        // ret 1 shows the floating ball and PayDialog; ret 0 or any other value hides loading and
        // shows login.
        try {

            if(24==what&&!isFinishing()){

                 hideLoading();
                 if(1==ret) {

                     PaySDK.showBall();
                     showPayDialog();
                     return;
                 }
                 showLoginDialog();
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * 默认的接收退出广播
     *
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {

            // Broadcasts that arrive after finish, or with a null intent, are ignored.
            if (isFinishing() || (null == i))
            { // Activity已finish或者intent为空，直接返回，不用处理广播
                return;
            }

            String action = i.getAction();
            if(ParamUtils.isEmpty(action))return;
            if (action.equals("BASEACTIONEXIT"))
            {

                // The exit action wipes all preferences, including the saved token, closes
                // whichever dialogs exist and restarts login; LoadingDialog sends this action when
                // a response carries ret -1.
                PrefUtils.clear(BasePayActivity.this);
                if(payDialog!=null)payDialog.dismiss();
                if(loginDialog!=null)loginDialog.dismiss();
                if(cardDialog!=null)cardDialog.dismiss();
                showLoginDialog();
            }
        }
    };

    /**
     * 注册退出广播
     */
    public void registerExitReceiver() {

        // Only BASEACTIONEXIT is listened for, and onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BASEACTIONEXIT");
        registerReceiver(exitReceiver, intentFilter);
    }

    // 点击返回键时
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed, so the user can leave only through dialog callbacks that call
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //不退出程序
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
