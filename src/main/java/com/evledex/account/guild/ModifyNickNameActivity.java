/*
 * Edits the signed-in user's nickname: the field is prefilled from the "oldnickname" extra, and
 * Save either rejects the input, closes without a request, or posts the new value to the
 * profile-update endpoint. While that request is outstanding a loading dialog is shown. The
 * response and error callbacks both close it through dismissProgress, and onDestroy calls it too.
 * A successful save returns the trimmed nickname under the "nickname" extra with RESULT_OK; an
 * unchanged one returns RESULT_CANCELED.
 */
package com.evledex.account.guild;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.accountshare.core.AppUtil;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.ui.BaseActivity;
import com.evledex.ui.widget.EditClearHelper;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称
 */
public class ModifyNickNameActivity extends BaseActivity {
    /** 等待层 */
    LoadingDialog progressDialog;

    EditText nicknameEditText;
    String originalNickname;
    private TextView saveButton;
    private EditClearHelper inputHelper;

    public ModifyNickNameActivity() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_nickname);
        setTitle(R.string.personal_info_nickname);

        nicknameEditText = (EditText) findViewById(R.id.ed_modify_nickname_nickname);
        // If the extra is absent this is null, so the equality check below is false for every
        // non-empty entry and a request is always sent.
        originalNickname = getIntent().getStringExtra("oldnickname");
        nicknameEditText.setText(originalNickname);

        saveButton = (TextView) findViewById(R.id.tv_modify_nickname_save);

        inputHelper = new EditClearHelper(this, nicknameEditText);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes "  Bob " equal to an original "Bob", and makes whitespace-only
                // input count as empty.
                String nickname = nicknameEditText.getText().toString().trim();

                if (TextUtils.isEmpty(nickname)) {
                    AppUtil.showToast(ModifyNickNameActivity.this,
                            getString(R.string.modify_nickname_plz_entry_nickname));
                    return;
                }
                // An unchanged nickname closes the screen with RESULT_CANCELED and sends no
                // request.
                if (nickname.equals(originalNickname)) {
                    setResult(RESULT_CANCELED);
                    onBackPressed();
                    return;
                }

                String msg = getString(R.string.modify_nickname_submiting);
                // The dialog is built once on the first submit and reused on later taps. The
                // isShowing check skips a second show when it is still visible from an earlier
                // tap. Being cancelable, the user can dismiss it while the request keeps running.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(ModifyNickNameActivity.this);
                    progressDialog.setCancelable(true);
                }
                progressDialog.setMessage(msg);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                Map<String, String> paramsMap = new HashMap<String, String>();
                // 修改昵称
                paramsMap.put("attribute", "2");
                paramsMap.put("value", nickname);

                // The endpoint path is appended to the base Uri, and the result is passed to the
                // request as a plain string.
                String modifyNickNameUrl = Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.MODIFY_INFO.toString()).toString();

                Type type = new TypeToken<DataTO>() {
                }.getType();

                TypedRequest<DataTO> typedRequest = new TypedRequest<DataTO>(ModifyNickNameActivity.this, modifyNickNameUrl, paramsMap, type);
                typedRequest.addListener(new LoginExpiredListener<DataTO>(ModifyNickNameActivity.this) {
                    @Override
                    public void onResponse(DataTO response) {
                        // The base listener's handling runs first, before the dialog is closed and
                        // the result is inspected.
                        super.onResponse(response);
                        dismissProgress();

                        if (response != null) {
                            if (response.isSuccess()) {
                                ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.commit_success);

                                Intent intent = new Intent();
                                // The field is read again here rather than reusing the captured
                                // nickname, so any edit made while the request was in flight is
                                // what gets returned.
                                intent.putExtra("nickname", nicknameEditText.getText().toString().trim());
                                setResult(RESULT_OK, intent);

                                onBackPressed();
                            } else {
                                // A non-success response shows the server's own message, and the
                                // screen stays open for another attempt.
                                ToastHelper.getInstance(SygApp.getInstance()).showToast(response.getMsg());
                            }
                        } else {
                            // A null response body is treated like a failed commit.
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.commit_failed);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissProgress();
                        ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.commit_failed);
                    }
                });
                typedRequest.load();
            }
        });
    }

    /**
     * The null and showing checks let this be called before any dialog exists, or after it has
     * already been dismissed.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The input helper is detached before the dialog is closed, as the screen is torn down.
        inputHelper.detach();
        dismissProgress();
    }
}
