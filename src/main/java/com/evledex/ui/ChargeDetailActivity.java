/*
 * Shows a game top-up order and takes payment for it. onCreate reads the app id, amount,
 * first-charge flag and discount info from the launching intent, then starts two requests: one for
 * the order (its id and the pay channels on offer) and one for the user's red packet and balance.
 * refreshDiscount, refreshPayAmount and refreshBalanceState share amount, discountRatio,
 * redPacketAmount, balanceDiscountRatio and payAmount, and refreshDiscount calls the other two so
 * the price, discount and balance state stay in step. The channel check boxes form one exclusive
 * group that sets payChannelId, and the pay button sends that id either to an in-app SDK flow
 * (requestAliPay, requestWxPay, requestCloudPay) or to a web pay page. The SDK results all end in
 * showPayResult, which opens a result page, or on cancel simply closes this screen.
 */
package com.evledex.ui;

import com.evledex.net.ServerConfig;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.accountshare.AccountHelper;
import com.evledex.accountshare.core.AppUtil;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.AliTO;
import com.evledex.data.api.to.ChargeChannelTO;
import com.evledex.data.api.to.ChargeDetailTO;
import com.evledex.data.api.to.CustomerServiceTO;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.LuckyMoneyTO;
import com.evledex.data.api.to.ResDisCountInfoTO;
import com.evledex.data.api.to.WxPayTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.fragment.CustomerServiceDialog;
import com.evledex.pay.PayResult;
import com.evledex.ui.widget.LoadingView;
import com.evledex.ui.widget.MyCheckBox;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppUtils;
import com.evledex.util.DialogHelper;
import com.evledex.util.LoadingDialogManager;
import com.evledex.util.Navigator;
import com.evledex.util.StatsReporter;
import com.evledex.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import pay.winner.cn.paylibrary.utils.PayCallBack;
import pay.winner.cn.paylibrary.utils.PayInitializationConfig;
import pay.winner.cn.paylibrary.utils.PaySDK;

/**
 * 充值详情
 *
 */
public class ChargeDetailActivity extends BaseActivity implements View.OnClickListener,
        MyCheckBox.OnCheckedChangeListener, PayCallBack {
    /**
     * Covers the form until both the order response and the red packet/balance response have
     * arrived, and shows the Volley error if either request fails.
     */
    LoadingView loadingView;
    TextView orderNumberText;
    private TextView userAccountText;
    private TextView gameName;
    private TextView gameDiscount;
    private TextView amountText;
    private TextView redPacketTips;
    MyCheckBox redPacketCheck;
    TextView discountText;
    private TextView paymentAmountText;
    TextView cloudDiscount;
    private ImageView balanceIcon;
    TextView balanceTitle;
    private TextView balanceDiscount;
    TextView balanceAmount;
    private TextView balancePrompt;
    TextView contactCustomerText;

    View wechatLayout;
    TextView wechatChannelName;
    View nowLayout;
    TextView nowChannelName;
    View aliLayout;
    TextView aliChannelName;
    View aliLayout1;
    TextView aliChannelName1;
    View aliLayout2;
    TextView aliChannelName2;
    View cloudLayout;
    TextView cloudTitle;
    View balanceLayout;
    private MyCheckBox aliCheck;
    private MyCheckBox aliCheck1;
    private MyCheckBox aliCheck2;
    private MyCheckBox wechatCheck;
    private MyCheckBox nowCheck;
    MyCheckBox cloudCheck;
    private MyCheckBox balanceCheck;
    private Button payButton;


    /**
     * Filled from the launching intent's extras; amount is the top-up sum before any discount or
     * red packet.
     */
    private long appId;
    private String appName;
    private double amount;
    /**
     * Price still to pay after the game discount and red packet, before any balance discount;
     * refreshDiscount sets it and clamps it at 0, and the pay button uses 0 to pick the
     * red-packet-only path.
     */
    private double payAmount;
    /**
     * Both come from the lucky money response and are reset to 0 when that response carries no
     * data.
     */
    private double redPacketAmount;
    private double balanceMoney;
    private String discountInfo;
    private boolean firstCharge;
    /**
     * Multiplier on amount, where 1 means no game discount; the discount part is amount * (1 -
     * discountRatio), so 0.85 on 100 gives 15.
     */
    private double discountRatio;

    /**
     * Type id of the selected pay channel, the same ids the order's payTypeList uses;
     * onCheckedChanged sets it and the pay button branches on it.
     */
    private int payChannelId;
    /**
     * Busy flags, one per SDK channel; together with the synchronized request methods they stop a
     * second tap from sending another order request while one is still pending.
     */
    private boolean aliPaying;
    private boolean wechatPaying;
    private boolean cloudPaying;

    /**
     * Game discount shown in discountText; when a red packet is used it covers only the part of
     * amount the red packet leaves.
     */
    private double discountAmount;
    /**
     * Extra multiplier applied when paying from balance; it starts at 1 (no effect) and only
     * lowers the shown price while the balance box is selected and the value is below 1.
     */
    private double balanceDiscountRatio = 1d;

    /**
     * Created on the first requestWxPay success and reused for later payments.
     */
    private IpaynowPlugin ipaynowPlugin = null;

    /**
     * Order id sent to the result page; it starts as the order id from the order response and is
     * replaced by the trade number parsed from an SDK order string.
     */
    private String orderSeqId;

    /**
     * Status values passed to showPayResult and sent to the result page as its code parameter;
     * only resultCancelled takes the close-without-result-page path there.
     */
    private final int resultPending = 1;
    private final int resultSuccess = 200;
    private final int resultFailed = -1;
    private final int resultCancelled = -2;

    // 订单信息与红包信息是否已加载
    private boolean infoLoaded;
    private boolean luckyMoneyLoaded;

    // 订单详情
    private ChargeDetailTO chargeDetail;
    /**
     * Two decimal places with no grouping, used for every amount shown and by roundAmount; for
     * example 7 becomes "7.00" and 1234.5 becomes "1234.50".
     */
    private DecimalFormat amountFormat;

    /**
     * Cached after the first successful config fetch, so later taps on the contact link open the
     * dialog without a request.
     */
    private CustomerServiceTO customerService;
    /**
     * Reference the callbacks use to reach this activity's resources and context.
     */
    WeakReference<ChargeDetailActivity> activityRef;

    /**
     * Set to null in onDestroy; callers check for null before posting.
     */
    Handler handler;
    /**
     * Page opened from the cloud discount label; taken from the order response and empty until it
     * arrives.
     */
    private String activityUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 聚合支付相关初始化
        PayInitializationConfig initializationConfig = new PayInitializationConfig(this);
        initializationConfig.setIdMethod(false);
        initializationConfig.setShowBall(false);
        // Registers this activity as the PayCallBack of the aggregate pay SDK, so results of
        // requestCloudPay come back through PaySucceed and PayFailure.
        PaySDK.init(this, this, "YOUR_PAY_APP_ID", "YOUR_PAY_PARTNER_ID", initializationConfig);

        setContentView(R.layout.activity_charge_detail);
        setTitle(R.string.charge_detail);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            appId = extra.getLong("charge_pay_appid", 0);
            appName = extra.getString("charge_pay_appName");
            amount = extra.getDouble("charge_pay_amount", 0);
            firstCharge = extra.getBoolean("charge_pay_first_charge", false);
            ResDisCountInfoTO disCountInfoTO = extra.getParcelable("charge_pay_discount");
            // The discount line is shown only when both ratios are positive; equal ratios use the
            // one-ratio string, different ones list the first-charge and the normal ratio.
            if (disCountInfoTO != null && 0 < disCountInfoTO.getGuildFirstRaito()
                    && 0 < disCountInfoTO.getGuildNormalRaito()) {
                if (disCountInfoTO.getGuildFirstRaito() == disCountInfoTO
                        .getGuildNormalRaito()) {
                    discountInfo = getString(R.string.game_charge_discount_info_3,
                            AppUtils.formatDiscount(1, disCountInfoTO));
                } else {
                    discountInfo = getString(R.string.game_charge_discount_info,
                            AppUtils.formatDiscount(1, disCountInfoTO),
                            AppUtils.formatDiscount(2, disCountInfoTO));
                }
            }
            if (disCountInfoTO != null) {
                float ratio1 = disCountInfoTO.getGuildFirstRaito();
                float ratio2 = disCountInfoTO.getGuildNormalRaito();
                // Both ratios at 0 means no guild discount is set, so they become 1 (full price);
                // the channel ratio is then added, for example a first-charge ratio of 0.8 plus a
                // channel ratio of 0.05 gives 0.85.
                if (ratio1 == 0f && ratio2 == 0f) {
                    ratio1 = 1f;
                    ratio2 = 1f;
                }
                if (firstCharge) {
                    discountRatio = ratio1 + disCountInfoTO.getChannelRatio();
                } else {
                    discountRatio = ratio2 + disCountInfoTO.getChannelRatio();
                }
            } else {
                discountRatio = 1f;
            }
            // A first value only; refreshDiscount below recomputes payAmount from the same fields.
            payAmount = amount * discountRatio;
        } else {
            // finish only asks the system to close the screen; the rest of onCreate still runs
            // with amount and appId at their defaults.
            finish();
        }
        activityRef = new WeakReference<>(this);

        // The Activity stays reachable through this reference for the SDK callbacks and request
        // listeners below.
        amountFormat = new DecimalFormat("######0.00");

        loadingView = findViewById(R.id.charge_detail_loading);
        orderNumberText = findViewById(R.id.charge_order_number_text);
        userAccountText = findViewById(R.id.charge_user_account_text);
        gameName = findViewById(R.id.charge_game_name);
        gameDiscount = findViewById(R.id.charge_game_discount);
        amountText = findViewById(R.id.charge_amount_text);
        redPacketTips = findViewById(R.id.charge_red_packet_tips);
        redPacketCheck = findViewById(R.id.charge_red_packet_discount_ck);
        discountText = findViewById(R.id.charge_discount);
        paymentAmountText = findViewById(R.id.payment_amount_text);
        cloudDiscount = findViewById(R.id.pay_cloud_discount);
        balanceIcon = findViewById(R.id.pay_balance_icon);
        balanceTitle = findViewById(R.id.pay_balance_title);
        balanceDiscount = findViewById(R.id.pay_balance_discount);
        balanceAmount = findViewById(R.id.pay_balance_amount);
        balancePrompt = findViewById(R.id.pay_balance_prompt);
        contactCustomerText = findViewById(R.id.pay_balance_contact_customer);

        wechatLayout = findViewById(R.id.pay_wechat_layout);
        wechatLayout.setOnClickListener(this);
        wechatChannelName = findViewById(R.id.pay_wechat_channel_name);
        nowLayout = findViewById(R.id.pay_now_layout);
        nowLayout.setOnClickListener(this);
        nowChannelName = findViewById(R.id.pay_wechat_channel_name1);
        aliLayout = findViewById(R.id.pay_ali_layout);
        aliLayout.setOnClickListener(this);
        aliChannelName = findViewById(R.id.pay_ali_channel_name);
        aliLayout1 = findViewById(R.id.pay_ali_layout1);
        aliLayout1.setOnClickListener(this);
        aliChannelName1 = findViewById(R.id.pay_ali_channel_name1);
        aliLayout2 = findViewById(R.id.pay_ali_layout2);
        aliLayout2.setOnClickListener(this);
        aliChannelName2 = findViewById(R.id.pay_ali_channel_name2);
        cloudLayout = findViewById(R.id.pay_cloud_layout);
        cloudTitle = findViewById(R.id.pay_cloud_title);
        balanceLayout = findViewById(R.id.pay_balance_layout);
        balanceLayout.setOnClickListener(this);

        aliCheck = findViewById(R.id.pay_ali_ck);
        aliCheck1 = findViewById(R.id.pay_ali_ck1);
        aliCheck2 = findViewById(R.id.pay_ali_ck2);
        wechatCheck = findViewById(R.id.pay_wechat_ck);
        nowCheck = findViewById(R.id.pay_now_ck);
        cloudCheck = findViewById(R.id.pay_cloud_ck);
        balanceCheck = findViewById(R.id.pay_balance_ck);

        payButton = findViewById(R.id.charge_detail_pay_btn);

        aliCheck.setOnCheckedChangeListener(this);
        aliCheck1.setOnCheckedChangeListener(this);
        // aliCheck1 is the default choice and also the box refreshBalanceState falls back to when
        // the balance cannot cover the price.
        aliCheck1.setSelected(true);
        aliCheck2.setOnCheckedChangeListener(this);
        redPacketCheck.setOnCheckedChangeListener(this);
        cloudCheck.setOnCheckedChangeListener(this);
        balanceCheck.setOnCheckedChangeListener(this);
        wechatCheck.setOnCheckedChangeListener(this);
        nowCheck.setOnCheckedChangeListener(this);
        payButton.setOnClickListener(this);
        contactCustomerText.setOnClickListener(this);
        cloudDiscount.setOnClickListener(this);
        cloudLayout.setOnClickListener(this);

        // 处理支付宝支付结果
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.resultStatus;
                    // The resultStatus string picks the branch: "9000" goes to the success path,
                    // "6001" to the cancel path, "8000" and every other value to the failure path
                    // with different texts.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        if (activityRef.get() != null) {
                            showPayResult(resultSuccess, activityRef.get().getString(R.string.pay_success));
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // 支付取消
                        if (activityRef.get() != null) {
                            showPayResult(resultCancelled, activityRef.get().getString(R.string.pay_cancel));
                        }
                    } else {
                        // 支付失败
                        String msgContent = null;
                        // For "8000" the pay_result_confirm text is used both in the toast and in
                        // the message sent to the result page, while the status sent is still
                        // resultFailed.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.getInstance(SygApp.getInstance())
                                                .showToast(R.string.pay_result_confirm);
                                    }
                                });
                            }

                            if (activityRef.get() != null) {
                                msgContent = activityRef.get().getString(R.string.pay_result_confirm);
                            }
                        } else {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.getInstance(SygApp.getInstance())
                                                .showToast(R.string.pay_failed);
                                    }
                                });
                            }
                            if (activityRef.get() != null) {
                                msgContent = activityRef.get().getString(R.string.pay_failed);
                            }
                        }
                        // msgContent stays null when the activity has already been collected, and
                        // showPayResult then shows and sends a null message.
                        showPayResult(resultFailed, msgContent);
                    }
                    return true;
                }
                return false;
            }
        });

        // 登录账号
        userAccountText.setText(AccountSession.getMidString());
        // 游戏名称
        gameName.setText(appName);
        // 折扣信息
        if (discountInfo != null) {
            gameDiscount.setVisibility(View.VISIBLE);
            gameDiscount.setText(discountInfo);
        }
        // 充值金额
        amountText.setText(activityRef.get().getString(R.string.amount_rmb,
                amountFormat.format(amount)));

        // Runs before either response has arrived, with redPacketAmount still 0, so the first
        // price shown is amount scaled by the game discount only.
        refreshDiscount();

        /**
         * 获取订单信息
         */
        Type type = new TypeToken<DataTO<ChargeDetailTO>>() {
        }.getType();
        // Fetches the order for this charge; its reply gives the order id and md5 the pay requests
        // need and the channel list that decides which rows are visible.
        TypedRequest<DataTO<ChargeDetailTO>> request = new TypedRequest<>(SygApp.getInstance(),
                Uri.withAppendedPath(ApiConfig.CONNECT_BASE,
                        ApiConfig.GUILD_PAY_ORDER_ID.toString())
                        .toString(),

                null, type);
        request.addListener(new LoginExpiredListener<DataTO<ChargeDetailTO>>(SygApp.getInstance()) {
            @Override
            public void onResponse(DataTO<ChargeDetailTO> response) {
                super.onResponse(response);
                if (!hasDestroyed()) {
                    if (response == null) {
                        return;
                    }
                    // Each of the two responses sets its own flag and checks both, so whichever
                    // arrives second hides the loading view, in either order.
                    infoLoaded = true;
                    if (infoLoaded && luckyMoneyLoaded) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // A response without data shows the server message and leaves chargeDetail
                    // null, which makes the pay button refuse to start a payment.
                    chargeDetail = response.getData();
                    if (chargeDetail != null) {
                        // 订单号
                        orderSeqId = chargeDetail.orderId;
                        orderNumberText.setText(chargeDetail.orderId);
                        ChargeDetailActivity.this.activityUrl = chargeDetail.activityUrl;
                        if (chargeDetail.payTypeList != null) {
                            for (ChargeChannelTO channel : chargeDetail.payTypeList) {
                                // Each known typeId fills one row's name and shows the row unless
                                // status is 0; unknown ids are skipped and rows not in the list
                                // keep the visibility the layout gives them.
                                switch (channel.typeId) {
                                    case 43:
                                        aliChannelName1.setText(channel.showName);
                                        aliLayout1.setVisibility(channel.status == 0 ? View.GONE
                                                : View.VISIBLE);
                                        break;
                                    case 38: // 支付宝
                                        aliChannelName2.setText(channel.showName);
                                        aliLayout2.setVisibility(channel.status == 0 ? View.GONE
                                                : View.VISIBLE);
                                        break;
                                    case 14: // 支付宝
                                        aliChannelName.setText(channel.showName);
                                        aliLayout.setVisibility(channel.status == 0 ? View.GONE
                                                : View.VISIBLE);
                                        break;
                                    case 39: // 微信
                                        wechatChannelName.setText(channel.showName);
                                        wechatLayout.setVisibility(channel.status == 0 ? View.GONE
                                                : View.VISIBLE);
                                        break;
                                    case 33: // 微信
                                        nowChannelName.setText(channel.showName);
                                        nowLayout.setVisibility(channel.status == 0 ? View.GONE
                                                : View.VISIBLE);
                                        break;
                                    case 40: // 云闪付
                                        cloudTitle.setText(channel.showName);
                                        // hasIcon decides whether the clickable discount label,
                                        // which opens activityUrl, is shown on the cloud row.
                                        cloudDiscount.setVisibility(channel.hasIcon ? View.VISIBLE : View.GONE);
                                        cloudLayout.setVisibility(channel.status == 0 ? View.GONE
                                                : View.VISIBLE);
                                        break;
                                    case 252: // 余额充值
                                        balanceTitle.setText(channel.showName);
                                        balanceLayout.setVisibility(channel.status == 0 ? View.GONE
                                                : View.VISIBLE);
                                        break;
                                }
                            }
                        }
                    } else {
                        ToastHelper.getInstance(SygApp.getInstance())
                                .showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingView.showVolleyError(volleyError);
            }
        });
        request.load();

        /**
         * 获取用户余额和智能红包信息
         */
        type = new TypeToken<DataTO<LuckyMoneyTO>>() {
        }.getType();
        String url = Uri.withAppendedPath(ApiConfig.API_BASE,
                ApiConfig.LUCKY_MONEY_BALANCE_ALT.toString()).toString();

        TypedRequest<DataTO<LuckyMoneyTO>> request_luck = new TypedRequest<>(SygApp.getInstance(),
                url, null, type);
        request_luck.addListener(new LoginExpiredListener<DataTO<LuckyMoneyTO>>(SygApp.getInstance()) {
            @Override
            public void onResponse(DataTO<LuckyMoneyTO> response) {
                super.onResponse(response);
                if (!hasDestroyed()) {
                    if (response == null) {
                        return;
                    }
                    luckyMoneyLoaded = true;
                    if (infoLoaded && luckyMoneyLoaded) {
                        loadingView.setVisibility(View.GONE);
                    }
                    LuckyMoneyTO data = response.getData();
                    if (data != null) {
                        redPacketAmount = data.getLuckyMoney();
                        balanceMoney = data.getBalanceMoney();
                        balanceDiscountRatio = data.getGuildBalanceDiscount();
                    } else {
                        // No data is treated as no red packet, no balance and no balance discount.
                        redPacketAmount = 0D;
                        balanceMoney = 0;
                        balanceDiscountRatio = 1;
                    }
                    if (0 < redPacketAmount) {
                        // 有红包可用
                        double canUseRedPacket = Math.min(amount, redPacketAmount);
                        redPacketTips.setText(Html.fromHtml(getString(R.string.charge_red_package_tips,
                                String.valueOf(canUseRedPacket))));
                        redPacketCheck.setSelected(true);
                        redPacketCheck.setVisibility(View.VISIBLE);
                    } else {
                        // 无红包可用
                        redPacketTips.setText(R.string.charge_red_package_tips1);
                        redPacketCheck.setSelected(false);
                        redPacketCheck.setVisibility(View.GONE);
                        // Re-checks the balance row against the balanceMoney and
                        // balanceDiscountRatio just stored.
                        refreshBalanceState();
                    }
                    // The balance text is updated on both branches, showing "0.00" when no data
                    // came back.
                    balanceAmount.setText(activityRef.get().getString(R.string.amount_yuan,
                            amountFormat.format(balanceMoney)));
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingView.showVolleyError(volleyError);
            }
        });
        request_luck.load();
    }

    /**
     * Splits the price into game discount, red packet and amount to pay. With amount 100 and
     * discountRatio 0.9: without a red packet the discount is 10 and payAmount 90; with a selected
     * red packet of 30 the discount is (100 - 30) * 0.1 = 7, the total off is 37 and payAmount 63.
     */
    private void refreshDiscount() {
        double discountTotal;
        if (redPacketCheck.isSelected()) {
            // A red packet at least as large as amount covers everything, so no game discount is
            // added and payAmount ends at 0.
            if (amount <= redPacketAmount) {
                discountTotal = amount;
                discountAmount = 0;
            } else {
                discountAmount = (amount - redPacketAmount) * (1 - discountRatio);
                discountTotal = discountAmount + redPacketAmount;
            }
        } else {
            discountAmount = amount * (1 - discountRatio);
            discountTotal = discountAmount;
        }
        // Clamps at 0 so a total discount larger than amount never yields a negative price.
        payAmount = amount - discountTotal > 0 ? amount - discountTotal : 0;
        refreshPayAmount();

        // The balance row depends on payAmount, so its availability is re-evaluated after every
        // price change.
        refreshBalanceState();
    }

    /**
     * Shows the balance-discounted price only while balance is the selected channel and its ratio
     * is below 1. With payAmount 63 and ratio 0.95 the shown price is 59.85 and the shown discount
     * is 7 + (63.00 - 59.85) = 10.15; otherwise payAmount and discountAmount are shown unchanged.
     */
    private void refreshPayAmount() {
        if (balanceCheck.isSelected() && balanceDiscountRatio < 1) {
            double balanceDiscountAmount = payAmount * balanceDiscountRatio;
            // The balance saving is taken between rounded values, so the shown price plus the
            // shown discount add up to the rounded amounts.
            double balanceDiscount = roundAmount(payAmount)
                    - roundAmount(balanceDiscountAmount);
            updateAmountText(balanceDiscountAmount, discountAmount + balanceDiscount);
        } else {
            updateAmountText(payAmount, discountAmount);
        }
    }

    /**
     * The parameters shadow the fields of the same names; this only updates the three texts and
     * changes no field.
     */
    private void updateAmountText(double payAmount, double discountAmount) {
        paymentAmountText.setText(amountFormat.format(payAmount));
        payButton.setText(activityRef.get().getString(R.string.charge_detail_btn,
                amountFormat.format(payAmount)));
        discountText.setText(activityRef.get().getString(R.string.discount_rmb,
                amountFormat.format(discountAmount)));
    }

    /**
     * Rounds to two decimals by formatting and parsing back with amountFormat, which uses
     * DecimalFormat's default half-even rounding; 3.14159 becomes 3.14, and a parse failure
     * returns the value unchanged.
     */
    private double roundAmount(double value) {
        try {
            return amountFormat.parse(amountFormat.format(value)).doubleValue();
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * 改变余额信息状态
     */
    final void refreshBalanceState() {
        // The same balance price refreshPayAmount uses; with ratio 1 it equals payAmount and the
        // saving is 0.
        double balanceDiscountAmount = payAmount * balanceDiscountRatio;
        double balanceDiscount = roundAmount(payAmount)
                - roundAmount(balanceDiscountAmount);
        String tips;
        // Savings under one cent show the recommend text instead of a "reduced by" amount.
        if (balanceDiscount < 0.01) {
            tips = getString(R.string.game_charge_balance_recommend);
        } else {
            tips = getString(R.string.game_charge_balance_reduced,
                    amountFormat.format(balanceDiscount));
        }
        this.balanceDiscount.setText(tips);
        // Compares the balance with the discounted price; with a balance of 50 and a price of
        // 59.85 the row is greyed, made unclickable, and a selected balance box is moved back to
        // aliCheck1.
        if (balanceMoney < balanceDiscountAmount) {
            // 余额不足
            if (balanceCheck.isSelected()) {
                aliCheck1.setSelected(true);
                balanceCheck.setSelected(false);
            }
            balanceIcon.setImageResource(R.drawable.pay_balance_unable);
            balanceTitle.setTextColor(activityRef.get().getResources().getColor(R.color.grey));
            balancePrompt.setVisibility(View.VISIBLE);
            contactCustomerText.setVisibility(View.VISIBLE);
            balanceCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_red_unable, 0, 0, 0);
            balanceCheck.setClickable(false);
            balanceLayout.setClickable(false);
        } else {
            // 余额可用
            balanceIcon.setImageResource(R.drawable.pay_balance_small);
            balanceTitle.setTextColor(activityRef.get().getResources().getColor(R.color.dcn_light_black));
            balancePrompt.setVisibility(View.GONE);
            contactCustomerText.setVisibility(View.GONE);
            // Puts back the drawable that matches the selection, since the insufficient branch
            // replaces it with the disabled one.
            if (balanceCheck.isSelected()) {
                balanceCheck.showCheckedDrawable();
            } else {
                balanceCheck.showUncheckedDrawable();
            }
            balanceCheck.setClickable(true);
            balanceLayout.setClickable(true);
        }
    }

    /**
     * 发起阿里支付
     */
    private synchronized void requestAliPay(double discount) {
        // Runs only when no Alipay request is pending and the network check passes; otherwise it
        // just dismisses the loading dialog and sends nothing.
        if (!aliPaying && AppUtil.checkNetwork(SygApp.getInstance())) {
            aliPaying = true;
            Map<String, String> params = new HashMap<>();
            params.put("pay_app_id", String.valueOf(appId));
            params.put("amount", String.valueOf(amount));
            // discount is the red packet part the caller worked out, not the game discount; the
            // server receives amount and red packet separately.
            params.put("red_pocket_amount", String.valueOf(discount));
            params.put("pc_id", String.valueOf(payChannelId));
            params.put("pkg_sig", AccountHelper.getSignature(SygApp.getInstance()));
            params.put("order_id", chargeDetail.orderId);
            params.put("order_id_md5", chargeDetail.orderMd5);
            Type type = new TypeToken<AliTO>() {
            }.getType();
            TypedRequest<AliTO> request = new TypedRequest<>(SygApp.getInstance(),
                    ApiUrls.getPayChargeAliUrl(),
                    params, type, (byte) 0);
            request.addListener(new LoginExpiredListener<AliTO>(activityRef.get()) {
                @Override
                public void onResponse(AliTO response) {
                    if (!hasDestroyed()) {
                        LoadingDialogManager.getInstance().dismissDialog();
                        aliPaying = false;
                        // Code 2003 logs the user out and opens the phone login screen on top of a
                        // cleared task; code 200 starts the payment; other codes show the server
                        // message.
                        if (response.getCode() == 2003) {
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(response.getMsg());
                            AccountSession.logout(SygApp.getInstance());

                            if (activityRef.get() != null) {
                                Navigator.openPhoneLoginClearTop(activityRef.get());
                            }
                        } else if (response.getCode() == 200) {
                            final String alipayUrl = response.getUrl();
                            if (alipayUrl != null && !TextUtils.isEmpty(alipayUrl)) {
                                if (!TextUtils.isEmpty(alipayUrl)) {
                                    // Takes the trade number from the order string, for example a
                                    // part out_trade_no="A1" gives A1 once the quotes are
                                    // stripped; only the text between the first and second "=" is
                                    // kept.
                                    String arr[] = alipayUrl.split("&");
                                    for (String s : arr) {
                                        if (s.contains("out_trade_no")) {
                                            String arr1[] = s.split("=");
                                            if (1 < arr1.length) {
                                                orderSeqId = arr1[1];
                                                if (orderSeqId.contains("\"")) {
                                                    orderSeqId = orderSeqId.replace("\"", "");
                                                }
                                            }
                                        }
                                    }

                                }

                                // PayTask.pay blocks until the Alipay screen returns, so it runs
                                // on a new thread and hands the result string to handler as a
                                // message with what 1.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask aliPay = new PayTask(ActivityTracker.getCurrentActivity());
                                        String result = aliPay.pay(alipayUrl, true);

                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = result;
                                        if (handler != null) {
                                            handler.sendMessage(msg);
                                        }
                                    }
                                };

                                // 必须异步调用
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                                LoadingDialogManager.getInstance().dismissDialog();
                            }
                            // Cleared again after the thread has started, so the busy flag does
                            // not wait for the payment outcome.
                            aliPaying = false;
                        } else {
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(response.getMsg());
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LoadingDialogManager.getInstance().dismissDialog();
                    aliPaying = false;
                }
            });
            LoadingDialogManager.getInstance().showDialog(
                    activityRef.get().getString(R.string.loading));
            request.load();
        } else {
            LoadingDialogManager.getInstance().dismissDialog();
        }
    }

    /**
     * 发起微信支付
     */
    private synchronized void requestWxPay(double discount) {
        // Same pattern as requestAliPay, except the order string comes from getWxNowPay and the
        // trade number is read from its mhtOrderNo part.
        if (!wechatPaying && AppUtil.checkNetwork(SygApp.getInstance())) {
            wechatPaying = true;
            Map<String, String> params = new HashMap<>();
            params.put("pay_app_id", String.valueOf(appId));
            params.put("amount", String.valueOf(amount));
            params.put("red_pocket_amount", String.valueOf(discount));
            params.put("pc_id", String.valueOf(payChannelId));
            params.put("pkg_sig", AccountHelper.getSignature(SygApp.getInstance()));
            params.put("order_id", chargeDetail.orderId);
            params.put("order_id_md5", chargeDetail.orderMd5);
            Type type = new TypeToken<WxPayTO>() {
            }.getType();
            TypedRequest<WxPayTO> request = new TypedRequest<>(SygApp.getInstance(),
                    ApiUrls.getPayChargeAliUrl(),
                    params, type, (byte) 0);
            request.addListener(new LoginExpiredListener<WxPayTO>(activityRef.get()) {
                @Override
                public void onResponse(WxPayTO response) {
                    if (!hasDestroyed()) {
                        LoadingDialogManager.getInstance().dismissDialog();
                        wechatPaying = false;
                        if (response.getCode() == 2003) {
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(response.getMsg());
                            AccountSession.logout(SygApp.getInstance());
                            if (activityRef.get() != null) {
                                Navigator.openPhoneLoginClearTop(activityRef.get());
                            }
                        } else if (response.getCode() == 200) {
                            final String orderInfo = response.getWxNowPay();
                            if (!TextUtils.isEmpty(orderInfo)) {
                                String arr[] = orderInfo.split("&");
                                for (String s : arr) {
                                    if (s.contains("mhtOrderNo")) {
                                        String arr1[] = s.split("=");
                                        if (1 < arr1.length) {
                                            orderSeqId = arr1[1];
                                            if (orderSeqId.contains("\"")) {
                                                orderSeqId = orderSeqId.replace("\"", "");
                                            }
                                        }
                                    }
                                }

                                // The plugin is set up once and reused for later payments.
                                if (ipaynowPlugin == null) {
                                    ipaynowPlugin = IpaynowPlugin.getInstance().init(activityRef.get());
                                }
                                // The receiver is set on the UI thread just before pay, so this
                                // payment's result is mapped by the switch below.
                                activityRef.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ipaynowPlugin.setCallResultReceiver(
                                                new ReceivePayResult() {

                                                    @Override
                                                    public void onIpaynowTransResult(
                                                            ResponseParams responseParams) {
                                                        // 处理交易结果
                                                        if (null == responseParams) {
                                                            return;
                                                        }
                                                        // respCode "00" leads to success, "02" to cancel,
                                                        // and "01", "03" and every other code to failure.
                                                        switch (responseParams.respCode) {
                                                            case "00": {
                                                                showPayResult(resultSuccess,
                                                                        activityRef.get()
                                                                                .getString(R.string.pay_success));
                                                                return;
                                                            }
                                                            case "02": {
                                                                showPayResult(resultCancelled,
                                                                        activityRef.get()
                                                                                .getString(R.string.pay_cancel));
                                                                return;
                                                            }
                                                            case "01":

                                                                showPayResult(resultFailed,
                                                                        activityRef.get()
                                                                                .getString(R.string.pay_failed));
                                                                return;
                                                            case "03":

                                                                showPayResult(resultFailed,
                                                                        activityRef.get()
                                                                                .getString(R.string.pay_failed));
                                                                break;
                                                            default:

                                                                showPayResult(resultFailed,
                                                                        activityRef.get()
                                                                                .getString(R.string.pay_failed));
                                                                break;
                                                        }
                                                    }
                                                })
                                                .pay(orderInfo);
                                    }
                                });
                            }
                            wechatPaying = false;
                        } else {
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(response.getMsg());
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LoadingDialogManager.getInstance().dismissDialog();
                    wechatPaying = false;
                }
            });
            LoadingDialogManager.getInstance().showDialog(
                    activityRef.get().getString(R.string.loading));
            request.load();
        } else {
            LoadingDialogManager.getInstance().dismissDialog();
        }
    }

    /**
     * 发起聚合支付
     */
    private synchronized void requestCloudPay(double discount) {
        // Same guard and parameters as requestAliPay, plus a secretkey read from PaySDK.getParam.
        if (!cloudPaying && AppUtil.checkNetwork(SygApp.getInstance())) {
            cloudPaying = true;
            Map<String, String> params = new HashMap<>();
            params.put("pay_app_id", String.valueOf(appId));
            params.put("amount", String.valueOf(amount));
            params.put("red_pocket_amount", String.valueOf(discount));
            params.put("pc_id", String.valueOf(payChannelId));
            params.put("pkg_sig", AccountHelper.getSignature(SygApp.getInstance()));
            params.put("order_id", chargeDetail.orderId);
            params.put("order_id_md5", chargeDetail.orderMd5);
            params.put("secretkey", PaySDK.getParam());
            Type type = new TypeToken<DataTO<String>>() {
            }.getType();
            TypedRequest<DataTO<String>> request = new TypedRequest<>(SygApp.getInstance(),
                    ApiUrls.getPayChargeAliUrl(),
                    params, type, (byte) 0);
            request.addListener(new LoginExpiredListener<DataTO<String>>(activityRef.get()) {
                @Override
                public void onResponse(DataTO<String> response) {
                    LoadingDialogManager.getInstance().dismissDialog();
                    cloudPaying = false;
                    // The returned string is handed to PaySDK.CloudFlashPay with this activity as
                    // callback; an empty string ends the flow with only the dialog dismissed and
                    // the flag cleared.
                    String payParam = response.getData();
                    if (!TextUtils.isEmpty(payParam)) {
                        PaySDK.CloudFlashPay(payParam, ChargeDetailActivity.this);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LoadingDialogManager.getInstance().dismissDialog();
                    cloudPaying = false;
                }
            });
            LoadingDialogManager.getInstance().showDialog(
                    activityRef.get().getString(R.string.loading));
            request.load();
        } else {
            LoadingDialogManager.getInstance().dismissDialog();
        }
    }

    /**
     * Common end of every payment flow: it shows msg as a toast, then either closes the screen
     * (cancel) or opens the result page and closes the screen.
     */
    private void showPayResult(int status, String msg) {
        Toast.makeText(SygApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
        if (status == resultCancelled) {
            // A cancelled payment with a selected red packet also asks the server to clear the red
            // envelope cache; that request's reply is ignored.
            if (redPacketCheck.isSelected()) {
                // 取消支付时，清空使用红包缓存
                Type type = new TypeToken<DataTO>() {
                }.getType();

                TypedRequest<DataTO> request = new TypedRequest<>(SygApp.getInstance(), Uri
                        .withAppendedPath(ApiConfig.CONNECT_BASE,
                                ApiConfig.CLEAR_RED_ENVELOPE_CACHE.toString())
                        .toString(), null, type);
                request.addListener(new LoginExpiredListener<DataTO>(SygApp.getInstance()) {
                    @Override
                    public void onResponse(DataTO response) {

                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                    }
                });
                request.load();
            }
            // The close is posted to the main handler to run 50 ms later instead of calling finish
            // at once.
            SygApp.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChargeDetailActivity.this.finish();
                }
            }, 50L);
        } else {
            if (status == resultSuccess) {
                // Only resultSuccess is reported to stats; resultFailed goes straight to the
                // result page.
                StatsReporter.reportEvent200104(appId);
            }
            String orderSeqId = this.orderSeqId;
            // Builds the result page URL with seqId (orderSeqId), code (200 or -1) and msg as
            // query parameters, which Uri.Builder encodes.
            Uri.Builder resultUri = Uri.withAppendedPath(Uri.parse(ServerConfig.url("https://charge.example/")),
                    ApiConfig.ORDER_RESULT.toString())
                    .buildUpon();
            resultUri.appendQueryParameter("seqId", orderSeqId);
            resultUri.appendQueryParameter("code", String.valueOf(status));
            resultUri.appendQueryParameter("msg", msg);
            String url = resultUri.build().toString();

            // When the activity reference is gone, no result page opens and the screen is not
            // closed here.
            if (activityRef.get() != null) {
                Navigator.openWeb(activityRef.get(), "", url);
                SygApp.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChargeDetailActivity.this.finish();
                    }
                }, 50L);
            }
        }
    }

    @Override
    public void PaySucceed() {
        showPayResult(resultSuccess, activityRef.get().getString(R.string.pay_success));
    }

    @Override
    public void PayFailure() {
        showPayResult(resultFailed, activityRef.get().getString(R.string.pay_failed));
    }

    /**
     * 显示客服信息
     */
    final void showCustomerService() {
        // Reuses a dialog fragment already registered under its tag, so repeated taps do not stack
        // dialogs.
        CustomerServiceDialog customerServiceDialog = (CustomerServiceDialog) getSupportFragmentManager()
                .findFragmentByTag(CustomerServiceDialog.TAG);
        if (customerServiceDialog == null) {
            customerServiceDialog = CustomerServiceDialog.newInstance(customerService);
        }
        if (!customerServiceDialog.isAdded()) {
            if (hasDestroyed()) {
                return;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(customerServiceDialog, CustomerServiceDialog.TAG);
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, where commit would throw.
            ft.commitAllowingStateLoss();
        } else if (customerServiceDialog.getDialog() != null) {
            customerServiceDialog.getDialog().show();
        }
    }

    @Override
    protected void onStart() {
        // The aggregate pay SDK gets each lifecycle call of this activity.
        PaySDK.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        PaySDK.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PaySDK.onDestroy();
        super.onDestroy();
        // Pending messages are dropped and the handler is nulled. An Alipay result that finishes
        // after onDestroy is never delivered, because the worker only sends when handler is non-null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public final void onCheckedChanged(View buttonView, boolean isChecked) {
        // Toggling the red packet, on or off, recomputes the whole price through refreshDiscount.
        if (buttonView.getId() == R.id.charge_red_packet_discount_ck) {
            refreshDiscount();
        } else {
            // Pay channel boxes act only when they become checked; unchecking one leaves
            // payChannelId as it was.
            if (!isChecked) {
                return;
            }

            // Each case clears every other channel box so only one stays selected, stores that
            // row's type id in payChannelId and refreshes the price, since the balance discount
            // applies only while the balance box is selected.
            switch (buttonView.getId()) {
                case R.id.pay_ali_ck:
                    balanceCheck.setSelected(false);
                    wechatCheck.setSelected(false);
                    nowCheck.setSelected(false);
                    cloudCheck.setSelected(false);
                    aliCheck1.setSelected(false);
                    aliCheck2.setSelected(false);
                    payChannelId = 14;
                    refreshPayAmount();
                    break;
                case R.id.pay_ali_ck1:
                    aliCheck.setSelected(false);
                    aliCheck2.setSelected(false);
                    balanceCheck.setSelected(false);
                    wechatCheck.setSelected(false);
                    nowCheck.setSelected(false);
                    cloudCheck.setSelected(false);
                    payChannelId = 43;
                    refreshPayAmount();
                    break;
                case R.id.pay_ali_ck2:
                    aliCheck.setSelected(false);
                    aliCheck1.setSelected(false);
                    balanceCheck.setSelected(false);
                    wechatCheck.setSelected(false);
                    nowCheck.setSelected(false);
                    cloudCheck.setSelected(false);
                    payChannelId = 38;
                    refreshPayAmount();
                    break;
                case R.id.pay_balance_ck:
                    aliCheck.setSelected(false);
                    aliCheck1.setSelected(false);
                    aliCheck2.setSelected(false);
                    wechatCheck.setSelected(false);
                    nowCheck.setSelected(false);
                    cloudCheck.setSelected(false);
                    payChannelId = 252;
                    refreshPayAmount();
                    break;

                case R.id.pay_cloud_ck:
                    aliCheck.setSelected(false);
                    aliCheck1.setSelected(false);
                    aliCheck2.setSelected(false);
                    wechatCheck.setSelected(false);
                    nowCheck.setSelected(false);
                    balanceCheck.setSelected(false);
                    payChannelId = 40;
                    refreshPayAmount();
                    break;
                case R.id.pay_now_ck:
                    balanceCheck.setSelected(false);
                    wechatCheck.setSelected(false);
                    aliCheck.setSelected(false);
                    aliCheck1.setSelected(false);
                    aliCheck2.setSelected(false);
                    cloudCheck.setSelected(false);
                    payChannelId = 33;
                    refreshPayAmount();
                    break;
                case R.id.pay_wechat_ck:
                    balanceCheck.setSelected(false);
                    aliCheck.setSelected(false);
                    aliCheck1.setSelected(false);
                    aliCheck2.setSelected(false);
                    nowCheck.setSelected(false);
                    cloudCheck.setSelected(false);
                    payChannelId = 39;
                    refreshPayAmount();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_balance_contact_customer:
                // isRapidClick drops taps that come too soon after the previous one.
                if (AppUtils.isRapidClick()) {
                    break;
                }
                // The first tap fetches the contact config and shows the dialog from the reply;
                // later taps reuse the cached result.
                if (customerService == null) {
                    Type type = new TypeToken<DataTO<CustomerServiceTO>>() {
                    }.getType();
                    TypedRequest<DataTO<CustomerServiceTO>> request = new TypedRequest<>(SygApp
                            .getInstance(),
                            ApiUrls.getConfigUrl(),
                            null, type);
                    request.addListener(new LoginExpiredListener<DataTO<CustomerServiceTO>>(
                            SygApp.getInstance()) {
                        @Override
                        public void onResponse(DataTO<CustomerServiceTO> response) {
                            LoadingDialogManager.getInstance().dismissDialog();
                            if (hasDestroyed()) {
                                return;
                            }
                            if (response != null) {
                                if (response.isSuccess()) {
                                    customerService = response.getData();
                                    if (customerService != null) {
                                        // No dialog is shown when phone, QQ and WeChat contacts
                                        // are all empty.
                                        if (TextUtils.isEmpty(customerService.getPhone())
                                                && TextUtils
                                                .isEmpty(customerService.getQq())
                                                && TextUtils.isEmpty(customerService.getWeChat())) {
                                            return;
                                        }
                                        showCustomerService();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            LoadingDialogManager.getInstance().dismissDialog();
                        }
                    });
                    LoadingDialogManager.getInstance().showDialog(
                            activityRef.get().getString(R.string.loading));
                    request.load();
                } else {
                    showCustomerService();
                }
                // Reported on each accepted tap, before any fetch completes.
                StatsReporter.reportEvent100103();
                break;
            // Tapping a whole row forwards to its check box, so the row and the box behave alike.
            case R.id.pay_wechat_layout:
                wechatCheck.performClick();
                break;
            case R.id.pay_now_layout:
                nowCheck.performClick();
                break;
            case R.id.pay_ali_layout:
                aliCheck.performClick();
                break;
            case R.id.pay_ali_layout1:
                aliCheck1.performClick();
                break;
            case R.id.pay_ali_layout2:
                aliCheck2.performClick();
                break;
            case R.id.pay_balance_layout:
                balanceCheck.performClick();
                break;
            case R.id.pay_cloud_layout:
                cloudCheck.performClick();
                break;
            case R.id.pay_cloud_discount:
                if (AppUtils.isRapidClick()) {
                    break;
                }
                // Opens the activity page from the order response; nothing happens while it is
                // empty.
                if (!TextUtils.isEmpty(this.activityUrl)) {
                    Navigator.openWeb(this, "", this.activityUrl);
                }
                break;
            case R.id.charge_detail_pay_btn:// 点击支付
                if (AppUtils.isRapidClick()) {
                    break;
                }
                // Without loaded order data there is no order id or md5 to pay with, so only a
                // toast is shown.
                if (chargeDetail == null) {
                    ToastHelper.getInstance(SygApp.getInstance())
                            .showToast(R.string.charge_order_info_error);
                    break;
                }
                if (0 < payAmount) {
                    double discount = 0;
                    // 有支付金额
                    if (redPacketCheck.isSelected()) {
                        // The red packet sent is capped at amount: with amount 100 a red packet of
                        // 30 sends 30 and one of 150 sends 100.
                        discount = Math.min(amount, redPacketAmount);
                    }
                    // Type ids 14, 33 and 40 use the in-app SDK flows; any other id, such as 43,
                    // 38, 39 or 252, opens the web pay page and closes this screen.
                    if (payChannelId == 14) {
                        requestAliPay(discount);
                    } else if (payChannelId == 33) {
                        requestWxPay(discount);
                    } else if (payChannelId == 40) {
                        requestCloudPay(discount);
                    } else {
                        String url = ApiUrls.buildPayUrl(SygApp.getInstance(), payChannelId,
                                String.valueOf(amount), String.valueOf(discount), appId,
                                chargeDetail.orderId, chargeDetail.orderMd5);
                        Navigator.openPayWeb(activityRef.get(), "", url,  payChannelId, String.valueOf(amount), String.valueOf(discount), appId,
                                chargeDetail.orderId, chargeDetail.orderMd5);
                        finish();
                    }
                } else {
                    // With nothing left to pay, channel id 253 is sent together with the full
                    // redPacketAmount, whatever channel is selected.
                    String url = ApiUrls.buildPayUrl(SygApp.getInstance(), 253, String.valueOf(amount),
                            String.valueOf(redPacketAmount), appId, chargeDetail.orderId,
                            chargeDetail.orderMd5);
                    Navigator.openPayWeb(activityRef.get(), "", url,  253, String.valueOf(amount), String.valueOf(redPacketAmount), appId,
                            chargeDetail.orderId, chargeDetail.orderMd5);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen after the confirm dialog's button calls super.onBackPressed;
        // dismissing the dialog keeps the order screen open.
        DialogHelper.showChargeCancelDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChargeDetailActivity.super.onBackPressed();
            }
        });
    }
}
