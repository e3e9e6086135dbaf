/*
 * Sets a TextView's text with a dp-based absolute size applied to one character range.
 */
package com.evledex.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

/**
 * 简单文本设置对应span工具类
 */
public final class TextSpanUtils {

    public static void setAbsoluteSizeText(TextView tv,String text,int from ,int to ,int size){
        if(tv != null){
            SpannableStringBuilder sp = new SpannableStringBuilder(text);
            // from and to index into text and must lie within its length. size is in dp and is
            // converted to pixels before the span is built.
            sp.setSpan(new AbsoluteSizeSpan(SystemUtil.dpToPx(size, tv.getContext())), from, to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv.setText(sp);
        }
    }
}
