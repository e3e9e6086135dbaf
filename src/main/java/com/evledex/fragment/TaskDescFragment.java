/*
 * Shows a mission description as HTML in a WebView once a MissionInfoTO event arrives through
 * EventBus. The root view is inflated once and detached from any old parent before reuse.
 * Registration happens on each view creation and is removed in onDestroyView. Every link the page
 * tries to follow opens through Navigator.openWeb instead of inside this WebView.
 */
package com.evledex.fragment;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evledex.R;
import com.evledex.data.api.to.MissionInfoTO;
import com.evledex.util.Navigator;

/**
 * 任务描述.
 */

public class TaskDescFragment extends UriObserverFragment {
  private View rootView;
  private WebView webView;

  private WebChromeClient chromeClient = new WebChromeClient() {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_task_desc, null);
    }
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    EventBus.getDefault().register(this);
    webView = (WebView) rootView.findViewById(R.id.webview);
    // UTF-8 is the default text encoding, and setBlockNetworkImage(false) lets remote images in
    // the description load.
    webView.getSettings().setDefaultTextEncodingName("utf-8");
    webView.setWebChromeClient(chromeClient);
    webView.getSettings().setBlockNetworkImage(false);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Navigator.openWeb(context, "", url);
        // Returning true stops the WebView from loading the URL itself, so the description stays
        // on screen.
        return true;
      }
    });
    return rootView;
  }

  public void onEventMainThread(MissionInfoTO missionInfoTO) {
    // The handler assumes onCreateView has already assigned webView.
    webView.loadDataWithBaseURL(null, missionInfoTO.getDescription(), "text/html", "utf-8", null);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }
}
