/*
 * Shows sign-in rules passed as HTML in the "rule_text" argument, with every link sent to an
 * in-app handler. onStart parses the HTML, swaps each URLSpan for a CustomURLSpan that calls
 * urlClickListener, and sets a movement method so the links react to touch. The listener opens
 * http and https links with Navigator.openWeb and passes other schemes to an activity that can
 * handle them, using the context stored during onStart.
 */
package com.evledex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.ui.widget.CustomURLSpan;
import com.evledex.ui.widget.TextViewFixTouchConsume;
import com.evledex.util.Navigator;

/**
 * 签到规则.
 */

public class SignRuleFragment extends Fragment {
  private View rootView;
  private TextView ruleTextView;
  private Context context;

  /**
   * Uses the context field, so it works only after onStart has assigned it.
   */
  private CustomURLSpan.OnUrlClickListener urlClickListener = new CustomURLSpan
          .OnUrlClickListener() {
    /**
     * 内容中的链接点击事件处理：
     * http/https 在应用内网页打开，其他 scheme 交给系统能处理的页面。
     */
    @Override
    public void onUrlClick(String url) {
      if (TextUtils.isEmpty(url)) {
        return;
      }
      try {
        Uri uri = Uri.parse(url);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
          Navigator.openWeb(context, "", url);
        } else {
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          // When no activity can handle the URI, the click is silently dropped.
          if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (!(context instanceof Activity)) {
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
          }
        }
      } catch (Exception ex) {
        // Any parse or start failure is only printed, so a failing link does not pass an exception
        // up to the click handling.
        ex.printStackTrace();
      }
    }
  };


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The view is inflated once and reused. The detach below lets it be returned again even if an
    // old container still holds it.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_sign_rule, container, false);
      ruleTextView = (TextView) rootView.findViewById(R.id.sign_rule_text);
    }
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    context = getActivity();
    // The text is set on every start, so it is rebuilt each time the fragment becomes visible.
    // Without arguments the text view keeps its layout content.
    Bundle args = getArguments();
    if (args != null) {
      String ruleText = args.getString("rule_text");
      //处理Html中的链接跳转Url
      ruleTextView.setText(fixHtmlSpan(ruleText, urlClickListener));
      //设置链接点击的触摸处理
      ruleTextView.setMovementMethod(TextViewFixTouchConsume.TouchConsumeMovement
                                             .getInstance());
    }
  }

  /**
   * 改变原生点击动作
   */
  private SpannableStringBuilder fixHtmlSpan(String htmlTextString,
                                             CustomURLSpan.OnUrlClickListener clickListener) {
    Spanned htmlText = Html.fromHtml(htmlTextString);
    // This cast relies on Html.fromHtml returning a SpannableStringBuilder, which lets spans be
    // removed and added in place.
    SpannableStringBuilder builder = (SpannableStringBuilder) htmlText;
    URLSpan[] urlSpanArray = builder.getSpans(0, builder.length(), URLSpan.class);
    // Each replacement keeps the link's URL and exact character range. SPAN_EXCLUSIVE_EXCLUSIVE
    // keeps text inserted at either edge outside the link.
    for (URLSpan span : urlSpanArray) {
      String url = span.getURL();
      int start = builder.getSpanStart(span);
      int end = builder.getSpanEnd(span);
      //清除URLSpan
      builder.removeSpan(span);
      CustomURLSpan customURLSpan = new CustomURLSpan(url, clickListener);
      builder.setSpan(customURLSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return builder;
  }
}
