/*
 * Adds a clear icon to the right of an EditText that shows while the field has focus and contains
 * text, and empties the field when the icon is tapped. The constructor registers this helper as
 * the focus, text and touch listener, which replaces any focus or touch listener already set on
 * the field. Focus and text changes toggle the icon. Touches check whether a finger lifted over
 * the icon before passing the event on.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evledex.R;

/**
 * 给EditText添加一键清除图标
 */
public final class EditClearHelper implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    private Context context;
    private EditText editText;

    private Drawable clearIcon;

    public EditClearHelper(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
        clearIcon = this.context.getResources().getDrawable(R.drawable.ic_close);
        // Explicit bounds are needed because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, uses the drawable's own bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        this.editText.setOnFocusChangeListener(this);
        this.editText.addTextChangedListener(this);
        this.editText.setOnTouchListener(this);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(editText.getText().length() > 0);
            // Moves the cursor to the end of the text when focus is gained.
            editText.setSelection(editText.getText().toString().length());
        } else {
            setClearIconVisible(false);
        }
    }

    public final void setClearIconVisible(boolean visible) {
        Drawable rightIcon = visible ? clearIcon : null;
        // Keeps the left, top and bottom drawables and swaps only the right one.
        editText.setCompoundDrawables(editText.getCompoundDrawables()[0],
                editText.getCompoundDrawables()[1], rightIcon,
                editText.getCompoundDrawables()[3]);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every text change, focused or not; empty text hides the icon.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (editText.getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
            // EditText宽度 - 右内边距 - 清除图标宽度 ＜ 手指触摸的坐标X ＜ EditText宽度 - 右内边距
            boolean touchable = event.getX() > (editText.getWidth()
                    - editText.getPaddingRight() - clearIcon
                    .getIntrinsicWidth())
                    && (event.getX() < editText.getWidth()
                    - editText.getPaddingRight());
            // For example, width 600, right padding 20 and an icon 48 wide mean a lift at x
            // between 532 and 580 clears the text.
            if (touchable) {
                editText.setText("");
            }
        }
        // Every event still reaches the EditText's own handler, and its result is returned, so
        // normal cursor and focus handling happens, also after a clear.
        return editText.onTouchEvent(event);
    }

    public final void detach() {
        editText = null;
        context = null;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

}
