package pay.winner.cn.paylibrary.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.base.LoadingDialog;
import pay.winner.cn.paylibrary.request.ServerRequest;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.PaySDK;

/**
 * 支付对话框: shows the order of trade number tn (request 3 "orderInfo") and the ways to pay it that
 * PaySDK.PayWay allows: 1 both, 2 bank card only, 3 UnionPay only. The outcome of a payment is asked
 * of the server (request 10 "payCB"), whose order status decides between success and a failure
 * shown in the dialog; closing the dialog counts as a failed payment.
 */
public class PayDialog extends LoadingDialog {

    /**
     * 支付对话框回调
     */
    public interface PayDialogListener {
        // pay the UnionPay trade number
        void onUnionPayRequested(String orderId);
        // bind or enter a bank card for the order; html, if any, is the page to show
        void onCardRequested(String orderId, String html);
        // show the bank's page of a card payment
        void onCardPageRequested(String html);
        // the server reports the order paid
        void onPaySucceed();
        // the user gave up the payment
        void onPayFailed();
    }

    private String tradeNo;
    private PayDialogListener listener;
    // the result code last sent with payCB: 0 ask, 1 success, 2 fail, 3 cancel
    private int resultCode;

    private TextView moneyText, descText, merchantText, resultText;
    private View unionButton, cardButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == MResource.getResourceId(getContext(), "id", "payDPClose")) {
                dismiss();
                listener.onPayFailed();
            } else if (id == MResource.getResourceId(getContext(), "id", "payDPUnion")) {
                resultText.setVisibility(View.GONE);
                listener.onUnionPayRequested(tradeNo);
            } else if (id == MResource.getResourceId(getContext(), "id", "payDPCard")) {
                resultText.setVisibility(View.GONE);
                listener.onCardRequested(tradeNo, "");
            }
        }
    };

    public PayDialog(Activity activity, String tradeNo, PayDialogListener listener) {
        super(activity, MResource.getResourceId(activity, "style", "payTranscuteStyle"));
        this.tradeNo = tradeNo;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getResourceId(getContext(), "layout", "pay_dialog_pay_layout"));
        setCancelable(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) (ParamUtils.getScreenWidth(getContext()) * 0.5);
        } else {
            params.width = (int) (ParamUtils.getScreenWidth(getContext()) * 0.9);
        }
        getWindow().setAttributes(params);

        bindLoadingViews();
        bindFailView();
        moneyText = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "payDPMoney"));
        descText = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "payDPDesc"));
        merchantText = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "payDPMerchant"));
        resultText = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "payDPResult"));
        unionButton = findViewById(MResource.getResourceId(getContext(), "id", "payDPUnion"));
        cardButton = findViewById(MResource.getResourceId(getContext(), "id", "payDPCard"));
        unionButton.setVisibility(PaySDK.PayWay == 2 ? View.GONE : View.VISIBLE);
        cardButton.setVisibility(PaySDK.PayWay == 3 ? View.GONE : View.VISIBLE);
        unionButton.setEnabled(false);
        cardButton.setEnabled(false);
        unionButton.setOnClickListener(clickListener);
        cardButton.setOnClickListener(clickListener);
        findViewById(MResource.getResourceId(getContext(), "id", "payDPClose")).setOnClickListener(clickListener);

        loadOrder();
    }

    private void loadOrder() {
        try {
            JSONObject params = new JSONObject();
            params.put("tn", tradeNo);
            ServerRequest.sendRequest(3, getContext(), "orderInfo", params, setRequestFlags(true, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetryClick(View view) {
        failLayout.setVisibility(View.GONE);
        loadOrder();
    }

    @Override
    public void onFailed(int what, com.b.a.f.h response) {
        super.onFailed(what, response);
        if (3 == what && isShowing()) {
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A bank card is bound: the order is paid with it (request 4 "cardPay").
     *
     * @param card the card as CardTokenDialog reports it, "number;card"
     */
    public void onCardBound(String card) {
        try {
            JSONObject params = new JSONObject();
            params.put("tn", tradeNo);
            params.put("card", card);
            ServerRequest.sendRequest(4, getContext(), "cardPay", params, setRequestFlags(true, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the outcome a payment channel reported and asks the server for the order's status.
     *
     * @param resCode     0 ask only, 1 success, 2 fail, 3 cancel
     * @param loadingFlag show the loading layout meanwhile
     * @param showTip     toast the server's tip
     */
    public void showPayResult(int resCode, boolean loadingFlag, boolean showTip) {
        try {
            resultCode = resCode;
            JSONObject params = new JSONObject();
            params.put("tn", tradeNo);
            params.put("resCode", resCode);
            ServerRequest.sendRequest(10, getContext(), "payCB", params, setRequestFlags(loadingFlag, showTip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(JSONObject json, String resp, int what, int ret) {
        super.handleResponse(json, resp, what, ret);
        try {
            if (3 == what) {
                if (ret == 1) {
                    failLayout.setVisibility(View.GONE);
                    JSONObject data = json.optJSONObject("data");
                    moneyText.setText("\uffe5 " + (data == null ? "" : data.optString("m")));
                    descText.setText(json.optString("orderDesc"));
                    merchantText.setText(json.optString("mname"));
                    unionButton.setEnabled(true);
                    cardButton.setEnabled(true);
                } else {
                    failLayout.setVisibility(View.VISIBLE);
                }
            } else if (4 == what && ret == 1) {
                String html = json.optString("html");
                if (ParamUtils.isEmpty(html)) {
                    // The card was charged at once.
                    showPayResult(0, true, true);
                } else {
                    listener.onCardPageRequested(html);
                }
            } else if (10 == what) {
                if (ret == 1 && json.optInt("payStatus") == 1) {
                    listener.onPaySucceed();
                } else {
                    resultText.setText(getContext().getString(MResource.getResourceId(getContext(), "string",
                            resultCode == 3 ? "payCancelled" : "payFailed")));
                    resultText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; the close button ends the payment.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
