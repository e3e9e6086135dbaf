package com.evledex.pay;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evledex.R;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.ui.WebActivity;
import com.evledex.util.DialogHelper;
import com.evledex.util.ToastHelper;

import java.util.List;

/**
 * The payment side of WebActivity: opens wallet apps for their links, watches for the order result
 * page and tells the lists about a charge that went through, and asks before leaving an unfinished
 * charge.
 */
public class PayEventHelper {

    /**
     * Hosts of the third-party payment pages; they have no back history of their own.
     */
    private static final String[] PAYMENT_HOSTS = {"alipay.com", "tenpay.com", "95516.com", "unionpay.com",
            "ipaynow.cn"};
    /**
     * Link schemes that open a wallet app.
     */
    private static final String[] WALLET_SCHEMES = {"alipays", "alipay", "weixin", "upwrp", "uppay"};
    private static final int REQUEST_WALLET = 0x34D1;
    /**
     * The code the order result page carries for a paid order.
     */
    private static final String CODE_PAID = "200";

    private Activity activity;
    private WebView webView;
    private final long payAppId;
    private boolean walletOpened;
    private boolean resultReached;

    public PayEventHelper(Activity activity, WebView webView, long payAppId) {
        this.activity = activity;
        this.webView = webView;
        this.payAppId = payAppId;
    }

    public static boolean isPaymentPage(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String paymentHost : PAYMENT_HOSTS) {
            if (host.equals(paymentHost) || host.endsWith("." + paymentHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each charged app's amount to its game balance; true when an item changed.
     */
    public static <E> boolean applyToItems(PayEvent event, List<E> items) {
        boolean changed = false;
        for (E item : items) {
            if (item instanceof ResourceTO && ((ResourceTO) item).getAppId() == event.appId) {
                ResourceTO resource = (ResourceTO) item;
                resource.setGameMoney(resource.getGameMoney() + event.amount);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Own pages of a charge learn which app is being charged.
     */
    public Uri attachPayParams(Uri uri) {
        if (payAppId <= 0 || uri.getQueryParameter("pay_app_id") != null) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter("pay_app_id", String.valueOf(payAppId)).build();
    }

    /**
     * Opens the wallet app of a wallet link; true when url was one (handled or not installed).
     */
    public boolean handlePayUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        for (String walletScheme : WALLET_SCHEMES) {
            if (walletScheme.equalsIgnoreCase(scheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                    walletOpened = true;
                    activity.startActivityForResult(intent, REQUEST_WALLET);
                } else {
                    ToastHelper.getInstance(activity).showToast(R.string.pay_wallet_missing);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Back from a wallet app: wallets answer in different forms or not at all, so the pay page is
     * loaded again to show the order's state.
     */
    public void handleActivityResult(Intent data) {
        if (walletOpened && webView != null) {
            walletOpened = false;
            webView.reload();
        }
    }

    /**
     * On the order result page of a paid order, the lists are told once.
     */
    public void onPageLoaded() {
        if (resultReached || webView == null || TextUtils.isEmpty(webView.getUrl())) {
            return;
        }
        Uri uri = Uri.parse(webView.getUrl());
        String path = uri.getPath();
        if (path == null || !path.endsWith("/" + ApiConfig.ORDER_RESULT.toString())) {
            return;
        }
        resultReached = true;
        if (!CODE_PAID.equals(uri.getQueryParameter("code"))) {
            return;
        }
        if (payAppId > 0) {
            EventBus.getDefault().post(new PayEvent(PayEvent.CODE_CHARGED, payAppId, parseAmount()));
        } else {
            EventBus.getDefault().post(new PayEvent(PayEvent.CODE_RELOAD, 0, 0));
        }
    }

    /**
     * A charge that has not reached its result page is left only after the user confirms.
     */
    public boolean canExit() {
        if (payAppId <= 0 || resultReached || activity == null) {
            return true;
        }
        DialogHelper.showChargeCancelDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        return false;
    }

    public void release() {
        activity = null;
        webView = null;
    }

    private float parseAmount() {
        try {
            return Float.parseFloat(activity.getIntent().getStringExtra(WebActivity.PAY_AMOUNT));
        } catch (Exception e) {
            return 0;
        }
    }
}
