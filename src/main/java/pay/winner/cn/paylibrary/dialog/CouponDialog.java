/*
 * Lets the user pick coupons from a list and hands the final list back through
 * CouponSelectListener. The constructor copies the coupon list and stores the threshold. onCreate
 * sizes the window by orientation and wires the views. It then totals the coupons already selected
 * into selectedTotal, and only after that installs the adapter, whose click handler keeps
 * selectedTotal in step with each toggle. Both on-screen buttons report the current list and close
 * the dialog, while the first hardware back press is swallowed.
 */
package pay.winner.cn.paylibrary.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.adapter.CouponListAdapter;
import pay.winner.cn.paylibrary.base.LoadingDialog;
import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.ToastUtils;

public class CouponDialog extends LoadingDialog {
    private ListView couponList;

    private CouponListAdapter couponAdapter;
    /**
     * The list object is the dialog's own, but the PayItem objects in it are the caller's, so
     * setSelected changes made here show on them too.
     */
    private List<PayItem> coupons = new ArrayList<>();

    /**
     * Checked before a coupon is added: once selectedTotal reaches it, further picks are refused,
     * though a single pick may still carry the total past it.
     */
    private double threshold = 0;
    private double selectedTotal = 0;

    private CouponSelectListener selectListener;

    /**
     * Shared by the back and OK buttons, so leaving either way confirms the current selection;
     * selectListener must be non-null.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectListener.onConfirm(coupons); // 确认选中优惠券
            dismiss();
        }
    };

    public CouponDialog(Context context, double p, List<PayItem> coupon, CouponSelectListener listener) {
        super(context, MResource.getResourceId(context,"style","payTranscuteStyle"));
        coupons.addAll(coupon);
        selectListener = listener;
        threshold = p;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getResourceId(getContext(),"layout","pay_dialog_coupon_layout"));
        int o = getContext().getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_LANDSCAPE) {
            // -1 is MATCH_PARENT for width and height, so landscape fills the screen; an
            // orientation that is neither of these two keeps the theme's size.
            getWindow().setLayout(-1, -1);
        } else if (o == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams dialogParams = getWindow().getAttributes();
            dialogParams.gravity = Gravity.BOTTOM;
            // Integer division comes first, e.g. a height of 1921 gives 1921/4 = 480, times 3 =
            // 1440.
            dialogParams.height = ParamUtils.getScreenHeight(getContext()) / 4 * 3;
            dialogParams.width = ParamUtils.getScreenWidth(getContext());
            getWindow().setAttributes(dialogParams);
        }
        bindLoadingViews();
        findListView();
        bindButtons();
        // Must run before any item click, since the click handler adjusts this running total
        // instead of recomputing it; findListView must also precede setupAdapter.
        sumSelected();
        setupAdapter();
    }

    private void findListView() {
        couponList = (ListView) findViewById(MResource.getResourceId(getContext(), "id", "payCouponRV"));
    }

    private void bindButtons() {
        findViewById(MResource.getResourceId(getContext(),"id","payCouponBack")).setOnClickListener(okClickListener);
        findViewById(MResource.getResourceId(getContext(),"id","payCouponOK")).setOnClickListener(okClickListener);
    }

    // sum the selected coupons
    private void sumSelected() {
        // Adds into the current value rather than resetting it, so it expects selectedTotal to
        // start at zero.
        for (int i = 0; i < coupons.size(); i++) {
            if (coupons.get(i).isSelected()) {
                selectedTotal += coupons.get(i).getAmount(); // 优惠券价格总和
            }
        }
    }

    public void setupAdapter() {
        couponAdapter = new CouponListAdapter(getContext(), coupons);
        couponList.setAdapter(couponAdapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayItem item = coupons.get(position);
                if (item.isSelected()) { // 优惠券已选中

                    // Type 1 coupons cannot be deselected; the user only gets a hint toast and the
                    // total is unchanged.
                    if (item.getType() == 1) {
                        ToastUtils.showToast(getContext(), getContext().getString(
                                MResource.getResourceId(getContext(), "string", "couHint")));
                    } else {
                        coupons.get(position).setSelected(false);
                        selectedTotal -= item.getAmount();
                    }

                } else if (selectedTotal >= threshold) {
                    // Reached for an unselected coupon when the total already meets the threshold,
                    // e.g. threshold 10 and total 12: the pick is refused and a non-cancelable
                    // notice appears whose button only closes it.
                    AlertDialog dialog = new AlertDialog.Builder(getContext(),
                            MResource.getResourceId(getContext(),"style","MyAlertDialogStyle"))
                            .setMessage(getContext().getString(MResource.getResourceId(
                                    getContext(), "string", "couponBeyond")))
                            .setCancelable(false)
                            .setPositiveButton(getContext().getString(MResource.getResourceId(
                                    getContext(),"string","notarize")),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create();
                    dialog.show();
                } else {
                    // With threshold 10 and total 8, picking a coupon worth 5 is allowed and
                    // raises the total to 13, after which further picks are refused.
                    coupons.get(position).setSelected(true);
                    selectedTotal += item.getAmount();
                }
                // Runs after all three outcomes so the rows redraw from the current PayItem flags.
                couponAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is consumed; repeated events fall through to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 返回键
            return true; // 不响应
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the dialog's own coupon list with the final selection flags.
     */
    public interface CouponSelectListener {
        void onConfirm(List<PayItem> coupon);
    }
}
