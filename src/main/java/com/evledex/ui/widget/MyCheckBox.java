/*
 * A TextView that behaves as a checkbox, keeping its checked state in its own field and showing a
 * checked or unchecked left drawable. Clicks toggle the state through setSelected, which updates
 * the drawable and notifies the listener only on a real change, and isSelected reports the same
 * field. An optional attribute lock stops clicks from unchecking the box once it is checked.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evledex.R;

public class MyCheckBox extends TextView {
    @DrawableRes
    private int checkedDrawable;
    @DrawableRes
    private int uncheckedDrawable;
    // when set, a click no longer unchecks the box once it is checked
    private boolean lockOnceChecked;
    private OnCheckedChangeListener listener;
    private boolean checked;


    public MyCheckBox(Context context) {
        this(context, null);
        initView();
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCheckBox);
            // Attributes are read by index, so 0, 1 and 2 must match the order of attributes in
            // the MyCheckBox styleable. Missing drawables fall back to the default checkbox
            // images.
            lockOnceChecked = typedArray.getBoolean(0, false);
            checkedDrawable = typedArray.getResourceId(1, R.drawable.checkbox_true);
            uncheckedDrawable = typedArray.getResourceId(2, R.drawable.checkbox_false);
            typedArray.recycle();
        } else {
            checkedDrawable = R.drawable.checkbox_true;
            uncheckedDrawable = R.drawable.checkbox_false;
        }
        initView();
    }

    private void initView() {
        int padding = getResources().getDimensionPixelOffset(R.dimen.checkbox_padding_text);
        setTextColor(getResources().getColor(R.color.text_grey));
        setCompoundDrawablePadding(padding);
        setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, 0, 0, 0);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock only blocks clicks; calling setSelected(false) from code still unchecks
                // the box.
                if (lockOnceChecked && checked) {
                    return;
                }
                MyCheckBox.this.setSelected(!checked);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        if (checked != selected) {
            checked = selected;
            if (checked) {
                setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, 0, 0, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, 0, 0, 0);
            }
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    /**
     * Changes only the icon; the checked state and listener are untouched.
     */
    public void showUncheckedDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(uncheckedDrawable, 0, 0, 0);
    }

    public void showCheckedDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, 0, 0, 0);
    }

    @Override
    public boolean isSelected() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

}
