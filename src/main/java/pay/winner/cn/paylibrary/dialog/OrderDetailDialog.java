/*
 * Shows a read-only summary of one order, built from a JSON string given to the constructor, as
 * rows in a list with two buttons that leave it. onCreate sizes the window by orientation and
 * makes the dialog non-cancelable. It then finds the views, wires both buttons to one shared
 * listener and fills four rows from the JSON. Both buttons dismiss the dialog and call the
 * listener's onClose, in different orders, and the first back-key press is swallowed.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.adapter.OrderDetailAdapter;
import pay.winner.cn.paylibrary.base.LoadingDialog;
import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;

public class OrderDetailDialog extends LoadingDialog {
    private ListView orderList;
    private OrderDetailAdapter adapter;
    /**
     * Rows for the adapter; cleared on each fill, so calling fillOrderDetails again replaces the
     * rows rather than appending.
     */
    private List<PayItem> items = new ArrayList<>();

    private Button okButton;
    private TextView titleView;

    /**
     * Parsed only in fillOrderDetails, which reads a nested data object plus the top-level keys
     * orderDesc and mname.
     */
    private String orderJson;

    private OrderDetailListener callback; // 订单详情弹框回调

    /**
     * Compares the clicked id with resource ids looked up at click time; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Close dismisses before notifying while OK notifies first; callback must be non-null
            // either way.
            if (v.getId() == MResource.getResourceId(getContext(), "id", "payOrderDetailClose")) { // 关闭按钮
                dismiss();
                callback.onClose();

            } else if (v.getId() == MResource.getResourceId(getContext(), "id", "payOrderDetailOK")) { // 完成
                callback.onClose();
                dismiss();
            }
        }
    };

    public OrderDetailDialog(Context context, String json, OrderDetailListener listener) {
        super(context, MResource.getResourceId(context,"style","payTranscuteStyle"));
        callback = listener;
        orderJson = json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getResourceId(getContext(),"layout","pay_dialog_order_detail_layout"));
        int o = getContext().getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_LANDSCAPE) {
            // MATCH_PARENT in both directions, so landscape fills the screen.
            getWindow().setLayout(-1, -1);
        } else if (o == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
            dialogParams.gravity = Gravity.BOTTOM;
            // Integer math, e.g. a height of 1920 gives 1920/8 = 240, times 7 = 1680, a bottom
            // sheet of seven eighths of the screen.
            dialogParams.height = ParamUtils.getScreenHeight(getContext()) / 8 * 7;
            dialogParams.width = ParamUtils.getScreenWidth(getContext());
            getWindow().setAttributes(dialogParams);
        }
        // Not cancelable, so the two buttons are the way out.
        setCancelable(false);
        bindLoadingViews();
        // Must run before bindListeners, which uses the okButton found here.
        bindViews();
        bindListeners();
        onBack();
        fillOrderDetails();
    }

    private void bindViews() {
        orderList = (ListView) findViewById(MResource.getResourceId(getContext(), "id", "payOrderDetailRV"));
        titleView = (TextView) findViewById(MResource.getResourceId(getContext(), "id", "PayDODtitle"));
        // The switch-account view in this layout is always hidden in this dialog.
        findViewById(MResource.getResourceId(getContext(), "id", "PayDODSwitchAccount")).setVisibility(View.GONE);
        okButton = (Button) findViewById(MResource.getResourceId(getContext(), "id", "payOrderDetailOK"));
        okButton.setText("完成");
    }

    private void bindListeners() {
        findViewById(MResource.getResourceId(getContext(), "id", "payOrderDetailClose"))
                .setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
    }

    private void onBack() {
    }

    public void fillOrderDetails() { // 填充支付信息数据
        try {
            // Made visible before parsing, so the section shows even if parsing then fails and the
            // list stays empty.
            findViewById(MResource.getResourceId(getContext(), "id", "pdod_layout")).setVisibility(View.VISIBLE);
            // Malformed JSON throws here and is only logged by the catch below; a missing data
            // object makes the next line throw a NullPointerException, caught the same way.
            JSONObject jsonObject = new JSONObject(orderJson);
            titleView.setText(jsonObject.optJSONObject("data").optString("orderStatus")); // 订单状态
            items.clear(); // 重新加载支付信息数据
            // First row is the paid amount from data.m, prefixed by the full-width currency sign
            // and a space, shown larger and blue; later rows use size 15 and dark grey.
            items.add(new PayItem().setTitle(getContext().getString(
                    MResource.getResourceId(getContext(), "string", "realityMoney")))
                    .setValue("\uffe5 " + jsonObject.optJSONObject("data").optString("m")).setTextSize(20).setTextColor("#3095fb").setShowRedDot(false)); // 实付金额
            // Original amount, read from data.om.
            items.add(new PayItem().setTitle(getContext().getString(
                    MResource.getResourceId(getContext(), "string", "originalMoney")))
                    .setValue("\uffe5 " + jsonObject.optJSONObject("data").optString("om")).setTextSize(15).setTextColor("#333333").setShowRedDot(false)); // 原价金额
            // Product and merchant names come from the top level of the JSON, not from data;
            // absent keys give empty strings.
            items.add(new PayItem().setTitle(getContext().getString(
                    MResource.getResourceId(getContext(), "string", "commodityName")))
                    .setValue(jsonObject.optString("orderDesc")).setTextSize(15).setTextColor("#333333").setShowRedDot(false)); // 商品名称
            items.add(new PayItem().setTitle(getContext().getString(
                    MResource.getResourceId(getContext(), "string", "merchantName")))
                    .setValue(jsonObject.optString("mname")).setTextSize(15).setTextColor("#333333").setShowRedDot(false)); // 商户名称
            // A new adapter is built on each fill instead of notifying the previous one.
            adapter = new OrderDetailAdapter(getContext(), items);
            orderList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed; repeats go to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 返回键
            return true; // 不响应
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OrderDetailListener {
        void onClose();

        void onConfirm();
    }
}
