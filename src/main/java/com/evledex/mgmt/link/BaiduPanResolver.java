/*
 * Turns a Baidu pan share-page URL into a direct download link. resolve GETs the share page with a
 * desktop-browser User-Agent and uses regexes to pull uk, share_id, timestamp, sign, bdstoken and
 * fsId out of the HTML, then POSTs repeatedly to the share download endpoint. A JSON reply with
 * img makes it post a captcha dialog to the main thread and wait on vcodeCondition until the
 * dialog is dismissed, then retry with vcode and the typed input. A reply without img supplies
 * dlink. The loop ends with a link, when running is cleared by cancel or error, or after six
 * attempts. resolve blocks while it waits, so it has to run off the main thread.
 */
package com.evledex.mgmt.link;

import com.evledex.net.ServerConfig;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.image.ImageLoader;
import com.evledex.ui.widget.CustomAlertDialog;
import com.evledex.util.ActivityTracker;
import com.evledex.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 根据百度分享url，间接取得可以直接下载的地址。
 */
public final class BaiduPanResolver extends LinkResolver {

    private String uk;

    private String shareId;

    private String timestamp;

    private String sign;

    private String bdstoken;

    private String fsId;

    private String dlink;

    private String vcode;

    private String referer;

    public BaiduPanResolver(Context context) {
        super(context);
    }

    @Override
    public final String resolve(String url) {
        // The share URL is kept as the Referer for the page GET and for every download POST.
        referer = url;
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        try {
            httpClient = new DefaultHttpClient();
            httpGet = new HttpGet(url);
            httpGet.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153 Safari/537.36");
            httpGet.addHeader("Referer", referer);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                String charset = EntityUtils.getContentCharSet(entity);
                // Falls back to UTF-8 when the response declares no charset.
                if (TextUtils.isEmpty(charset)) {
                    charset = "UTF-8";
                }
                String data = EntityUtils.toString(entity, charset);
                if (!TextUtils.isEmpty(data)) {
                    // Each pattern captures a non-empty quoted value after the attribute name;
                    // findGroup returns null when the attribute is missing, leaving that field
                    // null.
                    uk = findGroup("uk=\"(.[^\"]*)\"", data);
                    shareId = findGroup("share_id=\"(.[^\"]*)\"", data);
                    timestamp = findGroup("timestamp=\"(.[^\"]*)\"", data);
                    sign = findGroup("sign=\"(.[^\"]*)\"", data);
                    bdstoken = findGroup("bdstoken=\"(.[^\"]*)\"", data);
                    fsId = findGroup("fsId=\"(.[^\"]*)\"", data);
                }
            }
        } catch (Exception e) {
            // A failed page fetch clears running so the download loop is skipped, and resolve
            // returns whatever dlink already holds.
            e.printStackTrace();
            if (httpGet != null) {
                httpGet.abort();
            }
            running = false;
            input = vcode = imageUrl = null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        // Counts POST attempts for the six-attempt limit below.
        int index = 0;
        while (running) {
            Uri.Builder builder = Uri.parse(ServerConfig.url("http://pan.baidu.com/share/download")).buildUpon();
            builder.appendQueryParameter("channel", "chunlei");
            builder.appendQueryParameter("clienttype", "0");
            builder.appendQueryParameter("web", "1");
            builder.appendQueryParameter("uk", uk);
            builder.appendQueryParameter("shareid", shareId);
            builder.appendQueryParameter("timestamp", timestamp);
            builder.appendQueryParameter("sign", sign);
            builder.appendQueryParameter("bdstoken", bdstoken);

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // fid_list is a JSON array holding the one file id; for example, fsId 42 is sent as
            // ["42"].
            nvps.add(new BasicNameValuePair("fid_list", "[\"" + fsId + "\"]"));
            // vcode and input are present only on a retry after a captcha.
            if (!TextUtils.isEmpty(vcode)) {
                nvps.add(new BasicNameValuePair("vcode", vcode));
            }
            if (!TextUtils.isEmpty(input)) {
                nvps.add(new BasicNameValuePair("input", input));
            }
            httpClient = null;
            try {
                // A new client is made for each attempt and shut down in finally.
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(builder.toString());
                httpPost.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153 Safari/537.36");
                httpPost.addHeader("Referer", referer);
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    String charset = EntityUtils.getContentCharSet(httpEntity);
                    if (TextUtils.isEmpty(charset)) {
                        charset = "UTF-8";
                    }
                    String json = EntityUtils.toString(httpEntity, charset);
                    DownloadResponse downloadResponse = JsonParser.getInstance().fromJson(json, DownloadResponse.class);
                    if (downloadResponse != null) {
                        // No img means no captcha: dlink is taken, possibly empty, and the captcha
                        // state is cleared.
                        if (TextUtils.isEmpty(downloadResponse.getImg())) {
                            dlink = downloadResponse.getDlink();
                            input = vcode = imageUrl = null;
                        } else {
                            imageUrl = downloadResponse.getImg();
                            vcode = downloadResponse.getVcode();
                            // The dialog is built on the main thread through the handler, while
                            // this thread goes on to block on vcodeCondition below.
                            SygApp.getMainHandler().post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Without a current activity the dialog uses the resolver's
                                    // context and the system-alert window type, so it can appear
                                    // outside an activity.
                                    Activity activity = SygApp.getInstance() == null ? null : ActivityTracker.getCurrentActivity();
                                    CustomAlertDialog dialog;
                                    if (activity == null) {
                                        dialog = new CustomAlertDialog(context);
                                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    } else {
                                        dialog = new CustomAlertDialog(activity);
                                    }
                                    View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vc_input, null);
                                    ImageView imageView = (ImageView) view.findViewById(R.id.vcode);
                                    final EditText inputView = (EditText) view.findViewById(R.id.vcode_input);
                                    ImageLoader.display(SygApp.getInstance(), imageView, imageUrl);
                                    dialog.setContentView(view);
                                    dialog.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling clears running, so the loop ends when the
                                            // wait returns.
                                            running = false;
                                        }
                                    });
                                    dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The typed answer is stored in input and sent with
                                            // the next POST.
                                            input = inputView.getText().toString();
                                        }
                                    });
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Every dismissal, after either button or otherwise,
                                            // wakes the resolving thread; signal is called while
                                            // holding vcodeLock, as Condition requires.
                                            vcodeLock.lock();
                                            vcodeCondition.signal();
                                            vcodeLock.unlock();
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    }
                } else {
                    // A non-200 reply clears the captcha state, so the next attempt starts without
                    // one.
                    input = vcode = imageUrl = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any request or parse failure stops the loop after this attempt.
                running = false;
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            // The thread blocks only when this attempt issued a captcha.
            if (!TextUtils.isEmpty(vcode)) {
                try {
                    vcodeLock.lock();
                    vcodeCondition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Interruption stops the loop and restores the thread's interrupt flag for the
                    // caller.
                    running = false;
                    Thread.currentThread().interrupt();
                } finally {
                    vcodeLock.unlock();
                }
            }
            index++;
            // Stops once a link arrives or after the sixth attempt, when index reaches 6; a
            // cleared running flag ends the loop at the while check.
            if (!TextUtils.isEmpty(dlink) || index > 5) {
                break;
            }
        }
        return dlink;
    }

    /**
     * Compiles the pattern on each call and returns the first group of the first match, or null.
     */
    private static String findGroup(String pattern, String input) {
        Matcher matcher = Pattern.compile(pattern).matcher(input);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * imageUrl and input are shared between the resolving thread and the dialog code on the main
     * thread.
     */
    String imageUrl;

    String input;

    ReentrantLock vcodeLock = new ReentrantLock();

    Condition vcodeCondition = vcodeLock.newCondition();

    /**
     * Cleared by errors and by cancelling the dialog; checked before each attempt.
     */
    boolean running = true;

    /**
     * Gson target for the download reply: dlink holds the link, img a captcha image URL, and vcode
     * the token sent back with the user's answer.
     */
    class DownloadResponse {
        @SerializedName("dlink")
        private String dlink;

        @SerializedName("img")
        private String img;

        @SerializedName("vcode")
        private String vcode;

        public final String getDlink() {
            return dlink;
        }

        public final String getImg() {
            return img;
        }

        public final String getVcode() {
            return vcode;
        }
    }
}
