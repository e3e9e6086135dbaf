/*
 * Collects a card number, asks the server to bind it, and then either shows server-supplied HTML
 * in a WebView or passes an order number to the caller for payment. A caller may instead set HTML
 * before the dialog is created; onCreate then skips the input form and loads that HTML straight
 * away. The next-step click sends bindCard with request code 14, and handleResponse branches on
 * the reply's tokenPay. The loaded page reports back through JsBridge.Finish, while
 * submitBindResult sends bindCB with code 15, whose reply reports the bound card. cardNumber,
 * orderId and resCode carry values from one step to the next, so each later step reads what an
 * earlier one stored.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.base.LoadingDialog;
import pay.winner.cn.paylibrary.request.ServerRequest;
import pay.winner.cn.paylibrary.utils.InputWatcher;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.ToastUtils;

/**
 * A dialog to display two kinds of views, one of which is a card number input box, and the other is a WebView to display a webpage
 *
 */
public class CardTokenDialog extends LoadingDialog implements InputWatcher.InputLengthListener {

    // variables
    private String deviceId, cardNumber = "", orderId = "";
    /**
     * html and htmlLoaded are read only in initWebView, which onCreate calls, so setHtml has to be
     * called before the dialog is first shown to have any effect.
     */
    private String html = "";
    /**
     * Mode from the code-14 reply: 0 shows the returned HTML, 2 requests payment with the returned
     * order number, and any other value leaves the dialog unchanged.
     */
    private int tokenPay = 0;
    /**
     * Holds the value last passed to submitBindResult; the code-15 reply reports the card as bound
     * only when this is 1.
     */
    private int resCode = 0;
    private boolean htmlLoaded = false;
    /**
     * Picks which callback a non-zero Finish from the page fires: onFinished when true, onBound
     * otherwise.
     */
    private boolean finishOnSuccess = false;
    private CardTokenCallback callback;
    // views
    private EditText inputField;
    private ImageView closeButton;
    private WebView webView;
    private WebSettings webSettings;
    private Button nextButton;

    // listeners
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's ID is compared with IDs resolved by name through MResource, the
            // same lookup bindListeners uses when it attaches this listener.
            int id = view.getId();
            // click the clear button to empty the input
            if (id == MResource.getResourceId(getContext(),"id","payDCTokenClose"))
                inputField.setText("");
                // click the back button to exit
            else if (id == MResource.getResourceId(getContext(),"id","payDCTokenBack")) {
                confirmExit();
            }
            // click the next step button
            else if (id == MResource.getResourceId(getContext(),"id","payDCTokenNextStep")) {
                // The card is normalized before the empty check, so input that normalizes to
                // nothing sends no request and shows nothing.
                cardNumber = ParamUtils.normalizeCard(getContext(), inputField.getText().toString().trim());
                if (!ParamUtils.isEmpty(cardNumber)) {
                    try {
                        // request card binding from the server
                        JSONObject reqData = new JSONObject();
                        reqData.put("card", cardNumber);
                        reqData.put("did", deviceId);
                        // Code 14 is how handleResponse recognizes the reply to this request; both
                        // flags passed to the base class's setRequestFlags are true here.
                        ServerRequest.sendRequest(14, getContext(), "bindCard", reqData, setRequestFlags(true, true));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * callback interface
     */
    public interface CardTokenCallback {
        // request payment with the order number
        void onPayRequested(String orderId);
        // bind card success
        void onBound(String card);
        // close the pop card binding page
        void onFinished();
    }

    /**
     * class for webpage interacting with Android APP
     */
    public class JsBridge {
        // WebView calls this on its own thread; the work is posted to the main thread.
        @JavascriptInterface
        public void Finish(final int resCode) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // A resCode of 0 skips both callbacks but still dismisses, so the page can
                    // close the dialog without reporting a result.
                    if (resCode != 0) {
                        hideKeyboard();
                        // cardNumber is the value normalized on the last next-step click; onBound
                        // gets it with a suffix, e.g. 1234 becomes "1234;card".
                        if (finishOnSuccess) callback.onFinished();
                        else callback.onBound(cardNumber + ";card");
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * constructor for bound card pop - up window
     *
     * @param context
     * @param deviceId
     */
    public CardTokenDialog(Context context, String deviceId, CardTokenCallback callback) {
        // The style is looked up by name; deviceId is sent as did with every bindCard request.
        super(context, MResource.getResourceId(context,"style","payTranscuteStyle"));
        this.deviceId = deviceId;
        this.callback = callback;
    }

    // setters

    /**
     * set html, and the dialog will be shown as a WebView
     *
     * @param html html script
     */
    public void setHtml(String html) {
        // initWebView needs both this flag and non-empty html to choose the WebView layout; empty
        // html falls back to the input box.
        this.htmlLoaded = true;
        this.html = html;
    }

    /**
     * set finish on success
     */
    public void setFinishOnSuccess(boolean finishOnSuccess) {
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  parameter setting of pop window
        this.setContentView(MResource.getResourceId(getContext(),"layout","pay_dialog_card_token_layout"));
        Configuration mConfiguration = getContext().getResources().getConfiguration(); //Get screen direction
        int ori = mConfiguration.orientation; //Get screen direction
        // Landscape fills the screen, portrait docks the dialog to the bottom, and any other
        // orientation leaves the window layout as the style sets it.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //Horizontal screen
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //Vertical screen
            //get the Window object of this dialog
            Window window = this.getWindow();
            //Set the width and height
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // The division runs first, e.g. a 1920 px screen gives 1920 / 8 * 7 = 1680 px, and a
            // 1000 px screen gives 125 * 7 = 875 px.
            params.height = ParamUtils.getScreenHeight(getContext()) / 8 * 7; //Set the properties of the dialog box
            params.width = ParamUtils.getScreenWidth(getContext());
            window.setAttributes(params);
        }
        // bind the loading views
        this.bindLoadingViews();
        // bind views
        this.bindViews();
        //WebView binding Settings
        this.initWebView();
        // bind listeners
        this.bindListeners();
    }

    /**
     * bind views
     */
    private void bindViews() {
        // input box ......
        inputField = (EditText) this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenInputET"));
        closeButton = (ImageView) this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenClose"));

        // This ID has to resolve to a WebView, because the result is cast directly.
        webView = (WebView) this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenWebLayout"));
        nextButton = (Button) this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenNextStep"));
    }

    /**
     * bind listeners
     */
    private void bindListeners() {
        // apply various input listeners
        inputField.addTextChangedListener(new InputWatcher(inputField, this));
        // All three click targets share clickListener, which tells them apart by view ID.
        closeButton.setOnClickListener(clickListener);
        this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenBack")).setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }


    /**
     * Uses webView and nextButton, so onCreate calls it after bindViews.
     */
    private void initWebView() {
        //WebView binding Settings
        webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript must be on for the page to reach the JsBridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        //Communicate with js interaction
        webView.addJavascriptInterface(new JsBridge(), "MyShare");
        webView.setWebChromeClient(new WebChromeClient());
        // Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        if (this.htmlLoaded && !ParamUtils.isEmpty(html)) {  // load HTML directly
            this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenInputLayout")).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {  // show input box
            this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenInputLayout")).setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleResponse(JSONObject data, String error, int requestCode, int responseCode) {
        // The base class handles the reply first; nothing below runs unless this dialog is still
        // showing.
        super.handleResponse(data, error, requestCode, responseCode);
        if (this.isShowing()) {
            // Only responseCode 1 is acted on; any other code for 14 or 15 is left to the base
            // class.
            if (14 == requestCode && 1 == responseCode) {
                try {
                    // parse data
                    tokenPay = data.optInt("tokenPay");
                    // show the page returned by the server
                    if (tokenPay == 0) {
                        // load HTML
                        orderId = data.optString("orderId");
                        // Hiding the input layout here also changes confirmExit from an immediate
                        // close into a confirmation prompt.
                        webView.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenInputLayout")).setVisibility(View.GONE);
                        webView.loadDataWithBaseURL(null, data.optString("html"), "text/html", "UTF-8", null);
                    }
                    // request payment with the returned order number
                    else if (tokenPay == 2) {
                        // In this branch the order number comes from the tn field; when it is
                        // empty, the orderNo string is shown as a toast and no callback is made.
                        orderId = data.optString("tn");
                        if (!ParamUtils.isEmpty(orderId)) callback.onPayRequested(orderId);
                        else ToastUtils.showToast(getContext(), getContext().getString(MResource.getResourceId(getContext(),"string","orderNo")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (15 == requestCode && 1 == responseCode) {
                try {
                    // bind result submitted
                    if (resCode == 1) {
                        // resCode was stored by submitBindResult before the request went out, so
                        // this matches the result that was submitted.
                        callback.onBound(cardNumber + ";card");
                        this.dismiss();
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * submit binding result
     *
     * @param resCode the response code
     * @param fail    first request flag
     * @param error   second request flag
     */
    public void submitBindResult(int resCode, boolean fail, boolean error) {
        try {
            // Stored before sending so the code-15 reply can be checked against it in
            // handleResponse.
            this.resCode = resCode;
            JSONObject reqData = new JSONObject();
            // orderId is set by an earlier code-14 reply; without one, tn is sent with its initial
            // value.
            reqData.put("tn", orderId);
            reqData.put("resCode", resCode);
            // The fail and error flags are passed unchanged to setRequestFlags.
            ServerRequest.sendRequest(15, this.getContext(), "bindCB", reqData, setRequestFlags(fail, error));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onInputLengthChanged(int inputLength) {
        // InputWatcher reports the text length, so the clear button appears only while there is
        // text to clear.
        closeButton.setVisibility(inputLength > 0 ? View.VISIBLE : View.GONE);
    }

    // hide keyboard
    private void hideKeyboard() {
        // peekDecorView returns null until the window's view exists; in that case there is no
        // window token and nothing is hidden.
        View v = this.getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // confirm exit
    private void confirmExit() {
        // While the input form is visible the dialog closes at once; once the WebView is shown, an
        // alert asks the user to confirm before leaving the page.
        if (this.findViewById(MResource.getResourceId(getContext(),"id", "payDCTokenInputLayout")).getVisibility() == View.VISIBLE)  {
            this.hideKeyboard();
            this.dismiss();
        } else {
            new AlertDialog.Builder(getContext(),MResource.getResourceId(getContext(),"style","MyAlertDialogStyle")).setMessage(getContext().getString(MResource.getResourceId(getContext(),"string","addCardHint"))).setCancelable(false)
                    .setPositiveButton(getContext().getString(MResource.getResourceId(getContext(),"string","notarize")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hideKeyboard();
                            dismiss();
                        }
                    }).setNegativeButton(getContext().getString(MResource.getResourceId(getContext(),"string","cancel")), new DialogInterface.OnClickListener() {
                // Cancel does nothing itself; the alert closes and this dialog stays open.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here; repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
