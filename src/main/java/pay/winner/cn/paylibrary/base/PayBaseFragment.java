/*
 * Base fragment that is its own request callback: onStart shows the loading layout when enabled,
 * onSucceed parses the body as JSON, may toast its decoded respMsg and passes the object and its
 * respCode to onDataReceived, onFailed toasts a text chosen by exception type, and onFinish hides
 * the loading layout. The loading and toast flags are set by setOptions and read when each
 * callback runs, not when a request is sent. Subclasses bind the loading and failure views from
 * their own layout and override onDataReceived and onRetry.
 */
package pay.winner.cn.paylibrary.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.b.a.e.f;
import com.b.a.e.g;
import com.b.a.f.c;
import com.b.a.f.h;

import java.net.ProtocolException;
import java.net.URLDecoder;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ParamUtils;
import pay.winner.cn.paylibrary.utils.ToastUtils;

public class PayBaseFragment extends Fragment implements c {

    @Override
    public void onStart(int what) {
        try {
            if (showLoading) {
                showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSucceed(int what, h response) {
        // The value of response.b() is cast to String and must hold a JSON object; otherwise the
        // JSONException is caught below and onDataReceived is never called.
        String resp = (String) response.b();
        try {
            JSONObject obj = new JSONObject(resp);
            if (showToast) {
                String msg = obj.optString("respMsg");
                if (!ParamUtils.isEmpty(msg)) {
                    msg = URLDecoder.decode(msg, "UTF-8");
                    ToastUtils.showToast(getActivity(), ParamUtils.formatMessage(msg));
                }
            }
            // Subclasses get both the parsed object and the raw text, with respCode as result (an
            // empty string when absent). Anything a subclass throws here is caught and printed by
            // the surrounding try.
            onDataReceived(obj, resp, what, obj.optString("respCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDataReceived(JSONObject resp, String data, int what, String result) {
    }

    @Override
    public void onFailed(int what, h response) {
        try {
            if (showToast) {
                // The text is picked by the exception's class, tested in this order; anything
                // unmatched gets the checkNetwork text with "01" appended. With toasts off nothing
                // is shown and failMessage keeps its previous value.
                Exception code = response.c();
                code.printStackTrace();
                if (code instanceof com.b.a.e.a_2) {
                    failMessage = getActivity().getString(MResource.getResourceId(getActivity(), "string", "checkNetwork"));
                } else if (code instanceof f) {
                    failMessage = getActivity().getString(MResource.getResourceId(getActivity(), "string", "networkTimeout"));
                } else if (code instanceof com.b.a.e.h) {
                    failMessage = getActivity().getString(MResource.getResourceId(getActivity(), "string", "ERRORServerFound"));
                } else if (code instanceof g) {
                    failMessage = getActivity().getString(MResource.getResourceId(getActivity(), "string", "urlError"));
                } else if (code instanceof com.b.a.e.b_2) {
                    failMessage = getActivity().getString(MResource.getResourceId(getActivity(), "string", "NoCacheFound"));
                } else if (code instanceof ProtocolException) {
                    failMessage = getActivity().getString(MResource.getResourceId(getActivity(), "string", "protocolError"));
                } else {
                    failMessage = getActivity().getString(MResource.getResourceId(getActivity(), "string", "checkNetwork")) + "01";
                }
                ToastUtils.showToast(getActivity(), failMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the loading layout even when the loading flag was off, so any finishing request clears
     * a layout shown earlier.
     */
    @Override
    public void onFinish(int what) {
        try {
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The root view must contain both fail_load_layout and btn_anew, since the listener is set on
     * the looked-up view without a null check. The retry button forwards to onRetry, which does
     * nothing here.
     */
    public void bindFailView(View rootView) {
        failLayout = (RelativeLayout) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "fail_load_layout"));
        rootView.findViewById(MResource.getResourceId(getActivity(), "id", "btn_anew")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry(v);
            }
        });
    }

    public void onRetry(View v) {
    }

    public void bindLoadingViews(View rootView) {
        loadingLayout = (LinearLayout) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payLoadingLayout"));
        loadingBar = (ProgressBar) rootView.findViewById(MResource.getResourceId(getActivity(), "id", "payLoading"));
    }

    /**
     * Both visibility methods do nothing until bindLoadingViews has found payLoadingLayout.
     */
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void releaseLoading() {
        if (loadingBar != null) {
            loadingBar.setIndeterminateDrawable(null);
        }
        loadingBar = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseLoading();
    }

    private LinearLayout loadingLayout;
    public RelativeLayout failLayout;
    private ProgressBar loadingBar;

    private boolean showLoading;
    private boolean showToast = true;

    public String failMessage = "";

    /**
     * Stores both flags on this fragment and returns it as the callback, so a later call changes
     * the flags for replies still pending.
     */
    public c setOptions(boolean showLoading, boolean showToast) {
        this.showLoading = showLoading;
        this.showToast = showToast;
        return this;
    }


}
