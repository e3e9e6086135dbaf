/*
 * Button-styled text view bound to one gift at a time: bindGift uses the gift's state and
 * bindCustomGift its apply status to set the label, background and click action. Clicks by a user
 * who is not logged in open phone login for result with request code 100; otherwise they hand the
 * gift to GiftGrabHelper with the tracked current activity. Each bind sets or clears the click
 * listener, so a recycled button does not keep an earlier gift's action.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.evledex.R;
import com.evledex.account.AccountSession;
import com.evledex.data.api.to.CustomGiftTo;
import com.evledex.data.api.to.GiftTO;
import com.evledex.util.ActivityTracker;
import com.evledex.util.GiftGrabHelper;
import com.evledex.util.Navigator;

/**
 * 礼包操作按钮控件
 */
public class GiftButton extends AppCompatTextView {

    private Context context;

    public GiftButton(Context context) {
        super(context);
        this.context = context;
    }

    public GiftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GiftButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 设置礼包按钮状态
     * @param gift 礼包对象
     */
    public final void bindGift(final GiftTO gift) {
        // 领取礼包按钮
        if(GiftTO.STATUS_OBTAIN.equals(gift.getState())) {
            // Only the obtainable state reaches here; the constant is the receiver of equals, so a
            // null state falls to the other branch.
            this.setText(R.string.grab_gift);
            // 设置控件背景样式
            this.setBackgroundResource(R.drawable.shape_gift_btn_bg);
            this.setClickable(true);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未登陆，直接跳转登陆
                    if (!AccountSession.isLoggedIn()) {
                        // After login, the gift is not grabbed here; the user has to click again.
                        Navigator.openPhoneLoginForResult(ActivityTracker.getCurrentActivity(),
                                100);
                    } else {
                        // 用户登陆后领取礼包
                        GiftGrabHelper.grabGift(ActivityTracker.getCurrentActivity(), gift, null);
                    }

                }
            });
        } else {
            // Any state other than obtainable, null included, shows the success label with no
            // click action.
            this.setText(R.string.grab_gift_success);
            // 设置控件背景样式
            this.setBackgroundResource(R.drawable.shape_gift_btn_enable_bg);
            this.setClickable(false);
            this.setOnClickListener(null);
        }
    }

    public final void bindCustomGift(final CustomGiftTo gift) {
        // Status 1 means already applied; every other value shows the apply action.
        int applyStatus = gift.getApplyStatus();
        // The background is set on every bind, whatever the status.
        setBackground(getResources().getDrawable(R.drawable.shape_blue_5dp));
        if(1 == applyStatus){
            // 已经申请
            setText(getResources().getString(R.string.gift_applyed));
            // Clearing the listener stops a recycled button from still applying for the gift of an
            // earlier bind.
            setOnClickListener(null);
        }else {
            // 尚未申请
            setText(getResources().getString(R.string.gift_apply));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未登陆，直接跳转登陆
                    if (!AccountSession.isLoggedIn()) {
                        Navigator.openPhoneLoginForResult(ActivityTracker.getCurrentActivity(),
                                100);
                    } else {
                        // 用户登陆后申请礼包
                        GiftGrabHelper.applyCustomGift(ActivityTracker.getCurrentActivity(), gift);
                    }

                }
            });
        }
    }
}
