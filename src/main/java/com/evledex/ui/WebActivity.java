/*
 * Hosts a configurable WebView page opened by an intent that carries the URL, an optional title,
 * FAQ mode and payment values. setupViews reads the extras, configures the WebView and its
 * clients, and loads the start page. Pages on the app's own hosts, or local file pages, get extra
 * query parameters, auth headers and the "AndroidClient" JavaScript bridge. The bridge calls back
 * through the JsActions methods for login, sharing and launching apps. Back handling, file uploads
 * and activity results all use the current and first URLs recorded as pages finish, and a login
 * event reloads the page that asked for login.
 */
package com.evledex.ui;

import de.greenrobot.event.EventBus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.accountshare.AccountHelper;
import com.evledex.accountshare.UserTO;
import com.evledex.accountshare.core.AppUtil;
import com.evledex.account.AccountSession;
import com.evledex.d.model.LoginSucceededEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiParams;
import com.evledex.data.api.to.CustomerServiceTO;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.fragment.CustomerServiceDialog;
import com.evledex.fragment.ForumJsInterface;
import com.evledex.libcore.util.AppConfig;
import com.evledex.net.ServerConfig;
import com.evledex.pay.PayEventHelper;
import com.evledex.ui.widget.LoadingView;
import com.evledex.ui.widget.ShareDialog;
import com.evledex.util.AppUtils;
import com.evledex.util.JsonParser;
import com.evledex.util.Navigator;
import com.evledex.util.ShareHelper;
import com.evledex.util.StatsReporter;
import com.evledex.util.StorageUtil;
import com.evledex.util.ToastHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The JsActions methods are called by page script through the bridge. WebView runs those calls off
 * the main thread, so each one posts its work onto the WebView.
 */
public class WebActivity extends BaseActivity implements OnClickListener, ForumJsInterface.JsActions {

    /**
     * Request code that marks the file chooser's result in onActivityResult, so it is not confused
     * with other results.
     */
    private static final int FILECHOOSER_REQUESTCODE = 0x34D0;

    /**
     * Intent extra keys that setupViews reads, along with the payment extras below.
     */
    public static final String EXTRA_URL = "_url";
    public static final String EXTRA_TITLE = "_title";
    public static final String HOST_DIGUA = "portal.example";
    public static final String EXTRA_CLEAN_COOKIE = "clean_cookie";
    public static final String PAY_AMOUNT = "amount_pay";
    public static final String PAY_APP = "app_pay";
    public static final String PAY_STYLE = "style_pay";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_MD5 = "order_md5";
    public static final String LUCKY_AMOUNT = "lucky_amount";
    public static final String EXTRA_HAVE_MENU = "have_menu";
    public static final String EXTRA_IS_FAQ = "is_faq";

    /**
     * Together with HOST_DIGUA these make up the set of hosts isOwnHost checks; only pages on them
     * (or their subdomains) get the token parameters, headers and bridge.
     */
    private static final String SYG_HOST = "api.example";
    private static final String PAY_HOST = "pay.example";

    private String mTitle;
    private String mUrl;
    private boolean mIsFAQ;
    private WebView mWebView;

    /**
     * firstUrl starts as the intent URL but is replaced by the first URL that finishes loading, so
     * a redirected start page still counts as "first" when back is pressed; prevUrl takes the old
     * nowURL whenever a different URL finishes.
     */
    private String prevUrl = "";
    private String firstUrl = "";
    private boolean isFirst;

    private LoadingView loadingView;
    /**
     * The last URL reported by onPageFinished; retry and back handling use it.
     */
    private String nowURL;
    private ProgressBar mProgressBar;

    private PayEventHelper payHelper;

    /**
     * Payment values copied from the intent; getHeader sends them only when the start URL is on
     * PAY_HOST and payAppId is positive.
     */
    private String payAmount;
    private String luckyAmount;
    private long payAppId;
    private int payStyle;
    private String orderId;
    private String orderMd5;
    private ViewStub mFAQBottom;
    private TextView mBtnCoustomer;
    private View mVLine;
    private CustomerServiceTO mCustomerInfo;

    /**
     * Pending upload callbacks, one for the legacy API and one for the Lollipop API;
     * onActivityResult answers and clears them.
     */
    private ValueCallback<Uri> mUploadFile;
    private ValueCallback<Uri[]> mUploadFileLOLLIPOP;

    private Context context;

    /**
     * Extra HTTP headers sent with own-host loads. They are filled in setupViews only when the
     * start URL qualifies and refilled after login, so they stay empty otherwise.
     */
    private HashMap<String, String> mHeader = new HashMap<>();
    /**
     * When true, the next page start resets orientation to the user's choice and clears the flag.
     */
    private boolean setScreenOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupViews looks up views. Registering on EventBus lets
        // onEventMainThread receive login events until onDestroy unregisters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        setupViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {
        // The first onPageFinished after this uses isFirst to record firstUrl instead of prevUrl.
        isFirst = true;
        context = this;

        // EXTRA_URL must be present: mUrl.startsWith is called further down, so a null URL throws.
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        payAmount = getIntent().getStringExtra(PAY_AMOUNT);
        luckyAmount = getIntent().getStringExtra(LUCKY_AMOUNT);
        // A missing PAY_APP gives 0, which keeps getHeader out of the payment branch.
        payAppId = getIntent().getLongExtra(PAY_APP, 0);
        payStyle = getIntent().getIntExtra(PAY_STYLE, 0);
        orderId = getIntent().getStringExtra(ORDER_ID);
        orderMd5 = getIntent().getStringExtra(ORDER_MD5);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mIsFAQ = getIntent().getBooleanExtra(EXTRA_IS_FAQ, false);

        firstUrl = mUrl;
        nowURL = mUrl;
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        loadingView = (LoadingView) findViewById(R.id.loading);
        mWebView = (WebView) findViewById(R.id.webview);
        mFAQBottom = (ViewStub) findViewById(R.id.vs_faq);
        // setFAQ runs after the views are found because it reads the WebView's layout params and
        // inflates the stub.
        setFAQ();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();

        mProgressBar.setMax(100);

        // 清除登入数据
        if (getIntent().getBooleanExtra(EXTRA_CLEAN_COOKIE, false)) {
            cleanCookie();
        }
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // 启用数据库
        webSetting.setDatabaseEnabled(true);
        // 启用地理定位
        webSetting.setGeolocationEnabled(true);
        // 设置数据库及定位的数据库路径
        String dir = getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dir);
        webSetting.setGeolocationDatabasePath(dir);

        webSetting.setAppCacheEnabled(true);
        String appCacheDir = getDir("cache", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(appCacheDir);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 1024 * 1024 * 16 = 16,777,216 bytes of app cache.
        webSetting.setAppCacheMaxSize(1024 * 1024 * 16);
        webSetting.setAllowFileAccess(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Mixed HTTP content on HTTPS pages is allowed only in compact mode; otherwise the
        // platform default applies.
        if (AppConfig.isCompactMode()) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // payHelper must exist before any page loads, because URL interception, page-finished
        // handling and getUrlWithToken all call it.
        payHelper = new PayEventHelper(this, mWebView, payAppId);
        mWebView.setWebChromeClient(mClient);
        mWebView.setWebViewClient(new WebViewClient() {

            // Any SSL error cancels the request, so the page with the bad certificate does not
            // load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.isRedirect()) {
                    updateJsInterface(view, request.getUrl().toString());
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty URL is consumed, so nothing loads.
                if (TextUtils.isEmpty(url)) {
                    return true;
                }

                // Payment URLs that payHelper recognizes are consumed before any scheme checks.
                if (payHelper.handlePayUrl(url)) {
                    return true;
                }
                try {
                    Uri uri = Uri.parse(url);
                    // 其他协议交给系统处理
                    if (!"http".equals(uri.getScheme())
                            && !"https".equals(uri.getScheme())
                            && !"mqqopensdkapi".equals(uri.getScheme())
                            && !"file".equals(uri.getScheme())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        return true;
                    }

                    // The mqqopensdkapi scheme is passed to AppUtils.openUri instead of a generic
                    // view intent.
                    if ("mqqopensdkapi".equals(uri.getScheme())) {
                        AppUtils.openUri(context, uri);
                        return true;
                    }

                    updateJsInterface(view, url);
                    if (isOwnHost(url)) {
                        // host相同则添加token
                        view.loadUrl(getUrlWithToken(url), mHeader);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finished page runs this script, which passes the page's meta
                // description to window.getShareDesc.showDesc.
                if (!hasGetShareDesc) {
                    view.loadUrl("javascript:window.getShareDesc.showDesc(document.querySelector('meta[name=\"description\"]').getAttribute('content'));");
                    hasGetShareDesc = true;
                }
                super.onPageFinished(view, url);
                if (!TextUtils.isEmpty(url)) {
                    // Example: start A redirects to B, so firstUrl becomes B. Opening C then sets
                    // prevUrl to B and nowURL to C. A repeat finish of C leaves prevUrl alone.
                    if (isFirst) {
                        firstUrl = url;
                        isFirst = false;
                    } else {
                        if (!TextUtils.equals(url, nowURL)) {
                            prevUrl = nowURL;
                        }
                    }
                    nowURL = url;
                }
                payHelper.onPageLoaded();
                // Going offline makes the loading overlay show a network error with retry;
                // otherwise the overlay is hidden once a page finishes.
                if (!AppUtil.isNetworkConnected(WebActivity.this)
                        || loadingView == null || mWebView == null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.showVolleyError(new NetworkError());
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start leaves fullscreen, so the toolbar comes back.
                setFullScreen(false);
                if (setScreenOrientation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    setScreenOrientation = false;
                }
            }
        });

        // 本地文件或自家域名的url加入token、header及JS接口
        String loadUrl = mUrl;
        // The bridge is created only when the start URL is a file page or an own host. Otherwise
        // mJsInterface stays null and updateJsInterface never adds a bridge for the rest of this
        // activity, even on own-host pages reached later.
        if (mUrl.startsWith("file:///") || isOwnHost(mUrl)) {
            loadUrl = getUrlWithToken(mUrl);
            mHeader.clear();
            mHeader.putAll(getHeader());

            ForumJsInterface fji = new ForumJsInterface(this, this);
            mJsInterface = fji;
            mWebView.addJavascriptInterface(fji, "AndroidClient");
        }
        // For other hosts mHeader is empty here, so the page loads without extra headers.
        mWebView.loadUrl(loadUrl, mHeader);
        loadingView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads the last finished URL with the current headers. Without a
                // connection it only shows a toast and the error stays.
                if (mWebView != null && AppUtil.isNetworkConnected(WebActivity.this)) {
                    mWebView.loadUrl(nowURL, mHeader);
                    loadingView.showLoading();
                } else {
                    AppUtil.showToast(WebActivity.this, getString(R.string.no_data_connection));
                }
            }
        });
        // The toolbar is rebuilt last, after mIsFAQ is known, because FAQ mode changes its labels.
        customToolBar();

    }

    private void setFAQ() {
        // Outside FAQ mode the stub is never inflated, so mBtnCoustomer and mVLine stay null.
        if (!mIsFAQ) {
            return;
        }
        final View faqView = mFAQBottom.inflate();
        final FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mWebView.getLayoutParams();
        // The bar has no measured height until layout runs, so the margin is set in a posted task.
        // The margin keeps web content from sitting under the bar. The cast requires the WebView's
        // parent to be a FrameLayout.
        faqView.post(new Runnable() {
            @Override
            public void run() {
                layoutParams.bottomMargin = faqView.getMeasuredHeight();
                mWebView.setLayoutParams(layoutParams);
            }
        });
        faqView.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportEvent600102();
                Navigator.openFeedback(WebActivity.this);
            }
        });
        mVLine = findViewById(R.id.v_line);
        mBtnCoustomer = (TextView) faqView.findViewById(R.id.btn_service);
        // The service button is only wired up later, if the config response lists at least one
        // contact.
        loadCustomerServiceInfo();

    }

    private void loadCustomerServiceInfo() {
        // TypeToken keeps the generic DataTO<CustomerServiceTO> type so the JSON is parsed into
        // the nested data class.
        Type type = new TypeToken<DataTO<CustomerServiceTO>>() {
        }.getType();
        TypedRequest<DataTO<CustomerServiceTO>> request
                = new TypedRequest<>(SygApp.getInstance(), ApiUrls.getConfigUrl(), null, type);
        request.addListener(new LoginExpiredListener<DataTO<CustomerServiceTO>>(SygApp.getInstance()) {

            @Override
            public void onResponse(DataTO<CustomerServiceTO> response) {
                if (response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    mCustomerInfo = response.getData();
                    // && binds tighter than ||, so this returns when the data is null or when
                    // phone, QQ and WeChat are all empty. A single non-empty contact, such as only
                    // a phone, enables the button.
                    if (mCustomerInfo == null
                            || TextUtils.isEmpty(mCustomerInfo.getPhone())
                            && TextUtils.isEmpty(mCustomerInfo.getQq())
                            && TextUtils.isEmpty(mCustomerInfo.getWeChat())) {
                        return;
                    }
                    mBtnCoustomer.setEnabled(true);
                    mVLine.setVisibility(View.VISIBLE);
                    mBtnCoustomer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showServiceDialog();
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }
        );
        request.load();
    }

    private void showServiceDialog() {
        // The dialog is found by TAG and reused. It is added only if not already attached;
        // commitAllowingStateLoss avoids an exception when this runs after state was saved. If it
        // is already attached, its hidden dialog is shown again.
        if (mCustomerInfo == null) {
            return;
        }
        StatsReporter.reportEvent600103();

        CustomerServiceDialog dialog = (CustomerServiceDialog)
                getSupportFragmentManager().findFragmentByTag(CustomerServiceDialog.TAG);
        if (dialog == null) {
            dialog = CustomerServiceDialog.newInstance(mCustomerInfo);
        }
        if (!dialog.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, CustomerServiceDialog.TAG);
            ft.commitAllowingStateLoss();
        } else if (dialog.getDialog() != null) {
            dialog.getDialog().show();
        }
    }

    private void customToolBar() {
        // The toolbar's existing children are removed and replaced by the custom bar, whose back
        // and close views both route to onClick.
        mToolbar.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.dcn_webview_toobar, mToolbar);

        if (!AppConfig.isCompactMode()) {
            view.findViewById(R.id.action_bar_divider).setVisibility(View.VISIBLE);
        }

        TextView tvBack = (TextView) view.findViewById(R.id.webview_back);
        TextView tvClose = (TextView) view.findViewById(R.id.webview_action_bar_close);

        tvBack.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        // In FAQ mode the back label shows the FAQ title and close is hidden, so back is the only
        // exit from the bar.
        if (mIsFAQ) {
            tvBack.setText(getResources().getString(R.string.personal_faq));
            tvClose.setVisibility(View.GONE);
        }

    }

    /**
     * The older openFileChooser overloads all lead to the three-argument one. The accept type and
     * capture values are not passed on: showFileChooser always asks for images.
     */
    private WebChromeClient mClient = new WebChromeClient() {

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, "image/*", "Filedata");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, "Filedata");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType, String capture) {
            // Only one legacy request can be pending. An older one is answered with null first so
            // its page stops waiting.
            if (mUploadFile != null) {
                mUploadFile.onReceiveValue(null);
            }
            mUploadFile = valueCallback;
            showFileChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mUploadFileLOLLIPOP != null) {
                mUploadFileLOLLIPOP.onReceiveValue(null);
            }
            mUploadFileLOLLIPOP = filePathCallback;
            showFileChooser();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            mProgressBar.setProgress(progress);
            // The bar is visible while loading and hidden at 100.
            mProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }

    };

    /**
     * Set once the description script has been injected on the first finished page.
     */
    private boolean hasGetShareDesc;

    /**
     * Non-null only when the start URL qualified for the bridge; it is shared by every page that
     * is allowed it.
     */
    private ForumJsInterface mJsInterface;

    /**
     * Adds the bridge for file and own-host URLs and removes it for any other URL, so third-party
     * pages in the same WebView cannot call it.
     */
    private void updateJsInterface(WebView view, String url) {
        if (mJsInterface == null) {
            return;
        }
        if (url.startsWith("file:///") || isOwnHost(url)) {
            view.addJavascriptInterface(mJsInterface, "AndroidClient");
        } else {
            view.removeJavascriptInterface("AndroidClient");
        }
    }

    // goBack skips shouldOverrideUrlLoading, so the bridge is set here for the page it returns to.
    private void goBackWithBridge() {
        // The history index must be above 0 for there to be a page to return to. The bridge is set
        // for that page's URL before goBack starts.
        WebBackForwardList history = mWebView.copyBackForwardList();
        if (history.getCurrentIndex() > 0) {
            updateJsInterface(mWebView, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
        }
        mWebView.goBack();
    }

    /**
     * Builds the headers for own-host loads. Both token headers carry the logged-in user's token,
     * and neither is added without a token.
     */
    private Map<String, String> getHeader() {
        Map<String, String> headers = new HashMap<>();
        UserTO user = AccountSession.getUser();
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            headers.put("oa_at", user.getToken());
            headers.put("Auth-Access-Token", user.getToken());
        }
        ApiParams apiParams = ApiParams.getInstance(getApplicationContext());
        // The payment decision uses the start URL, not the current page, so every own-host page in
        // a payment session gets the same signed parameters.
        String host = Uri.parse(mUrl).getHost();
        Map<String, String> params;
        if (host != null && isDomainOrSubdomain(host, PAY_HOST) && payAppId > 0) {
            String sign = AccountHelper.getSignature(context);
            params = apiParams.buildRequestParams(mUrl, new String[]{
                    String.valueOf(payAppId)
                    , payAmount
                    , luckyAmount
                    , String.valueOf(payStyle)
                    , sign, orderId, orderMd5});
            // In the payment branch the signed parameters are sent as one JSON string in the HEAD
            // header. In the other branch each parameter becomes its own header.
            headers.put("HEAD", JsonParser.getInstance().toJson(params));
            headers.put("VERSION_CODE", apiParams.getVersionCode() + "");
        } else {
            params = apiParams.buildRequestParams(mUrl, new String[0]);
            headers.putAll(params);
        }
        return headers;
    }

    /** Whether url is on one of the app's own hosts, or on the server the setting points one at. */
    private static boolean isOwnHost(String url) {
        // The host is null for URLs such as file pages. Because && binds tighter,
        // ServerConfig.serves is still checked for each own host in that case.
        String host = Uri.parse(url).getHost();
        for (String own : new String[]{HOST_DIGUA, PAY_HOST, SYG_HOST}) {
            if (host != null && isDomainOrSubdomain(host, own) || ServerConfig.serves(url, own)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDomainOrSubdomain(String host, String domain) {
        // "m.pay.example" matches pay.example by the dot-prefixed suffix, but "xpay.example" does
        // not, because a bare suffix match is not enough.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private String getUrlWithToken(String url) {
        // Every call applies the same app id value.
        final String oaAppId = "YOUR_OA_APP_ID";
        Uri uri = Uri.parse(url);
        // The one PAY_HOST callback path is returned unchanged. Every other URL gets oa_appid,
        // mobile=2, _f=sdk and whatever payment parameters payHelper attaches.
        if (!TextUtils.equals(PAY_HOST + "/callback/alipayNewWap.do", uri.getHost() + uri.getPath())) {
            uri = appendQueryParameter(uri, "oa_appid", oaAppId);
            uri = appendQueryParameter(uri, "mobile", "2");
            uri = appendQueryParameter(uri, "_f", "sdk");
            uri = payHelper.attachPayParams(uri);
        }
        return uri.toString();
    }

    @TargetApi(11)
    private static Uri appendQueryParameter(Uri uri, String parameterName, String parameterValue) {
        if (!AppConfig.isHoneycombOrLater()) {
            return uri.buildUpon().appendQueryParameter(parameterName, parameterValue).build();
        }
        Set<String> names = new LinkedHashSet<>(uri.getQueryParameterNames());
        Uri.Builder builder = uri.buildUpon();
        if (!names.contains(parameterName)) {
            return builder.appendQueryParameter(parameterName, parameterValue).build();
        }
        builder = builder.clearQuery();
        for (String name : names) {
            builder.appendQueryParameter(name, name.equals(parameterName)
                    ? parameterValue : uri.getQueryParameter(name));
        }

        return builder.build();
    }

    private void cleanCookie() {
        // CookieSyncManager must be created before it is used. removeAllCookie clears the WebView
        // cookie store for the whole app, not only this page's cookies.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key checks cases in order. On the first page it goes through the payment check
        // in onBackPressed. On a payment page it closes directly. Otherwise it goes back in
        // history if possible, and if not, it falls to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null) {
                if (nowURL.equals(firstUrl)) {
                    onBackPressed();
                    return true;
                } else if (PayEventHelper.isPaymentPage(nowURL)) {
                    // 第三方支付界面没有后退
                    super.onBackPressed();
                    return true;
                } else if (mWebView.canGoBack()) {
                    goBackWithBridge();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when payHelper allows it; the close button and closeDialog both
        // pass through this check.
        if (payHelper.canExit()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cookies are cleared on every destroy, so the session does not carry over to the next
        // WebActivity.
        EventBus.getDefault().unregister(this);
        cleanCookie();
        if (payHelper != null) {
            payHelper.release();
        }

        if (mWebView != null) {
            // The WebView is detached from its parent before destroy and then set to null. The
            // null check in onKeyUp and onClick relies on that.
            mWebView.removeAllViews();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        ShareHelper.INSTANCE.dismissShareDialog();
        super.onDestroy();
    }

    /**
     * The page that asked for login. onEventMainThread reloads it once login succeeds.
     */
    private String referUrl;

    @Override
    public void doLogin() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The URL is read on the main thread before the login screen opens. The 4 passed
                // on matches the fromWhere value onEventMainThread checks.
                referUrl = mWebView.getUrl();
                // 打开登录页面
                Navigator.openPhoneLogin((Context) WebActivity.this, 4);
            }
        });
    }

    @Override
    public void bindPhone() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Navigator.openBindPhone(WebActivity.this);
            }
        });
    }

    @Override
    public void share(final String url) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                ShareHelper.INSTANCE.showShareDialog(WebActivity.this, new ShareDialog.ShareListener() {
                    @Override
                    public void shareWX() {
                        ShareHelper.shareToWechat(WebActivity.this, url);
                    }

                    @Override
                    public void shareQQ() {
                        ShareHelper.shareToQq(WebActivity.this, url);
                    }

                    @Override
                    public void copyLink() {
                        ShareHelper.copyText(WebActivity.this, url);
                    }
                });
            }
        });
    }

    @Override
    public void checkGameBalance() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                Navigator.openMineBalance(WebActivity.this, 2);
            }
        });
    }

    @Override
    public void openChargeGame(final String packageName) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The posted task may run after the activity is gone, so it stops there and also
                // on an empty package name.
                if (WebActivity.this.hasDestroyed()
                        || TextUtils.isEmpty(packageName)) {
                    return;
                }
                PackageManager packageManager = SygApp.getInstance().getPackageManager();
                // A null launch intent means the package is not installed or has no launcher
                // activity, so a toast is shown instead.
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WebActivity.this.context.startActivity(intent);
                } else {
                    ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.install_tips_this);
                }
            }
        });

    }

    @Override
    public void closeDialog() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        payHelper.handleActivityResult(intent);

        if (requestCode == FILECHOOSER_REQUESTCODE) {
            Uri res = intent != null && resultCode == Activity.RESULT_OK ?
                    intent.getData() : null;
            Uri result = null;
            if (res != null) {
                String filePath = StorageUtil.getPathFromUri(this, res);
                result = Uri.fromFile(new File(filePath));
            }

            // The legacy callback is answered first, and the method returns before the Lollipop
            // one is checked.
            if (mUploadFile != null) {
                mUploadFile.onReceiveValue(result);
                mUploadFile = null;
                return;
            }

            if (mUploadFileLOLLIPOP != null) {
                Uri[] parseResult = result == null ? null : new Uri[]{result};
                mUploadFileLOLLIPOP.onReceiveValue(parseResult);
                mUploadFileLOLLIPOP = null;
            }
        }
    }

    /**
     * Always asks for openable images.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                FILECHOOSER_REQUESTCODE);
    }

    @Override
    public void onClick(View v) {
        // Back on a later page leaves a payment page directly, or goes back in history. On the
        // first page there is no break, so control falls into the close case and goes through
        // onBackPressed.
        switch (v.getId()) {
            case R.id.webview_back:
                if (mWebView == null)
                    break;

                if (!nowURL.equals(firstUrl)) {
                    if (PayEventHelper.isPaymentPage(nowURL))
                        super.onBackPressed();
                    else
                        goBackWithBridge();
                    break;
                }

            case R.id.webview_action_bar_close:
                onBackPressed();
                break;
        }
    }

    private void setFullScreen(boolean fullscreen) {
        // Fullscreen hides the toolbar and sets the window fullscreen flag; leaving it restores
        // both.
        if (fullscreen) {
            if (mToolbar != null)
                mToolbar.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (mToolbar != null)
                mToolbar.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * EventBus calls this on the main thread. Only logins started by doLogin (fromWhere 4) with a
     * saved page and a logged-in user cause a reload. Headers are rebuilt first so the new token
     * is sent.
     */
    public void onEventMainThread(LoginSucceededEvent event) {
        if (event != null && event.fromWhere == 4
                && !TextUtils.isEmpty(referUrl) && AccountSession.getUser() != null) {
            // 刷新
            mHeader.clear();
            mHeader.putAll(getHeader());
            mWebView.loadUrl(getUrlWithToken(referUrl), mHeader);
        }
    }
}
