/*
 * Shows the R.layout.pop_identity_type content inside a full-screen PopupWindow. A translucent
 * dark overlay fills the window and dismisses the popup when tapped. The constructor makes the
 * overlay the content view and adds the inflated view to it, at the width a subclass returns from
 * getPopupWidth. The inflated view is made clickable so taps on it stop there.
 */
package com.evledex.account.guild;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evledex.R;

/**
 * 把 PopupWindow 的透明显示区域拉伸到全屏来实现了点击空白处关闭对话框。
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected RelativeLayout overlay;
    protected Context context;
    protected View popupView;
    protected View anchorView;

    public BasePopupWindow(Context context, View anchorView) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.anchorView = anchorView;
        this.overlay = new RelativeLayout(context);
        this.overlay.setBackgroundColor(Color.parseColor("#66000000"));
        this.overlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        setContentView(this.overlay);
        popupView = LayoutInflater.from(context).inflate(R.layout.pop_identity_type, null);
        // 拦截点击，避免触发背景的关闭
        popupView.setClickable(true);
        // The field is read from the inflated view, not from the constructor argument, which
        // shadows it inside the constructor.
        this.context = popupView.getContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getPopupWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.overlay.addView(popupView, params);

        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /**
     * Called from the base constructor before subclass field initializers run, so implementations
     * must not depend on their own instance fields.
     */
    protected abstract int getPopupWidth();
}
