/*
 * Application class that, only in the app's main process, records screen metrics, version info and
 * network type into static fields read elsewhere. It also creates the main-thread Handler and the
 * download environment, and registers a receiver that tracks connectivity changes. When all
 * permissions are already held, onCreate goes on to loadDynamicLibrary. That method loads a native
 * library, starts database setup and login restore on a background thread, and pauses downloads in
 * status 2 when the current network is not WiFi. The static getters that go through instance need
 * main-process onCreate to have run.
 */
package com.evledex;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.evledex.account.AccountSession;
import com.evledex.accountshare.UserDatabase;
import com.evledex.analytics.EventLogger;
import com.evledex.analytics.LogWriterThread;
import com.evledex.dao.DownloadDao;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.download.AndroidDownloadEnvironment;
import com.evledex.mgmt.download.DownloadEnvironment;
import com.evledex.mgmt.service.DownloadService;
import com.evledex.ui.PermissionExplainActivity;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppInitializer;
import com.evledex.util.BackgroundExecutor;
import com.evledex.util.NotificationHelper;
import com.evledex.util.PreferenceUtil;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SygApp extends MultiDexApplication {

	@Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app also create this Application; the check leaves every field
        // below unset there, so getInstance returns null in those processes.
        if (isMainProcess()) {
            instance = this;
            // appStarting starts true and becomes false here, so isAppStarting reports true only
            // before main-process onCreate reaches this line.
            appStarting = false;
            registerActivityLifecycleCallbacks(new ActivityTracker());
            AppInitializer.init();

            // 取当前网络状态
            connectivityManager = ((ConnectivityManager) getSystemService("connectivity"));
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // lastConnectedNetworkType only takes a type when the network is actually
                // connected, while currentNetworkType takes the type of any active network; both
                // stay -1 when there is none, and ConnectivityReceiver compares against these two
                // values.
                lastConnectedNetworkType = activeNetworkInfo != null && activeNetworkInfo.isConnected() ? activeNetworkInfo.getType() : -1;
                currentNetworkType = activeNetworkInfo != null ? activeNetworkInfo.getType() : -1;
            }

            // 监听网络状态变化
            networkReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // The receiver is registered on this Application's context, and ConnectivityReceiver
            // reads and updates the two network fields set above.
            registerReceiver(networkReceiver, intentFilter);

            // 初始化屏幕信息
            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            scaledDensity = displayMetrics.scaledDensity;
            // Width and height are swapped when needed so screenWidth is always the shorter side
            // and the scales below come out the same in either orientation; 1920x1080 becomes
            // 1080x1920.
            if (screenWidth > screenHeight) {
                int tmp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = tmp;
            }
            screenDensity = getApplicationContext().getResources().getDisplayMetrics().density;
            screenDensityDpi = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
            // The pixel diagonal divided by 160 times density gives the diagonal in inches, and
            // over 6 counts as a tablet. For 1080x1920 at density 3: sqrt(1080*1080 + 1920*1920) ≈
            // 2203, divided by 480 ≈ 4.6, so not a tablet, and uiScale = 1080 / 480 = 2.25.
            isTablet = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / (160.0F * screenDensity) > 6;
            if (isTablet) {
                uiScale = 1.0f;
                // Tablets get scale 1, raised to 1.5 when either side exceeds 1280 pixels.
                if (screenWidth > 1280 || screenHeight > 1280) {
                    uiScale = 1.5f;
                }
            } else {
                uiScale = screenWidth / 480f;
            }
            // Both scales are relative to a 480x800 reference screen and use the sides after the
            // swap above.
            widthScale = screenWidth / 480f;
            heightScale = screenHeight / 800f;

            // 初始化版本信息
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                versionCode = info.versionCode;
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // 创建主线程Handler
            mainHandler = new Handler();

            // 创建下载环境
            downloadEnvironment = new AndroidDownloadEnvironment(getApplicationContext());
            NotificationHelper.getInstance().cancelMessageNotifications();
            // Without all permissions, the native library, the database and the login restore are
            // not started here.
            if(PermissionExplainActivity.hasAllPermissions()){
				loadDynamicLibrary();
            }
			
        }
    }

	public final void loadDynamicLibrary() {
		String nativeLibDir = StorageUtil.getNativeLibDir(this);
		// The native library is loaded from the app's native library directory before the
		// statistics log and the background work below.
		StorageUtil.loadNativeLib(this, new File(nativeLibDir,"libsyg_dynamic.so").getAbsolutePath());
		StorageUtil.loadStatisticLog(this);
		// 后台初始化
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 初始化数据库
				UserDatabase.getInstance(SygApp.getInstance());
				// init runs after getInstance has received the application, and restoreUser
				// follows on the same background thread, so the user is restored only once the
				// database is set up.
				UserDatabase.init();
				// 恢复登录状态
				AccountSession.restoreUser();
			}
		});
		// Runs on the calling thread right after the background task is queued, so it does not
		// wait for the database setup above.
		removeCompletedDownloads();

		StorageUtil.isRooted(this);
	}

    /**
     * 获取应用实例
     *
     * @return SygApp singleton
     */
    public static SygApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // packageName is read from the base context before it is attached, replacing the
            // static default value.
            packageName = base.getPackageName();
            super.attachBaseContext(base);
        } catch (RuntimeException e) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
    	if (isMainProcess())
    		unregisterReceiver(networkReceiver);
        super.finalize();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public static ConnectivityManager getNetworkMonitor() {
        // Dereferences instance, so it needs main-process onCreate to have run.
        return instance.connectivityManager;
    }

    public static DownloadEnvironment getDownloadEnvironment() {
        return downloadEnvironment;
    }

    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 7dp at density 1.5 gives 10.5
        // + 0.5 = 11.
        return (int) (dpVal * (context.getResources().getDisplayMetrics().density) + 0.5F);
    }

    public static boolean isAppStarting() {
        return appStarting;
    }

    /**
     * 非WiFi网络下，将状态为2的下载任务交给DownloadDao.pauseTasks处理
     */
    private void removeCompletedDownloads() {
        // On WiFi nothing is paused; on any other type, including -1 for no network, status-2
        // tasks are handed to pauseTasks.
        if (currentNetworkType == ConnectivityManager.TYPE_WIFI) {
            return;
        }
        List<DownloadInfo> downloadInfoList = DownloadDao.queryAll(this);
        if (downloadInfoList == null || downloadInfoList.isEmpty()) {
            return;
        }
        List<Long> taskIds = new ArrayList<>();
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // Only entries with status 2 are collected, and the id list is passed to pauseTasks
            // even when none match.
            if (downloadInfo.status == 2) {
                taskIds.add(downloadInfo.taskId);
            }
        }
        DownloadDao.pauseTasks(this, taskIds);
    }

    public final int getVersionCode() {
        int versionCode = 0;
        try {
            // Queries the package manager on each call instead of reading the static versionCode
            // set in onCreate, and returns 0 if the lookup fails.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public final String getVersionName() {
        String versionName = null;
        try {
            // Looked up fresh on each call like getVersionCode, and null if the lookup fails.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void post2(Runnable r) {
        // Runs r on the main handler's thread, creating the handler first if onCreate has not.
        getMainHandler().post(r);
    }

    public static void postDelayed2(Runnable r, long delayMillis) {
        getMainHandler().postDelayed(r, delayMillis);
    }

    /**
     * 默认每页数据数目
     */
    public static int defaultPageSize = 20;

    public static int getDefaultPageSize() {
        return defaultPageSize;
    }

    /**
     * 获取统计跟踪器，首次调用时创建并启动日志线程。
     *
     * @return EventLogger
     */
    public final EventLogger getStatsTracker() {
        // The writer thread is created and started on the first call and reused afterwards.
        if (statsTracker == null) {
            statsTracker = new LogWriterThread();
            statsTracker.start();
        }
        return statsTracker;
    }
    
    public static Handler getMainHandler() {
        // If onCreate has not created it yet, the Handler is built on the calling thread's Looper,
        // which that thread must have.
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        return mainHandler;
    }
    
    private boolean isMainProcess() {
        String packageName = getPackageName();
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The process name of the running entry with this pid is compared with the package name;
        // if no entry matches, processName stays null and the result is false.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return packageName.equals(processName);
    }
    
    public static boolean isGuildMode(){
    	// True only when the guild_type preference is 1; a missing value reads as 0.
    	return PreferenceUtil.getInstance(SygApp.getInstance()).getInt("guild_type", 0) == 1;
    }
    
    /**
     * 网络广播接收器
     */
    final class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // get current network info
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // -1 stands for no connected network, the same value used in onCreate.
            int activeNetworkType = activeNetworkInfo != null && activeNetworkInfo.isConnected() ? activeNetworkInfo.getType() : -1;

            // network not changed
            if (activeNetworkType == currentNetworkType) {
                // Repeated broadcasts for an unchanged state stop here.
                return;
            }
            currentNetworkType = activeNetworkType;

            // switched to mobile network from another type: notify download service
            if (lastConnectedNetworkType != currentNetworkType && currentNetworkType == ConnectivityManager.TYPE_MOBILE) {
                // Sync starts only when the new type is mobile and the last connected type was
                // different. WiFi(1), then none(-1), then mobile(0): last stays 1 through the gap,
                // so sync starts; mobile, none, mobile: last stays 0, so it does not.
                DownloadService.startSync(instance);
            }

            // update connect type
            if (currentNetworkType != -1) {
                // A disconnect leaves lastConnectedNetworkType at the previous connected type, so
                // a gap with no network does not count as a switch.
                lastConnectedNetworkType = currentNetworkType;
            }
        }
    }

    private BroadcastReceiver networkReceiver;
    private ConnectivityManager connectivityManager;
    private int currentNetworkType = -1;
    private int lastConnectedNetworkType = -1;
	public static String packageName = "com.evledex.market";
    public static boolean appStarting = true;
    public static int screenWidth, screenHeight, reserved;
    public static float screenDensity, uiScale, widthScale, heightScale;
    public static int screenDensityDpi;
    public static boolean isTablet;
    private static DownloadEnvironment downloadEnvironment;
    public static String versionName;
    public static int versionCode;
	public float scaledDensity;
    /**
     * Set only in main-process onCreate; null before that and in other processes.
     */
    private static SygApp instance;   
    /**
     * 统计跟踪器
     */
    private LogWriterThread statsTracker;

    private String logTag = SygApp.class.getSimpleName();

    private static Handler mainHandler;
}
