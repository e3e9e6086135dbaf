/*
 * Shows a crash message screen whose two buttons act on the crash log kept through StorageUtil.
 * Cancel records the stored log with logDownloadEvent, overwrites it with an empty string, and
 * closes without a transition animation. Confirm records the log, starts an upload carrying the OS
 * release, version code, device model and log text, and then closes the same way. The upload
 * listener clears the stored log on both success and failure, and shows a matching toast.
 */
package com.evledex.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.util.AppUtils;
import com.evledex.util.NotificationHelper;
import com.evledex.util.StorageUtil;

import java.util.HashMap;

/**
 * Shown after a crash; lets the user send or discard the stored crash log.
 */
public class ErrorActivity extends FragmentActivity {
    /**
     * Holds the upload request; each uploadCrashLog call replaces it with a new one.
     */
    TypedRequest<BaseResponse> uploadRequest;

    TextView cancelButton;
    TextView confirmButton;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cancel pending notifications
        NotificationHelper.getInstance().cancelMessageNotifications();
        setContentView(R.layout.error);

        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel records the log and then clears the stored crash log.
                StorageUtil.logDownloadEvent(getApplicationContext(), getCrashLog());
                // Overwriting the log with an empty string means getCrashLog no longer returns
                // this crash after the user declines.
                resetCrashLog("");
                finish();
                // 关闭activity切换的时候的动画
                overridePendingTransition(0, 0);
            }
        });
        confirmButton = (TextView) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String crashLog = getCrashLog();
                StorageUtil.logDownloadEvent(getApplicationContext(), crashLog);
                // The upload is only started here and runs on after finish(). Its listener, not
                // this handler, clears the stored log.
                uploadCrashLog(crashLog);
                finish();
                // 关闭activity切换的时候的动画
                overridePendingTransition(0, 0);
            }
        });
        messageView = (TextView) findViewById(R.id.text);
        messageView.setText(R.string.crash_activity_message);
    }

    /**
     * 上传崩溃日志
     */
    public void uploadCrashLog(String crashLog) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("osName", android.os.Build.VERSION.RELEASE);
        params.put("version", getVersionCode(this));
        params.put("device", AppUtils.getDeviceModel());
        params.put("info", crashLog);

        // Built with the application context and parsed into BaseResponse. Because all four
        // parameters are strings, the version code is passed as text.
        uploadRequest = new TypedRequest<BaseResponse>(
                this.getApplicationContext(),
                Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.SYSTEM_CRASH_LOG.toString()).toString(),
                params,
                BaseResponse.class
        );
        uploadRequest.addListener(new ResponseListener<BaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ErrorActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                // A failed upload still clears the log, so the same log is not sent again from
                // storage.
                resetCrashLog("");
            }

            @Override
            public void onResponse(BaseResponse response) {
                Toast.makeText(ErrorActivity.this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                resetCrashLog("");
            }
        });
        uploadRequest.load();
    }

    /**
     * Returns the package versionCode as a string, or "0" when the package cannot be found.
     */
    private static String getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return String.valueOf(0);
        }
    }

    /**
     * Stores a new error log.
     */
    public static void resetCrashLog(String error) {
        // Writing an empty string is how both buttons and the upload listener clear the log.
        StorageUtil.writeErrorLog(SygApp.getInstance(), error);
    }

    /**
     * Static and reading through the application instance, so it can be called without an
     * activity.
     */
    public static String getCrashLog() {
        return StorageUtil.readErrorLog(SygApp.getInstance());
    }
}
