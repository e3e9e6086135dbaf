/*
 * Runs the launch screen: it shows either a first-run guide or a cover image, then opens
 * MainActivity. The jump is message 100 on the handler, and it is guarded by waitingPermission,
 * mayJump and isFinishing. scheduleJump re-arms it, so each change in delay replaces the pending
 * jump. Cover images come from two racing sources: CoverLoadTask reads a stored cover from the
 * database and posts message 101, and the ad request in loadInitData downloads a fresh cover
 * through Glide. Both check imageShown before displaying. loadInitData runs only once permissions
 * are granted, and its init response can cancel the jump for good by clearing mayJump.
 */
package com.evledex.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.account.AccountSession;
import com.evledex.account.guild.AccountLoginHelper;
import com.evledex.accountshare.AccountHelper;
import com.evledex.accountshare.core.AppUtil;
import com.evledex.dao.CoverDao;
import com.evledex.data.api.ApiConfig;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.data.api.to.CoverTO;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.InitInfoTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.ResponseListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.db.schema.CoverTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.d.model.SignStatusChangedEvent;
import com.evledex.mgmt.domain.Cover;
import com.evledex.ui.widget.GuideLayout;
import com.evledex.util.BackgroundExecutor;
import com.evledex.util.DialogHelper;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.StatsReporter;
import com.evledex.util.UpgradeChecker;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FirstActivity extends AppCompatActivity {

    /**
     * Splash content; it is hidden when the guide is shown instead.
     */
    private View splashLayout;
    private FrameLayout rootLayout;
    /**
     * Time of the back press that last showed the exit toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;
    /**
     * Set only in the non-guide branch; while it is null, both image display paths skip showing
     * anything.
     */
    WeakReference<ImageView> adImageRef;
    /**
     * Cover currently on screen, read by the image click listener; it stays null until one of the
     * display paths shows an image.
     */
    Cover cover;
    /**
     * True while PermissionExplainActivity is open; it blocks every jump to MainActivity until
     * onActivityResult clears it.
     */
    boolean waitingPermission;
    boolean imageShown = false;
    /**
     * Cleared when the init response requires the upgrade dialog; after that neither the handler
     * nor the guide navigates.
     */
    boolean mayJump = true;

    /**
     * Message 100 performs the jump and 101 shows a decoded cover bitmap. The field is nulled in
     * onDestroy and on a cover click, so every user checks it for null first.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // A jump that arrives while blocked is consumed and dropped, so whatever
                    // clears the block must schedule a new one.
                    if (!waitingPermission && mayJump && !isFinishing()) {
                        Intent intent = new Intent();
                        intent.setClass(FirstActivity.this, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of
                        // stacking a second one.
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 101:
                    // The instanceof check also rejects a null obj, for example when the stored
                    // bytes failed to decode.
                    if (msg.obj != null && msg.obj instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        imageShown = true;
                        if (adImageRef != null) {
                            ImageView imageView = adImageRef.get();
                            if (imageView != null) {
                                // Fades the image from transparent to opaque over 750 ms;
                                // fillAfter keeps it opaque after the animation ends.
                                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                                animation.setFillAfter(true);
                                animation.setInterpolator(new AccelerateInterpolator());
                                animation.setDuration(750);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setAnimation(animation);
                                imageView.setImageBitmap(bitmap);
                                animation.start();
                            }
                        }
                        // Restarts the countdown so the image stays visible for 3000 ms from now
                        // instead of the default 1000 ms.
                        scheduleJump(3000);
                    }
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsReporter.reportEvent100109();

        ActionBar bar = getSupportActionBar();
        try {
            if (null != bar) {
                bar.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fullscreen is set before setContentView so the splash layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        rootLayout = (FrameLayout) findViewById(R.id.root);
        splashLayout = findViewById(R.id.splash_layout);

        // key_show_introduce defaults to true, so the guide appears on the first run. In this
        // branch no jump is scheduled, and navigation happens only from the last guide page.
        if (PreferenceUtil.getInstance(SygApp.getInstance()).getBoolean("key_show_introduce", true)) {
            GuideLayout guideLayout = new GuideLayout(FirstActivity.this);
            guideLayout.setOnLastPageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the view stops repeated taps from launching MainActivity twice.
                    // The preference is cleared even if the jump below is blocked, so the next
                    // launch shows the splash branch.
                    v.setClickable(false);
                    PreferenceUtil.getInstance(SygApp.getInstance()).putBoolean("key_show_introduce", false);
                    if (!waitingPermission && mayJump && !isFinishing()) {
                        Intent intent = new Intent();
                        intent.setClass(FirstActivity.this, MainActivity.class);
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            rootLayout.addView(guideLayout);

            splashLayout.setVisibility(View.GONE);
        } else {

            // Splash branch: it shows a cover if one is available and jumps after 1000 ms by
            // default.
            ImageView imageView = (ImageView) findViewById(R.id.ad_image);
            adImageRef = new WeakReference<>(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AppUtil.isDoubleClick()) {

                        // Taps are ignored until a cover is displayed, and also for covers with
                        // URL type 1.
                        if (cover == null) return;
                        if (1 == cover.getUrlType()) {
                            // Do nothing
                            return;
                        }

                        Intent toMain = new Intent();
                        toMain.setClass(FirstActivity.this, MainActivity.class);

                        // URL types 2, 3 and 4 attach extras for MainActivity; any other type
                        // opens it plain. For example, a type 3 cover adds welfareTag=true plus
                        // its resourceId.
                        switch (cover.getUrlType()) {
                            case 2:
                                toMain.putExtra("resourceId", cover.getResourceId());
                                break;

                            case 3:
                                toMain.putExtra("welfareTag", true);
                                toMain.putExtra("resourceId", cover.getResourceId());
                                break;

                            case 4:
                                toMain.putExtra("forwardUrl", cover.getForwardUrl());
                                break;

                            default:
                                break;
                        }

                        // Unlike the timed jump, no NEW_TASK flag is added here.
                        toMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(toMain);
                        // Dropping all messages cancels the pending timed jump so MainActivity is
                        // not started a second time. Nulling the handler turns scheduleJump and
                        // onPostExecute into no-ops.
                        if (null != handler) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        finish();
                    }

                }
            });
            // 开启异步任务加载
            new CoverLoadTask().execute();

            // Default splash time when no image arrives; showing an image later extends it to 3000
            // ms.
            scheduleJump(1000L);
        }

        // Network work in loadInitData starts only with all permissions. Otherwise
        // waitingPermission blocks the 1000 ms jump, and onActivityResult re-arms it.
        if (PermissionExplainActivity.hasAllPermissions()) {
            loadInitData();
        } else {
            waitingPermission = true;
            Intent intent = new Intent(this, PermissionExplainActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in onCreate.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                // The library is loaded first, and init data is requested 200 ms later through
                // SygApp.postDelayed2.
                SygApp.getInstance().loadDynamicLibrary();
                SygApp.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        loadInitData();
                    }
                }, 200L);

                // Any earlier jump message was consumed while blocked, so the flag is cleared and
                // a fresh 3000 ms jump is scheduled.
                waitingPermission = false;
                scheduleJump(3000L);
            } else {
                // Denying permissions, or any result other than OK, closes the splash without
                // navigating.
                finish();
            }
        }
    }

    /**
     * Removing pending 100 messages first keeps at most one jump queued, and the latest call
     * decides the time. For example, scheduleJump(1000) followed 500 ms later by
     * scheduleJump(3000) fires at 3500 ms. Nothing happens once the handler is null.
     */
    final void scheduleJump(long delay) {
        if (handler != null) {
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, delay);
        }
    }

    @Override
    public void onBackPressed() {
        // A press within 5000 ms of the last toast exits. For example, presses at 0 and 4000 ms
        // finish; at 0 and 6000 ms the second only shows the toast again and resets the time.
        long current = System.currentTimeMillis();
        if ((current - lastBackPressTime < 5000)) {
            finish();
        } else {
            lastBackPressTime = current;
            Toast.makeText(this, getString(R.string.pressed_again_to_exit), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing queued messages prevents a jump or image update after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    private void loadInitData() {
        // init server configuration
        TypedRequest<DataTO<InitInfoTO>> InitRequest;

        // The APK digest is computed on BackgroundExecutor, and the caller waits at most 5 seconds
        // for it. On timeout, interruption or failure the init request is skipped, but login and
        // the ad request below still run.
        Future<String> future = BackgroundExecutor.submit(new Callable<String>() {
            @Override
            public String call() {
                return AccountHelper.getApkMd5(SygApp.getInstance());
            }
        });

        try {
            String md5 = future.get(5, TimeUnit.SECONDS);

            Type infoType = new TypeToken<DataTO<InitInfoTO>>() {
            }.getType();

            Map<String, String> pmsMap = new HashMap<>();
            // The digest is sent as the pksign parameter of the client-info request.
            pmsMap.put("pksign", md5);

            InitRequest = new TypedRequest<>(SygApp.getInstance(),
                    Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.CURRENT_CLIENT_INFO.toString()).toString(),
                    pmsMap,
                    infoType);

            // Both onResponse overloads cast the response and funnel into handleInitInfo, so the
            // two entry points behave the same.
            LoginExpiredListener listener = new LoginExpiredListener(SygApp.getInstance()) {
                @Override
                public void onResponse(BaseResponse response) {
                    DataTO<InitInfoTO> init = (DataTO<InitInfoTO>) response;
                    handleInitInfo(init);
                }

                @Override
                public void onResponse(Object response) {
                    DataTO<InitInfoTO> init = (DataTO<InitInfoTO>) response;
                    handleInitInfo(init);
                }

                private void handleInitInfo(DataTO<InitInfoTO> init) {
                    // The base LoginExpiredListener sees every response before the fields below
                    // are stored.
                    super.onResponse(init);
                    // A null or unsuccessful response skips the stored settings but still runs the
                    // upgrade check.
                    if (init != null && init.isSuccess()) {

                        if (init.getData() != null) {

                            InitInfoTO info = init.getData();
                            // Record guild business type
                            PreferenceUtil.getInstance(SygApp.getInstance())
                                    .putInt("guild_type", info.getBizType());

                            // Record whether user name registration is enabled
                            PreferenceUtil.getInstance(SygApp.getInstance())
                                    .putBoolean("username_register_enable", init.getData().getUserNameRegStatus() == 1);

                            // Record FAQ configuration
                            PreferenceUtil.getInstance(SygApp.getInstance())
                                    .applyString("faq_url", info.getFaqUrl());

                            // The stored status defaults to 2, so on a first run an event is
                            // posted unless the server also reports 2. Later runs post only when
                            // the value changes.
                            int newStatus = info.getSignConfigStatus();
                            int oldStatus = PreferenceUtil.getInstance(SygApp.getInstance())
                                    .getInt("sign_status", 2);

                            if (newStatus != oldStatus) {
                                PreferenceUtil.getInstance(SygApp.getInstance())
                                        .putInt("sign_status", newStatus);
                                EventBus.getDefault().post(new SignStatusChangedEvent(newStatus));
                            }

                            // If authPksign or status is anything but 1, the pending jump is
                            // removed and mayJump is cleared. Later scheduleJump calls, such as
                            // from an image display, then cannot navigate. The upgrade dialog
                            // replaces the regular upgrade check.
                            if (info.getAuthPksign() != 1
                                    || info.getStatus() != 1) {

                                if (handler != null) {
                                    handler.removeMessages(100);
                                }
                                mayJump = false;
                                DialogHelper.showUpgradeDialog(init);
                                return;
                            }
                        }
                        // Also reached when the response succeeds but carries no data.
                        UpgradeChecker.getInstance().checkUpgrade();
                    } else {
                        UpgradeChecker.getInstance().checkUpgrade();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }
            };
            InitRequest.addListener(listener);
            InitRequest.load();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        // Login runs whether or not the init request was sent or succeeded.
        AccountLoginHelper helper = new AccountLoginHelper(SygApp.getInstance());
        helper.login(AccountSession.getUserName(), AccountSession.getEncryptedCredentials());

        // load the splash ad
        String adUrl = Uri.withAppendedPath(ApiConfig.API_BASE, ApiConfig.START_PAGE_AD.toString()).toString();

        Type adType = new TypeToken<DataTO<CoverTO>>() {
        }.getType();

        TypedRequest<DataTO<CoverTO>> adRequest = new TypedRequest<>(SygApp.getInstance(), adUrl, null, adType);

        // add listener to data source
        ResponseListener<DataTO<CoverTO>> adListener = new ResponseListener<DataTO<CoverTO>>() {

            @Override
            public void onResponse(DataTO<CoverTO> response) {
                // A null response or a response without data falls to the else branch, which
                // clears every stored cover.
                CoverTO coverTO = response == null ? null : response.getData();

                if (coverTO != null) {
                    List<Cover> coverList = new ArrayList<>();
                    final Cover cover = coverTO.convertToCover();
                    // Stored covers are matched by their URL against the new cover's key. Each one
                    // that differs is deleted before the new cover is saved.
                    String key = cover.getKey();
                    coverList.add(cover);
                    List<Cover> validCovers = CoverDao.loadValidCovers(SygApp.getInstance());
                    if (!validCovers.isEmpty()) {
                        for (Cover validCover : validCovers) {
                            String coverKey = validCover.getUrl();
                            if (!coverKey.equals(key)) {
                                ContentHelper.delete(SygApp.getInstance(), SygApp.getInstance().getContentResolver(),
                                        CoverTable.CONTENT_URI, "URL=?",
                                        new String[]{coverKey});
                            }
                        }
                    }
                    CoverDao.saveAll(SygApp.getInstance(), coverList);

                    final SygApp app = SygApp.getInstance();
                    // Glide decodes the image at screen width and height.
                    Glide.with(app).load(cover.getUrl()).asBitmap().into(new SimpleTarget<Bitmap>(SygApp.screenWidth, SygApp.screenHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                            final Bitmap bitmap = resource;
                            // A bitmap that arrives after the splash is finishing is dropped
                            // without caching or display.
                            if (isFinishing()) {
                                return;
                            }
                            if (bitmap != null) {

                                // Re-encodes the bitmap as JPEG at quality 100 off the UI thread,
                                // and stores the bytes and their length in the row with this URL.
                                // CoverLoadTask keeps only covers with a positive data count, so
                                // this write is what makes the cover usable on a later launch.
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String url = cover.getUrl();
                                        if (bitmap == null || bitmap.isRecycled()
                                                || TextUtils.isEmpty(url)) {
                                            return;
                                        }
                                        // 处理图片的字节流
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG,
                                                100, baos);
                                        byte[] bytes = baos.toByteArray();

                                        ContentValues cv_update = new ContentValues();
                                        cv_update.put("DATA", bytes);
                                        cv_update.put("data_count", bytes.length);

                                        ContentHelper.update(app, app.getContentResolver(),
                                                CoverTable.CONTENT_URI, cv_update,
                                                "URL=?", new String[]{url});

                                    }

                                });

                                // Shown only if nothing is displayed yet and the splash branch is
                                // active. Assigning the field makes taps use this downloaded
                                // cover.
                                if (!imageShown && adImageRef != null) {
                                    FirstActivity.this.cover = cover;
                                    imageShown = true;

                                    if (adImageRef != null) {
                                        ImageView imageView = adImageRef
                                                .get();
                                        if (imageView != null) {
                                            AlphaAnimation animation = new AlphaAnimation(
                                                    0f, 1f);
                                            animation.setFillAfter(true);
                                            animation
                                                    .setInterpolator(new AccelerateInterpolator());
                                            animation.setDuration(750);
                                            animation
                                                    .setAnimationListener(new Animation.AnimationListener() {

                                                        @Override
                                                        public void onAnimationStart(
                                                                Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(
                                                                Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animation animation) {

                                                        }
                                                    });

                                            imageView
                                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            imageView.setAnimation(animation);
                                            imageView.setImageBitmap(bitmap);
                                            animation.start();
                                        }
                                    }
                                    // Same extension as message 101: the image stays 3000 ms from
                                    // now before the jump.
                                    scheduleJump(3000L);
                                }
                            }
                        }
                    });
                } else {
                    // A null selection and null arguments delete all rows, so the next launch has
                    // no cover to show.
                    ContentHelper.delete(SygApp.getInstance(), SygApp.getInstance().getContentResolver(),
                            CoverTable.CONTENT_URI, null, null);
                }
            }

            // Ad errors are ignored, and the splash continues on its scheduled jump.
            @Override
            public void onErrorResponse(VolleyError e) {

            }
        };

        adRequest.addListener(adListener);

        adRequest.load();
    }

    /**
     * Picks a stored cover in the background, then reads and decodes its bytes in onPostExecute
     * and hands the bitmap to the handler as message 101.
     */
    final class CoverLoadTask extends
            AsyncTask<Void, Void, Cover> {

        @Override
        protected final Cover doInBackground(Void... params) {
            // 从数据库获取Ad对象
            List<Cover> coverList = CoverDao.loadValidCovers(SygApp.getInstance());

            if (coverList.isEmpty()) {
                return null;
            }

            // 获取有效的数据
            long current = System.currentTimeMillis();
            // Iterating from the end keeps indices valid while removing. Covers whose start time
            // is in the future, or that have no stored bytes, are dropped.
            for (int i = coverList.size() - 1; i >= 0; i--) {
                Cover cover = coverList.get(i);
                if (cover.getStartTime() > current || cover.getDataCount() <= 0) {
                    coverList.remove(i);
                }
            }
            int size = coverList.size();
            if (size > 0) {
                int position = 0;
                // With several valid covers, one is chosen uniformly; for three covers, position
                // is 0, 1 or 2.
                if (size > 1) {
                    position = new Random().nextInt(size);
                }
                return coverList.get(position);
            } else {
                return null;
            }
        }

        @Override
        protected final void onPostExecute(Cover result) {
            // 得到Ad对象，加载图片并显示
            if (result == null) {
                return;
            }
            String url = result.getUrl();
            // The image bytes are read by URL on the UI thread. BitmapFactory returns null for
            // undecodable data, and message 101 then ignores it.
            byte[] dds = CoverDao.loadDataByUrl(SygApp.getInstance(), url);

            if (dds != null) {
                Bitmap imagebitMpa = BitmapFactory.decodeByteArray(dds, 0,
                        dds.length);
                // Skipped after destroy or a cover click, when the handler is null, or when the
                // downloaded cover is already displayed.
                if (handler != null && !imageShown) {
                    FirstActivity.this.cover = result;

                    // 交给 handler 显示图片
                    Message msg = Message.obtain();
                    msg.obj = imagebitMpa;
                    msg.what = 101;
                    handler.sendMessage(msg);
                }
            }
        }

    }

}
