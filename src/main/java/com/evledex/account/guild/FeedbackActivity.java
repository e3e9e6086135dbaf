/*
 * Collects feedback text, one contact value and two spinner choices, and posts them to
 * PERSONAL_FEEDBACK under API_BASE. Text watchers keep contentLength and contactLength current and
 * enable submit only while both are non-zero. onClick re-checks the trimmed inputs, maps the
 * contact-type position to one of four contact keys, sends the request and shows a non-cancelable
 * loading dialog. The response or error handler dismisses that dialog, and a successful reply
 * closes the screen.
 */
package com.evledex.account.guild;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.adapter.ContactTypeAdapter;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.ui.BaseActivity;
import com.evledex.ui.widget.MaxLengthTextWatcher;
import com.evledex.util.ToastHelper;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private EditText contactEdit;
    TextView wordCountView;
    private AppCompatSpinner contactTypeSpinner;
    private AppCompatSpinner problemTypeSpinner;
    ContactTypeAdapter contactTypeAdapter;
    ContactTypeAdapter problemTypeAdapter;
    private LoadingDialog loadingDialog;
    TextView submitView;

    /**
     * Last known lengths of the two inputs, shared by both watchers so each can judge submit from
     * both fields. The content length is capped at 1000; the contact length is the raw untrimmed
     * length.
     */
    int contentLength;
    int contactLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.feedback);
        setContentView(R.layout.activity_feedback);

        contentEdit = findViewById(R.id.ed_content);
        contactEdit = findViewById(R.id.ed_contact);
        wordCountView = findViewById(R.id.tv_word_count);
        contactTypeSpinner = findViewById(R.id.sp_contact_type);
        problemTypeSpinner = findViewById(R.id.sp_problem_type);
        submitView = findViewById(R.id.tv_submit);
        // Both spinners use ContactTypeAdapter over string arrays. onClick reads the adapter's
        // selected position, not the spinner's, so the item listeners below must keep the two in
        // sync.
        contactTypeAdapter = new ContactTypeAdapter(this, Arrays.asList(getResources().getStringArray(R.array.feedback_contact_type)));
        problemTypeAdapter = new ContactTypeAdapter(this, Arrays.asList(getResources().getStringArray(R.array.feedback_type)));
        contactTypeSpinner.setAdapter(contactTypeAdapter);
        contactTypeSpinner.setSelection(0);
        contactTypeSpinner.setDropDownVerticalOffset(SygApp.dp2px(this, 40));
        problemTypeSpinner.setAdapter(problemTypeAdapter);
        problemTypeSpinner.setSelection(0);
        problemTypeSpinner.setDropDownVerticalOffset(SygApp.dp2px(this, 40));

        //监听联系方式的EditText，不能输入大于30个字
        contactEdit.addTextChangedListener(new MaxLengthTextWatcher(30, contactEdit));
        //监听详细内容的EditText,不能输入大于1000个字
        contentEdit.addTextChangedListener(new MaxLengthTextWatcher(1000, contentEdit) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The shown count is clamped to 1000; for example, 1005 characters still display
                // 1000. The length limit itself is left to the super call, which runs first.
                int contentLen = s.length() >= 1000 ? 1000 : s.length();
                wordCountView.setText(getResources().getString(R.string.feedback_content_word_count, contentLen));
                contentLength = contentLen;

                // Submit is enabled only when both fields have text. contactLength is set by the
                // contact watcher below, so it stays 0 and submit stays disabled until a contact
                // is typed.
                if (contactLength == 0 || contentLength == 0) {
                    submitView.setEnabled(false);
                } else {
                    submitView.setEnabled(true);
                }
            }
        });

        // Second watcher on contactEdit, next to the length watcher, that records the raw length
        // after each change. Whitespace-only input counts here, although onClick trims it and
        // rejects it.
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contactLength = s.length();
                if (contactLength == 0 || contentLength == 0) {
                    submitView.setEnabled(false);
                } else {
                    submitView.setEnabled(true);
                }
            }
        });

        contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the spinner position into the adapter and redraws, so getSelectedPosition
                // in onClick matches the visible choice.
                contactTypeAdapter.setSelectedPosition(position);
                contactTypeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        problemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                problemTypeAdapter.setSelectedPosition(position);
                problemTypeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit: {
                final String content = contentEdit.getText().toString().trim();
                final String contact = contactEdit.getText().toString().trim();
                // Re-checked after trimming because the enable logic counts raw lengths, so spaces
                // alone can enable submit.
                if (TextUtils.isEmpty(content)) {
                    ToastHelper.getInstance(this).showToast(R.string.feedback_content_empty_tips);
                    return;
                } else if (TextUtils.isEmpty(contact)) {
                    ToastHelper.getInstance(this).showToast(R.string.feedback_contact_empty_tips);
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("content", content);
                //email,weixin,qq,phone四种联系方式，默认置空
                params.put("email", "");
                params.put("weixin", "");
                params.put("qq", "");
                params.put("phone", "");
                // feedBackType is 1-based, so the first problem type, at position 0, is sent as
                // "1".
                params.put("feedBackType", String.valueOf(problemTypeAdapter.getSelectedPosition() + 1));
                // Only the key matching the contact-type position is overwritten. For example,
                // position 1 puts the contact under "phone" and leaves email, weixin and qq empty;
                // a position outside 0..3 sends all four empty.
                switch (contactTypeAdapter.getSelectedPosition()) {
                    case 0:
                        params.put("qq", contact);
                        break;
                    case 1:
                        params.put("phone", contact);
                        break;
                    case 2:
                        params.put("weixin", contact);
                        break;
                    case 3:
                        params.put("email", contact);
                        break;
                }

                String url = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.PERSONAL_FEEDBACK.toString()).toString();

                Type type = new TypeToken<DataTO>() {
                }.getType();

                TypedRequest request = new TypedRequest<>(this, url, params, type);
                request.addListener(new LoginExpiredListener<DataTO>(this) {
                    @Override
                    public void onResponse(DataTO response) {
                        // Both handlers dismiss the loading dialog before reacting. Their toasts
                        // are given the application instance rather than this activity.
                        super.onResponse(response);
                        dismissLoadingDialog();
                        if (response != null) {
                            if (response.isSuccess()) {
                                ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.commit_success);
                                //提交成功，关闭此Activity
                                onBackPressed();
                            } else {
                                ToastHelper.getInstance(SygApp.getInstance()).showToast(response.getMsg());
                            }
                        } else {
                            ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.commit_failed);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.commit_failed);
                    }
                });
                request.load();
                // The dialog is created once, made non-cancelable so back cannot hide it while the
                // request runs, and reused on later submits. It is shown only if not already
                // showing.
                String msg = getString(R.string.committing);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.setMessage(msg);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
            break;
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing. Calls from the handlers and from
     * onDestroy therefore have no further effect once it is closed.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so a dialog still open during a pending request is not
        // left attached to the finishing activity.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
