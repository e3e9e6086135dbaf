/*
 * Shows the user's game gifts in a list, with an in-page web view for claiming a gift and an
 * overlay for its details. onCreateView binds the views and sends request 22 for the stored uId
 * and PaySDK.gameId; the base callbacks route the reply to onDataReceived, which rebuilds the gift
 * list from the data array, or to onFailed, which swaps the list for the failure layout. The raw
 * JSON array is kept in giftData so the details overlay reads fields at the same position the
 * adapter reports, while gifts holds the PayItem titles and game ids used by the list and the
 * claim URL.
 */
package pay.winner.cn.paylibrary.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pay.winner.cn.paylibrary.adapter.KacListAdapter;
import pay.winner.cn.paylibrary.base.PayBaseFragment;
import pay.winner.cn.paylibrary.model.PayItem;
import pay.winner.cn.paylibrary.request.ServerRequest;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefUtils;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.ToastUtils;

public class GiftFragment extends PayBaseFragment implements KacListAdapter.KacItemListener {

    private View rootView = null;
    private KacListAdapter adapter;
    private ListView giftList;
    private List<PayItem> gifts = new ArrayList<>();
    private TextView emptyView;
    /**
     * Raw data array of the last successful load; it stays null until then, and the details
     * overlay fills in nothing while it is null.
     */
    private JSONArray giftData = null;

    private LinearLayout webContainer, detailsContainer;
    private TextView webTitle, detailName, detailRecvTime, detailPayTime, detailExplain;
    private WebView webView;
    private WebSettings settings;

    /**
     * Empty hook, called after every other view is bound and before the first load.
     */
    private void setupViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is bound before loadGifts runs, because the callbacks it leads to write to
        // giftList, failLayout, emptyView and the loading layout.
        rootView = inflater.inflate(MResource.getResourceId(getActivity(), "layout", "pay_fragment_kac"), container, false);
        giftList = (ListView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "PayKACListView"));
        emptyView = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "noKAC"));
        bindLoadingViews(rootView);
        bindFailView(rootView);
        initWebView();
        initDetailView();
        setupViews();
        loadGifts(true);
        return rootView;
    }

    private void initWebView() {
        webContainer = (LinearLayout) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACWeb"));
        webTitle = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACTitle"));
        webView = (WebView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACWebView"));
        settings = webView.getSettings();
        // JavaScript, DOM storage, databases and geolocation are enabled and caching is off, while
        // pages loaded from file URLs may not read other file or universal origins.
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // return false表示执行h5原本的alert弹出框，如果返回true则表示使用客户端的弹出框
                return super.onJsAlert(view, url, message, result);
            }

            // Every origin that asks for location is granted it without a prompt to the user.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,  GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false); //注意个函数，second参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles starting with http are skipped, so a page whose title is just its URL
                // leaves the header text unchanged.
                if (title != null && !title.startsWith("http")) {
                    webTitle.setText(title);
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Nothing is ever downloaded; an http or https URL only brings the NoDownload
                // toast, and other URLs are ignored without a message.
                if (!ParamUtils.isEmpty(url) && url.startsWith("http")) {
                    ToastUtils.showToast(getActivity(), getString(MResource.getResourceId(getActivity(), "string", "NoDownload")));
                }
            }
        });
        rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(null);
                webContainer.setVisibility(View.GONE);
            }
        });
    }

    private void initDetailView() {
        detailsContainer = (LinearLayout) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACDetails"));
        detailName = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACDTitle"));
        detailRecvTime = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACDRTime"));
        detailPayTime = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACDPTime"));
        detailExplain = (TextView) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACD"));

        rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payKACDClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the stored uId and PaySDK.gameId as request 22; setOptions makes this fragment the
     * callback, with toasts always on and the loading flag taken from the argument.
     */
    private void loadGifts(boolean showLoading) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uId", PrefUtils.getValue(getActivity(), "uId"));
            jsonObject.put("gameId", PaySDK.gameId);
            // The 22 here is the same number onDataReceived and onFailed test to recognise this
            // reply.
            ServerRequest.sendUserRequest(22, getActivity(), "game/getSDKGift", jsonObject, setOptions(showLoading, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataReceived(JSONObject resp, String data, int what, String result) {
        super.onDataReceived(resp, data, what, result);
        // Only request 22 is handled; a respCode other than "00" hides the list (keeping its
        // space) and shows the failure layout.
        if (22 == what) {
            if ("00".equals(result)) {
                giftList.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);

                // gifts is cleared and refilled in place because the adapter holds this same list;
                // for example, a data array of three objects yields three PayItems, each titled by
                // giftname and carrying its gameId.
                giftData = resp.optJSONArray("data");
                gifts.clear();
                for (int i = 0; i < giftData.length(); i++) {
                    JSONObject tmp = giftData.optJSONObject(i);
                    gifts.add(new PayItem().setTitle(tmp.optString("giftname")).setGameId(tmp.optString("gameId")));
                }
                refreshAdapter();
                // The empty text reflects only a successful load; with zero gifts it is shown over
                // the empty list, and failures leave it as it was.
                if (gifts.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                giftList.setVisibility(View.INVISIBLE);
                failLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailed(int what, com.b.a.f.h response) {
        super.onFailed(what, response);
        // Transport failures for request 22 show the failure layout after the base class has
        // toasted the reason, since loadGifts always turns toasts on.
        if (22 == what) {
            giftList.setVisibility(View.INVISIBLE);
            failLayout.setVisibility(View.VISIBLE);
        }
    }


    private void refreshAdapter() {
        // The adapter is created once with the shared gifts list and attached to the current list
        // view; later loads only notify it.
        if (adapter == null) {
            adapter = new KacListAdapter(getActivity(), gifts, this);
        }
        // A list view made by a later onCreateView has no adapter, so the kept adapter is attached
        // to it rather than only notified.
        if (giftList.getAdapter() != adapter) {
            giftList.setAdapter(adapter);
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The failure layout's retry button reloads the gifts with the loading layout shown.
     */
    @Override
    public void onRetry(View v) {
        super.onRetry(v);
        loadGifts(true);
    }

    /**
     * Opens the claim page for the tapped gift; the URL carries that gift's gameId and the stored
     * uIdToken (empty when none is stored) and is passed through ServerRequest.url before loading.
     */
    @Override
    public void onReceiveClick(int position) {
        webContainer.setVisibility(View.VISIBLE);
        webView.loadUrl(ServerRequest.url("https://portal.vendor.example/bfm.html#/sdkuserGift/" + gifts.get(position).getGameId() + "?token=" + PrefUtils.getString(getActivity(), "uIdToken", "")));
    }

    /**
     * The overlay opens even while giftData is null, and then its text fields keep their earlier
     * values; position indexes the raw array, which lines up with gifts because both were filled
     * in the same order.
     */
    @Override
    public void onDetailsClick(int position) {
        try {
            detailsContainer.setVisibility(View.VISIBLE);
            if (giftData != null) {
                JSONObject tmp = giftData.optJSONObject(position);
                detailName.setText(tmp.optString("giftname"));
                detailRecvTime.setText(tmp.optString("btime") + "--" + tmp.optString("etime"));
                detailPayTime.setText(tmp.optString("btime") + "--" + tmp.optString("etime"));
                detailExplain.setText(tmp.optString("giftexplain"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
