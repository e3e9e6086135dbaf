/*
 * Base screen for the app's activities. onCreate installs a shared layout with a toolbar and a
 * content container, and the setContentView overrides put each subclass's layout inside that
 * container instead of replacing it. The toolbar carries a custom title view that navigates back,
 * and an optional download menu item whose badge counts unfinished APK downloads read from the
 * download table. Two content observers link the screen to the provider: one on a
 * subclass-supplied status URI calls onStatusChanged, and one on the downloading-count URI
 * rebuilds the options menu. Both observers are registered in onResume and removed in onPause.
 * onCreate also installs a process-wide crash handler and starts a background refresh of download
 * state.
 */
package com.evledex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.libcore.util.AppConfig;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.download.DownloadType;
import com.evledex.provider.NotifyUris;
import com.evledex.ui.widget.FlyIconHelper;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppUtils;
import com.evledex.util.DialogHelper;
import com.evledex.util.StorageUtil;
import com.evledex.util.SystemUtil;

public class BaseActivity extends AppCompatActivity
{
    private static final String TAG = "BaseActivity";
    /**
     * Its onChange callbacks are delivered through the handler from SygApp.getMainHandler().
     */
    private StatusObserver statusObserver = new StatusObserver(SygApp.getMainHandler());
    /**
     * True between onStart and onStop; subclasses read it through isShowing.
     */
    private boolean isShow = false;
    protected Toolbar mToolbar;
    protected DownloadingCntObserver downloadingCntObserver = new DownloadingCntObserver();
    private boolean mDestroyed = false;
    /**
     * Static, so it is shared by every instance and reflects whichever activity last passed
     * onResume or onPause.
     */
    public static boolean isResume;
    /**
     * Off by default; subclasses turn it on through setHasDownloading to get the download menu
     * item and its observer. Set it before onResume, so registration in onResume and removal in
     * onPause see the same value.
     */
    private boolean hasDownloading = false;
    protected ViewGroup mContentView;
    public TextView title;
    private ImageView mBackImg;
    /**
     * Last colour applied. It starts at white, so a first call with white changes nothing because
     * setStatusBarColor skips equal values.
     */
    private int statusBarColor = Color.WHITE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class's setContentView inflates into
        // mContentView, which is still null at this point.
        super.setContentView(R.layout.base_activity_layout);
        initViews();
        // Replaces the default uncaught-exception handler each time any subclass is created.
        holdFC();
        initStatusHelper();
        new StringBuilder("onCreate:").append(this.getClass().getSimpleName());
    }

    private void initViews() {
        mContentView = (ViewGroup) findViewById(R.id.content_view);
        initToolbar();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (AppConfig.isLollipopOrLater()) {
            // Gives the toolbar an 8 dp elevation, converted to pixels.
            mToolbar.setElevation(SygApp.dp2px(this, 8));
        }
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, title and mBackImg stay null; setTitle and setCloseIcon check for
        // that.
        if (actionBar == null) {
            return;
        }
        // Hides the stock home and title views so that only the custom view below is shown.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View view = LayoutInflater.from(this).inflate(R.layout.action_bar_title_item, null);
        if (!AppConfig.isLollipopOrLater()) {
            // The divider is shown only before Lollipop, where the toolbar gets no elevation.
            view.findViewById(R.id.action_bar_divider).setVisibility(View.VISIBLE);
        }
        // A tap anywhere on the custom view, not only on the arrow, goes back.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title = (TextView) view.findViewById(R.id.abs__action_bar_title);
        mBackImg = (ImageView) view.findViewById(R.id.abs__up);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Takes effect unless app_status_color equals the initial white, because equal colours are
        // skipped.
        setStatusBarColor(getResources().getColor(R.color.app_status_color));
    }

    /**
     * Gives the container plain MATCH_PARENT RelativeLayout params. Any RelativeLayout rules from
     * the base layout are dropped, so the content can fill the whole area, including the area
     * under the toolbar.
     */
    protected void setToolbarOverLayMode(){
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(layoutParams);
    }

    private static void holdFC() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Saves the stack trace text for ErrorActivity before the process ends.
                ErrorActivity.resetCrashLog(Log.getStackTraceString(e));
                // The error screen is started only when a network is available. NEW_TASK is
                // required because it is started from the application context.
                if (NetworkUtils.isNetworkAvailable(SygApp.getInstance())) {
                    Intent errIntent = new Intent();
                    errIntent.setClass(SygApp.getInstance(), ErrorActivity.class);
                    errIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SygApp.getInstance().startActivity(errIntent);
                }
                // Ends the process with status 1 in both branches.
                System.exit(1);
            }
        });
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        isShow = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        isShow = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isResume = false;
        unregisterStatusObserver();
        // Uses the same flag check as onResume, so the download observer is removed only if it was
        // added.
        if (hasGoDownloadingBtn()) {
            unregisterDownloadingCntObserver();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isResume = true;
        if (hasGoDownloadingBtn()) {
            registerDownloadingCntObserver();
        } else {
            FlyIconHelper.setAnchorView(null);
        }
        // Checked on every resume, so the dialog can appear again each time.
        if (!StorageUtil.canWriteGuildDir(getApplicationContext())) {
            DialogHelper.showNoSdcardDialog(this);
        }
        registerStatusObserver();
        // Changes made while paused were not observed, so the state is refreshed at once whenever
        // a status URI exists.
        if (getStatusUri() != null) {
            onStatusChanged();
        }
        // Refreshes the download badge after 200 ms.
        SygApp.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onDownloadingCntChanged();
            }
        }, 200);
        setStatusBarOverLay();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setStatusBarOverLay() {
        // The return value of getStatusBarHeight is discarded here; the check that follows reads
        // SygApp.reserved again.
        if (SygApp.reserved <= 0) {
            SystemUtil.getStatusBarHeight((Context) this);
        }
        if (!AppConfig.isLollipopOrLater()) {
            return;
        }
        if (SygApp.reserved <= 0) {
            return;
        }
        // A nonzero top padding means the offset is already in place, so repeated resumes do not
        // add it twice.
        if (mToolbar.getPaddingTop() != 0) {
            return;
        }
        // Lets the window draw under the status bar; the top padding of SygApp.reserved pixels
        // keeps the toolbar's content below it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        mToolbar.setPadding(0, SygApp.reserved, 0, 0);
    }

    protected boolean isShowing() {
        return isShow;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        new StringBuilder("onDestroy:").append(this.getClass().getSimpleName());
        mDestroyed = true;
        super.onDestroy();
    }

    public boolean hasDestroyed() {
        return mDestroyed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (hasGoDownloadingBtn()) {
            getMenuInflater().inflate(R.menu.menu_download, menu);
        } else {
            FlyIconHelper.setAnchorView(null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (hasGoDownloadingBtn()) {
            MenuItem item = menu.findItem(R.id.go_downloading);
            if (item == null) {
                // Returning false keeps the menu from being shown when the download item was not
                // inflated.
                return false;
            }

            int downloadingCnt = 0;
            Context context = getApplicationContext();
            // Counts visible APK download rows whose STATUS is not "80". Only the row count is
            // used, so only _id is projected. If the cursor is null, the count stays 0.
            Cursor downloadingCursor = ContentHelper.query(context, context.getContentResolver(),
                    DownloadInfoTable.CONTENT_URI, new String[]{"_id"}, "DOWNLOAD_TYPE =? and VISIBLE=1 and STATUS<>?", new String[]{String.valueOf(DownloadType.APK.getCode()), "80"}, null);
            if (downloadingCursor != null) {
                downloadingCnt = downloadingCursor.getCount();
                downloadingCursor.close();
            }
            if (downloadingCnt > 0) {
                Drawable drawable = item.getIcon();
                if (drawable != null) {
                    // Detaches the old icon's callback before replacing it.
                    drawable.setCallback(null);
                }
                // For example, with 3 matching rows the icon becomes the download icon with a
                // badge showing 3.
                item.setIcon(AppUtils.createBadgeDrawable(this, downloadingCnt, R.drawable.ic_download_black));
                item.setTitle(R.string.downloading);
            } else {
                item.setIcon(R.drawable.ic_download_black);
                item.setTitle(R.string.download);
            }
            final View v = findViewById(R.id.go_downloading);
            if (v != null) {
                // The item's view may not be laid out yet. This listener sets the fly-icon anchor
                // once after the first layout pass and then removes itself. laidOut ignores any
                // calls that arrive before the removal takes effect.
                v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean laidOut = false;

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        if (laidOut) {
                            return;
                        }
                        laidOut = true;
                        FlyIconHelper.setAnchorView(v);
                        if (AppConfig.isJellyBeanOrLater()) {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            //noinspection deprecation
                            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
            // Also sets the anchor right away, which is null when the view is not found.
            FlyIconHelper.setAnchorView(v);
        } else {
            FlyIconHelper.setAnchorView(null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (this.title != null) {
            this.title.setText(title);
            this.title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (title != null) {
            title.setText(titleId);
            title.setVisibility(View.VISIBLE);
        }
    }

    public void setCloseIcon(int iconId) {
        if (mBackImg != null) {
            mBackImg.setImageResource(iconId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every case still falls through to the superclass call below.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.go_downloading:
                Intent intent = new Intent(this, ManageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // When no MainActivity is tracked, back opens MainActivity and finishes this screen
        // instead of leaving the app. CLEAR_TOP with SINGLE_TOP reuses an existing instance.
        if (!ActivityTracker.hasActivities(MainActivity.class.getName())) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    protected void registerDownloadingCntObserver() {
        // notifyForDescendants is true, so changes to URIs below this one also fire.
        getContentResolver().registerContentObserver(NotifyUris.getDownloadingCntChangedUri(), true, downloadingCntObserver);
    }

    protected void unregisterDownloadingCntObserver() {
        getContentResolver().unregisterContentObserver(downloadingCntObserver);
    }

    protected void onDownloadingCntChanged() {
        if (hasGoDownloadingBtn()) {
            // Invalidating the menu runs onPrepareOptionsMenu again, which queries the count
            // afresh.
            supportInvalidateOptionsMenu();
        }
    }

    protected boolean hasGoDownloadingBtn() {
        return hasDownloading;
    }

    public void setHasDownloading(boolean hasDownloading) {
        this.hasDownloading = hasDownloading;
    }

    protected final class DownloadingCntObserver extends ContentObserver {

        public DownloadingCntObserver() {
            super(SygApp.getMainHandler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onDownloadingCntChanged();
        }
    }

    private final class StatusObserver extends ContentObserver
    {

        public StatusObserver(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            onStatusChanged();
        }
    }

    private void registerStatusObserver()
    {
        Uri uri = getStatusUri();
        if (uri != null) {
            // notifyForDescendants is false, so only changes to this exact URI fire.
            getContentResolver().registerContentObserver(uri, false, statusObserver);
        }
    }

    private void unregisterStatusObserver()
    {
        // Pairs with registration only if getStatusUri gives the same null or non-null answer in
        // onResume and in onPause.
        if (getStatusUri() != null) {
            getContentResolver().unregisterContentObserver(statusObserver);
        }
    }

    /**
     * Null turns off the status observer and the refresh in onResume. Subclasses override this
     * together with onStatusChanged.
     */
    protected Uri getStatusUri()
    {
        return null;
    }

    protected void onStatusChanged()
    {
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Subclass layouts are inflated into mContentView, so the toolbar from the base layout
        // stays in place.
        getLayoutInflater().inflate(layoutResID, mContentView);
    }

    @Override
    public void setContentView(View view)
    {
        mContentView.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        mContentView.addView(view, params);
    }

    public void setStatusBarColor(int statusBarColor) {
        if (statusBarColor == this.statusBarColor) {
            return;
        }
        this.statusBarColor = statusBarColor;
        if (AppConfig.isLollipopOrLater()) {
            Window window = getWindow();
            // Clearing the translucent flag and adding the system-bar-background flag are both
            // needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measures the status bar height again on each focus change; the result is not used here.
        SystemUtil.getStatusBarHeight((Context) this);
    }

    private void initStatusHelper() {
        // Each activity created while DownloadStateManager.loaded is false starts its own
        // background refresh.
        if (!DownloadStateManager.loaded) {
            new BaseAsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    DownloadStateManager.refresh(BaseActivity.this);
                    return null;
                }
            }.execute();
        }
    }
}
