/*
 * Shows the signed-in user's account details (id, username, nickname, avatar, login and pay
 * password status, bound phone) and keeps them in step with the server and with the rest of the
 * app. Values are first drawn from AccountSession, then refreshed from the user-info endpoint and
 * written back to the session. Taps lead to nickname editing, phone binding or identity checks,
 * password changes, logout, or a bottom popup that starts a photo picker. Sub-screen results come
 * back through onActivityResult, keyed by request code. A cropped avatar is uploaded as a file,
 * and avatar and nickname changes are broadcast as ProfileChangedEvent.
 */
package com.evledex.account.guild;

import com.evledex.net.ServerConfig;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.account.AvatarBitmapHelper;
import com.evledex.ui.widget.LoadingDialog;
import com.evledex.accountshare.UserTO;
import com.evledex.d.model.ProfileChangedEvent;
import com.evledex.d.model.LogoutEvent;
import com.evledex.d.model.SecurityInfoChangedEvent;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.PersonalInfoTO;
import com.evledex.data.api.to.UploadAvatarTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.data.request.UploadRequest;
import com.evledex.image.ImageLoader;
import com.evledex.ui.BaseActivity;
import com.evledex.util.AppUtils;
import com.evledex.util.ImageFileUtil;
import com.evledex.util.Navigator;
import com.evledex.util.SystemUtil;
import com.evledex.util.ToastHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户管理页面: 包含个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Working copy of the session user. refreshViews reloads it from AccountSession, and the
     * user-info response fills it before it is stored back into the session.
     */
    private UserTO user;

    private TextView accountView;
    private TextView usernameView;
    ImageView avatarView;
    private TextView nicknameView;
    private TextView loginPswView;
    private TextView bindPhoneView;
    private TextView payPswView;

    private LoadingDialog loadingDialog;
    /**
     * Holds the most recent avatar upload request, built anew for each crop result.
     */
    UploadRequest uploadRequest;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_persoanl_info);
        // Registering here pairs with the unregister in onDestroy, so the onEventMainThread
        // handlers below only run while this screen exists.
        EventBus.getDefault().register(this);

        setTitle(R.string.title_personal_info);

        avatarView = (ImageView) findViewById(R.id.img_personal_info_avatar);
        accountView = (TextView) findViewById(R.id.tv_personal_info_account);
        usernameView = (TextView) findViewById(R.id.tv_personal_info_username);
        nicknameView = (TextView) findViewById(R.id.tv_personal_info_nickname);
        loginPswView = (TextView) findViewById(R.id.tv_has_psw);
        bindPhoneView = (TextView) findViewById(R.id.tv_bind_phone);
        payPswView = (TextView) findViewById(R.id.tv_pay_psw);

        findViewById(R.id.layout_personal_info_pick_avatar).setOnClickListener(this);
        findViewById(R.id.layout_personal_info_modify_nick_name).setOnClickListener(this);
        findViewById(R.id.layout_login_psw).setOnClickListener(this);
        findViewById(R.id.layout_bind_phone).setOnClickListener(this);
        findViewById(R.id.layout_pay_psw).setOnClickListener(this);
        findViewById(R.id.tv_quit).setOnClickListener(this);

        // Fills the views from the session at once, then asks the server for fresh data.
        loadPersonalInfo();
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so the views can be
     * touched here. A security change elsewhere triggers a full reload.
     */
    public void onEventMainThread(SecurityInfoChangedEvent event) {
        loadPersonalInfo();
    }

    /**
     * Any logout broadcast closes this screen, since there is no account left to show.
     */
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    /**
     * Runs in two phases. refreshViews shows cached session values at once, then the request runs.
     * On success each returned field is copied into user, the session is updated and refreshViews
     * runs again with the new values.
     */
    private void loadPersonalInfo() {
        refreshViews();
        // The user-info request carries no extra parameters.
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.withAppendedPath(ApiConfig.CONNECT_BASE, ApiConfig.USER_INFO.toString());
        // The anonymous TypeToken subclass keeps the full generic type DataTO<PersonalInfoTO> at
        // runtime, which erasure would otherwise lose, so the response can be parsed into the
        // nested data object.
        Type dataType = new TypeToken<DataTO<PersonalInfoTO>>() {
        }.getType();
        TypedRequest<DataTO> personalInfoRequest = new TypedRequest<>(this, uri.toString(), params, dataType);
        personalInfoRequest.addListener(new LoginExpiredListener<DataTO<PersonalInfoTO>>(this) {
            @Override
            public final void onResponse(DataTO<PersonalInfoTO> dataTO) {
                super.onResponse(dataTO);
                // The loading dialog is closed on every response path, so the non-cancelable
                // dialog cannot stay up.
                dismissLoading();
                if (dataTO != null) {
                    if (dataTO.isSuccess()) {
                        PersonalInfoTO personalInfo = dataTO.getData();
                        user.setUserName(personalInfo.getUsername());
                        user.setNickName(personalInfo.getNickname());
                        user.setAvatar(personalInfo.getAvatar());
                        user.setPayPassword(personalInfo.getPayPassword());
                        user.setLoginPassword(personalInfo.getLoginPassword());
                        user.setSecurityNum(personalInfo.getSecurityNum());
                        user.setPrimaryEmail(personalInfo.getPrimaryEmail());
                        AccountSession.setUser(user);
                        refreshViews();
                    } else {
                        // The server answered but reported failure, so its own message is shown.
                        ToastHelper.getInstance(SygApp.getInstance()).showToast(dataTO.getMsg());
                    }
                } else {
                    // A null body is treated the same as a transport error and shows the
                    // no-network toast.
                    ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.toast_no_network);
                }
            }

            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                dismissLoading();
                ToastHelper.getInstance(SygApp.getInstance()).showToast(R.string.toast_no_network);
            }
        });
        personalInfoRequest.load();
        // Shows the loading dialog while the request is pending; both callbacks dismiss it.
        showLoading(getString(R.string.loading));
    }

    private void refreshViews() {
        // Re-reads user from the session, so anything that changed the session user since the last
        // call is picked up here.
        user = AccountSession.getUser();
        String nickName = AccountSession.getNickName();
        String userName = AccountSession.getUserName();
        // A null username leaves whatever text the view already had.
        if (null != userName) {
            usernameView.setText(userName);
        }
        accountView.setText(String.valueOf(user.getMid()));
        // An empty nickname is shown in grey with the same "not set" label the password rows use.
        if (TextUtils.isEmpty(nickName)) {
            nicknameView.setTextColor(getResources().getColor(R.color.grey));
            nicknameView.setText(R.string.psw_not_set);
        } else {
            nicknameView.setTextColor(getResources().getColor(R.color.black));
            nicknameView.setText(nickName);
        }
        // When the avatar equals this fixed address, the bundled default drawable is shown and the
        // image loader is not called.
        if ("http://img.portal.example/be/userhead/random/default_middle.gif".equals(user.getAvatar())) {
            avatarView.setImageResource(R.drawable.ic_personal_default_avatar);
        } else {
            ImageLoader.displayAvatar(this, avatarView, user.getAvatar());
        }
        // An empty password field in the user record means the password is not set, which selects
        // the grey "not set" style.
        setPasswordStatus(loginPswView, TextUtils.isEmpty(user.getLoginPassword()));
        setPasswordStatus(payPswView, TextUtils.isEmpty(user.getPayPassword()));

        // An empty security number means no phone is bound, so the row invites binding. Otherwise
        // the number is shown masked by AppUtils.maskPhoneNumber.
        if (TextUtils.isEmpty(user.getSecurityNum())) {
            bindPhoneView.setTextColor(getResources().getColor(R.color.grey));
            bindPhoneView.setText(R.string.bind_phone);
        } else {
            bindPhoneView.setTextColor(getResources().getColor(R.color.black));
            bindPhoneView.setText(AppUtils.maskPhoneNumber(user.getSecurityNum()));
        }
    }

    /**
     * 设置密码状态
     *
     * @param textView 密码状态
     * @param isNotSet 密码是否设置
     */
    private void setPasswordStatus(TextView textView, boolean isNotSet) {
        // The not-set branch also clears any compound drawable, so a check icon left over from an
        // earlier "set" state does not remain.
        if (isNotSet) {
            textView.setTextColor(getResources().getColor(R.color.grey));
            textView.setText(R.string.psw_not_set);
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_green));
            textView.setText(R.string.psw_has_set);
            Drawable d = getResources().getDrawable(R.drawable.ic_setting_ok);
            // setCompoundDrawables draws the drawable within its own bounds, so they must be set
            // first. Without this the icon would have zero size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            textView.setCompoundDrawables(d, null, null, null);
        }
    }

    /**
     * Creates one dialog lazily and reuses it for both loading and uploading. It is
     * non-cancelable, so only dismissLoading closes it. The message is updated even when the
     * dialog is already showing.
     */
    private void showLoading(String message) {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public final void dismissLoading() {
        // Safe to call when no dialog was ever created or it is already hidden.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_personal_info_pick_avatar:
                // Attaches the popup to the window's decor view at the bottom. The popup fills the
                // screen, so its dark backdrop covers the whole activity.
                new AvatarPickPopup(this).showAtLocation(
                        (ViewGroup) getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.layout_personal_info_modify_nick_name:
                String nickName = AccountSession.getNickName();
                Intent intent = new Intent(PersonalInfoActivity.this, ModifyNickNameActivity.class);
                // The current nickname is passed only when it exists. The result comes back under
                // request code 1023.
                if (null != nickName) {
                    intent.putExtra("oldnickname", nickName);
                }
                startActivityForResult(intent, 1023);
                break;
            case R.id.layout_bind_phone:
                // With no bound phone the user goes to bind one. Otherwise identity is checked
                // first, with argument 0.
                if (TextUtils.isEmpty(AccountSession.getUser().getSecurityNum())) {
                    Navigator.openBindPhone(this);
                } else {
                    Navigator.openCheckIdentity(this, 0);
                }
                break;
            case R.id.layout_login_psw:
                Navigator.openChangePassword(this, true);
                break;
            case R.id.layout_pay_psw:
                // Changing the pay password first needs a bound phone. Without one, binding starts
                // under code 10003, and its result then opens the pay-password change.
                if (TextUtils.isEmpty(AccountSession.getUser().getSecurityNum())) {
                    startActivityForResult(new Intent(this, BindPhoneActivity.class), 10003);
                } else {
                    Navigator.openChangePassword(this, false);
                }
                break;
            case R.id.tv_quit:
                // Clears the session before leaving this screen.
                AccountSession.logout(this);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Every cancelled result is ignored, whatever its request code.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            // Both the gallery pick (10001) and the camera (10002) return a cropped image path, so
            // they share one upload path.
            case 10001:
            case 10002: {
                // 头像裁剪的图片位置
                final String cropperPhotoPath = data.getStringExtra("CropperPhotoPath");
                // Base parameters from ApiUrls.buildPageParams(false), plus the user's mid and
                // access token for the upload service.
                Map<String, String> params = ApiUrls.buildPageParams(false);
                params.put("mid", String.valueOf(AccountSession.getMid()));
                params.put("access_token", AccountSession.getToken());
                uploadRequest = new UploadRequest<>(this, ServerConfig.url("http://tools.service.portal.example/userhead/upload"), params, UploadAvatarTO.class);
                // The cropped file is sent as a multipart part named "file".
                uploadRequest.addFile("file", new File(cropperPhotoPath));
                uploadRequest.addListener(new com.evledex.data.request.ResponseListener() {
                    @Override
                    public final void onResponse(Object object) {
                        UploadAvatarTO uploadAvatarTO = (UploadAvatarTO) object;
                        // Code 403 sends the user into the login-token check instead of showing an
                        // upload error.
                        if (null != uploadAvatarTO && uploadAvatarTO.getCode() == 403) {
                            SystemUtil.checkLoginToken(PersonalInfoActivity.this);
                        } else if (null != uploadAvatarTO && uploadAvatarTO.isSuccess()) {
                            //更换成功
                            Bitmap bitmap = AvatarBitmapHelper.createAvatar(
                                    ImageFileUtil.loadBitmap(cropperPhotoPath));
                            avatarView.setImageBitmap(bitmap);
                            // Type 0 marks an avatar change. Type 1, below, marks a nickname
                            // change.
                            ProfileChangedEvent info = new ProfileChangedEvent(0);
                            info.avatarFile = cropperPhotoPath;
                            EventBus.getDefault().post(info);

                            ToastHelper.getInstance(PersonalInfoActivity.this).
                                    showToast(R.string.account_head_icon_change_success);
                        } else {
                            // A missing response body falls back to the generic failure text.
                            // Otherwise the server's error info is shown.
                            String errorInfo = null == uploadAvatarTO ? getString(R.string.account_head_icon_change_fail) : uploadAvatarTO.getErrorInfo();
                            ToastHelper.getInstance(PersonalInfoActivity.this).showToast(errorInfo);
                        }
                        // Runs after every branch above, including the 403 one, so the upload
                        // dialog always closes on a response.
                        dismissLoading();
                    }

                    @Override
                    public final void onErrorResponse(VolleyError volleyError) {
                        ToastHelper.getInstance(PersonalInfoActivity.this).
                                showToast(R.string.account_head_icon_change_fail);
                        dismissLoading();
                    }
                });
                uploadRequest.load();
                showLoading(getResources().getString(R.string.account_head_icon_uploading));
            }
            break;
            case 1023: {
                // The nickname editor may finish without data. In that case nothing changes.
                if (null == data) return;
                String nickName = data.getStringExtra("nickname");
                // The new nickname is shown directly and saved to the session, without reloading
                // from the server.
                nicknameView.setText(nickName);
                AccountSession.setNickName(nickName);
                // Writes the cached user back to the session along with the updated nickname.
                AccountSession.setUser(user);

                ProfileChangedEvent info = new ProfileChangedEvent(1);
                info.nickname = nickName;
                EventBus.getDefault().post(info);
            }
            break;
            case 10003:
                // The phone has just been bound (code 10003), so the pay-password change that
                // started this flow now proceeds.
                Navigator.openChangePassword(this, false);
                break;
            default:
                break;
        }
    }

    /**
     * Full-screen bottom sheet offering gallery or camera, with enter and exit animations on the
     * inflated content view.
     */
    final class AvatarPickPopup extends PopupWindow implements View.OnClickListener {
        private Context context;
        private View popupView;
        private View localPhotoView;
        private View takePhotoView;

        @Override
        public final void showAsDropDown(View anchor, int xoff, int yoff) {
            super.showAsDropDown(anchor, xoff, yoff);
            showEnterAnimation();
        }

        @Override
        public final void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            showEnterAnimation();
        }

        @SuppressWarnings("deprecation")
        AvatarPickPopup(Context context) {
            super(context);
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.avatar_pick_popup, null);

            localPhotoView = popupView.findViewById(R.id.tvButtonLocalPhoto);
            takePhotoView = popupView.findViewById(R.id.tvButtonTakePhoto);

            localPhotoView.setOnClickListener(this);
            takePhotoView.setOnClickListener(this);
            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.cancel).setOnClickListener(this);
            setContentView(popupView);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setAnimationStyle(R.style.popup_style);
            setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucence)));
        }

        @Override
        public final void onClick(View view) {
            // Every click starts the exit animation first. The option buttons then launch the
            // picker with a PickWay extra and the request code that onActivityResult handles.
            dismiss();
            if (view == localPhotoView) {
                Intent intent = new Intent(PersonalInfoActivity.this, AvatarPickerActivity.class);
                intent.putExtra("PickWay", "PICK");
                startActivityForResult(intent, 10001);
                return;
            }
            if (view == takePhotoView) {
                Intent intent = new Intent(PersonalInfoActivity.this, AvatarPickerActivity.class);
                intent.putExtra("PickWay", "TAKE");
                startActivityForResult(intent, 10002);
                return;
            }
            if (view == popupView || view.getId() == R.id.cancel) {
                dismiss();
            }
        }

        @Override
        public final void dismiss() {
            Animation exitAnimation = AnimationUtils.loadAnimation(context, R.anim.to_bottom);
            popupView.clearAnimation();
            // Keeps the view in its final, off-screen state, so it does not snap back into place
            // before the window closes.
            exitAnimation.setFillAfter(true);
            exitAnimation.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    (new Handler()).post(new Runnable() {
                        public void run() {
                            AvatarPickPopup.super.dismiss();
                        }
                    });
                }
            });
            popupView.startAnimation(exitAnimation);
        }

        /**
         * setAnimation, not startAnimation, lets the animation start when the newly shown view is
         * first drawn. Clearing first drops any exit animation still attached from an earlier
         * dismiss.
         */
        private void showEnterAnimation() {
            popupView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.from_bottom);
            animation.setFillAfter(true);
            popupView.setAnimation(animation);
        }

        /**
         * A no-op listener, so anonymous subclasses only override the callback they need, here
         * onAnimationEnd.
         */
        class EmptyAnimationListener implements Animation.AnimationListener {

            private int state = EMPTY_STATE;
            private static final int EMPTY_STATE = -1;

            public EmptyAnimationListener() {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity is destroyed, so its window is not left
        // attached to a finished activity.
        dismissLoading();
        super.onDestroy();
        // Unregistering stops event callbacks from reaching this destroyed instance.
        EventBus.getDefault().unregister(this);
    }
}
