/*
 * Asks the server for the app's version info, keeps the first package in the reply, and prompts an
 * upgrade when that package's version code is newer than the installed one. Automatic checks come
 * through checkUpgrade, user-started ones through checkUpgradeManually, and info supplied from
 * outside through handleVersionInfo. All three write the shared upgradeInfo and packageInfo, which
 * the confirm handler in showUpgradeDialog reads later. While FirstActivity is current, a sticky
 * UpgradeAvailableEvent is posted instead. Otherwise forced upgrades go to GameDownloadController
 * and the rest to the dialog.
 */
package com.evledex.util;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.d.model.UpgradeAvailableEvent;
import com.evledex.dao.ApkFileDao;
import com.evledex.dao.DownloadDao;
import com.evledex.data.ApiUrls;
import com.evledex.data.api.to.DataTO;
import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.UpgradeTO;
import com.evledex.data.api.to.VersionInfoTO;
import com.evledex.data.request.LoginExpiredListener;
import com.evledex.data.request.TypedRequest;
import com.evledex.fragment.UpdateDialog;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.domain.AppPackage;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.mgmt.install.ApkInstaller;
import com.evledex.ui.BaseActivity;
import com.evledex.ui.FirstActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UpgradeChecker {
    /**
     * Created on the first getInstance call.
     */
    private static UpgradeChecker instance ;
    
    /**
     * Set just before a request is sent and cleared in either callback, so checkUpgrade ignores
     * calls while a request is pending; checkUpgradeManually neither reads nor sets it.
     */
    private boolean checking = false;
    /**
     * Becomes true once a reply carries a newer version code; nothing here sets it back to false.
     */
    private boolean upgradeFound;
    /**
     * Read once in the constructor from the running app.
     */
    private int currentVersionCode;
    /**
     * Package-visible results of the last reply. The dialog's confirm handler reads them when
     * clicked, so a later reply changes what gets installed or downloaded.
     */
    UpgradeTO upgradeInfo;
    PackageTO packageInfo;

    private UpgradeChecker(){
    	currentVersionCode = SygApp.getInstance().getVersionCode();
    }

    public static UpgradeChecker getInstance(){
    	if(null == instance){
    		instance = new UpgradeChecker();
    	}
    	return instance;
    }
    
    public boolean getUpgradeFound(){
    	return upgradeFound;
    }
    
    public UpgradeTO getUpgradeInfo(){
    	return upgradeInfo;
    }
    
    public PackageTO getPackageInfo(){
    	return packageInfo;
    }
    
    public void checkUpgrade() {
        // Returns silently when there is no network or while a previous automatic check is
        // pending.
        if(!NetworkUtils.isNetworkAvailable(SygApp.getInstance())){	
            return;	
        }
        if(checking){
        	return;
        }
        
        String url = ApiUrls.getAppInfoUrl();
        Map<String, String> params = new HashMap<String, String>();
        Type type = new TypeToken<DataTO<VersionInfoTO>>() {}.getType();
        TypedRequest<DataTO<VersionInfoTO>> request = new TypedRequest<DataTO<VersionInfoTO>>(SygApp.getInstance(),url,params , type);			
        request.addListener(new LoginExpiredListener<DataTO<VersionInfoTO>>(SygApp.getInstance()){
			@Override
			public void onResponse(DataTO<VersionInfoTO> data) {
				super.onResponse(data);
				// Cleared before the reply is validated, so an empty or not-newer reply still
				// allows the next check.
				checking = false;
				if (null == data || null == data.getData()) {
					return;
				}
				VersionInfoTO tmp = data.getData();
				upgradeInfo = new UpgradeTO(tmp);
				if(upgradeInfo.getPackages() == null || upgradeInfo.getPackages().size() <= 0){
					return;
				}
				packageInfo = upgradeInfo.getPackages().get(0);
				// Equal codes count as no upgrade: with current 12, a server value of 12 stops
				// here and 13 continues.
				if(packageInfo.getVersionCode() <= currentVersionCode){
					return;
				}
				upgradeFound = true;
				
				// With no foreground activity, the result is kept only in the fields and
				// upgradeFound.
				if(ActivityTracker.getCurrentActivity() == null)
					return;
				
				if(ActivityTracker.getCurrentActivity() instanceof FirstActivity)
				{
					EventBus.getDefault().postSticky(new UpgradeAvailableEvent()) ;
				}else{
					
					if(upgradeInfo.isForceUpgrade()){
						GameDownloadController.getInstance().show(upgradeInfo, packageInfo);
					}else{
						showUpgradeDialog();
					}
					
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				checking = false;
			}
			
		});
        // Set only after the listener is attached, right before the request loads.
        checking = true;
        request.load();
    }
    
    /**
     * Unlike the request paths, this skips the FirstActivity case and upgradeFound, and any newer
     * version goes to GameDownloadController whether or not the upgrade is forced.
     */
    public void handleVersionInfo(VersionInfoTO info)
    {
    	upgradeInfo = new UpgradeTO(info);
    	if(upgradeInfo.getPackages().size() > 0){
        	packageInfo = upgradeInfo.getPackages().get(0);
    		//判断packageInfo的version
    		if(ActivityTracker.getCurrentActivity() != null&&
    				packageInfo.getVersionCode() > currentVersionCode){
    			GameDownloadController.getInstance().show(upgradeInfo, packageInfo);
    		}
        }
    }
    
    public void showUpgradeDialog(){
    	final Activity currentActivity = ActivityTracker.getCurrentActivity();
    	// The launch screen never gets the dialog; the cast below expects every other current
    	// activity to be a BaseActivity.
    	if(currentActivity == null||currentActivity instanceof FirstActivity)
    		return;
    	
    	final BaseActivity baseActivity = (BaseActivity) currentActivity;
    	// A dialog already registered under the tag is reused so repeated calls do not stack
    	// copies; if it is already visible, the call ends.
    	UpdateDialog updateDialog = (UpdateDialog) baseActivity.getSupportFragmentManager().
                findFragmentByTag(UpdateDialog.TAG);
    	if(updateDialog == null){
    		updateDialog = UpdateDialog.newInstance(upgradeInfo.getDescription(),false);
    	}
    	if(updateDialog.isVisible()){
    		return;
    	}
    	// The listener is set on each call and replaces any earlier one on a reused dialog.
    	updateDialog.setConfirmListener(new View.OnClickListener() {
    		
            @Override
            public void onClick(View v) {

            	if (upgradeInfo == null || packageInfo == null) {
    				return;
    			}
    			
    			// 先判断本地有无包， 有则直接安装
    			List<AppPackage> list = ApkFileDao.findByPackageAndVersion(SygApp.getInstance(),
    					SygApp.getInstance().getPackageName(), packageInfo.getVersionCode());
    			final String apk;
    			// An APK already recorded for this package at the target version code is installed
    			// directly if its file exists; the record's getPackageName() value serves as the
    			// file path.
    			if (!list.isEmpty()) {
    				apk = list.get(0).getPackageName();
    			} else {
    				apk = null;
    			}
    			if (apk != null) {
    				File file = new File(apk);
    				if (file.exists()) {
    					ApkInstaller.installApk(SygApp.getInstance(), apk);
    					return;
    				}
    			}
    			
    			// 再判断包是否已经下载并且下载完成的
    			new BaseAsyncTask(){

    				// Database and file checks run off the UI thread. A stored download whose path
    				// is empty or whose file is missing has its record and downloaded state
    				// removed, then falls through to a fresh download.
    				@Override
    				protected Object doInBackground(Object[] params) {
                        Context context = SygApp.getInstance().
                                getApplicationContext();
    					long taskId = 0;
    					boolean existed = false;
                        DownloadInfo info =
                                DownloadDao.queryByUrl(context, packageInfo.
                                        getDownloadUrl());
    					if(info != null){
                            String path = info.path;
    						if(TextUtils.isEmpty(path) || !(new File(path)).exists()){
                                DownloadDao.deleteTask(context,info.taskId);
                                DownloadStateManager.
                                        removeDownloaded(context,new String[]{info.path});
    						} else {
    							existed = true;
                                taskId  = info.taskId;
    						}
    					}
                        DownloadTaskManager manager = DownloadTaskManager.getInstance(context);
    					// A recorded download with a file on disk and a positive id is made
    					// visible when it does not auto-resume, then handed to deleteTask; every
    					// other case starts a new download of the package URL.
    					if(existed &&taskId > 0){
    						if(!info.autoResume){
                                DownloadDao.makeVisible(context,taskId);
    						}
                            manager.deleteTask(taskId);
    					} else {
    						manager.addDownload(packageInfo.getDownloadUrl(),
                                    null, upgradeInfo.getResourceType(),
                                    upgradeInfo.getId(), packageInfo.getId(),
                                    upgradeInfo.getName(), upgradeInfo.getIconUrl(),
    							packageInfo.getPackageName(),
                                    packageInfo.getVersionName(),
                                    packageInfo.getVersionCode(),
                                    null, true, "apk",
                                    packageInfo.getFileSize(), null, null);
    					}
    					return null;
    				}
    			}.execute();
            }
        });
    	// A dialog not yet in the fragment manager is added with commitAllowingStateLoss, which
    	// does not throw after the activity has saved its state. A dialog already added is shown
    	// again, and exceptions from show are only printed.
    	synchronized (this) {
			if (!updateDialog.isAdded()) {
		        FragmentTransaction transaction = baseActivity.
                        getSupportFragmentManager().beginTransaction();
		        transaction.add(updateDialog, UpdateDialog.TAG);
		        transaction.commitAllowingStateLoss();
			} else {
				try {
					updateDialog.show(baseActivity.getSupportFragmentManager(),
			                UpdateDialog.TAG);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Follows the same flow as checkUpgrade, but it toasts when offline or already current, and it
     * shows a cancelable wait dialog until either callback runs. It has no guard against a request
     * already pending.
     */
    public void checkUpgradeManually(){
    	
    	if(!NetworkUtils.isNetworkAvailable(SygApp.getInstance())){
    		ToastHelper.getInstance(SygApp.getInstance().getApplicationContext()).
                    showToast(R.string.setting_upgrade_net_not_connected);
    		return;
    	}
    	
    	DialogHelper.showCancelableWaitDialog();
    	String url = ApiUrls.getAppInfoUrl();
    	Map<String, String> params = new HashMap<String, String>();
    	Type type = new TypeToken<DataTO<VersionInfoTO>>() {}.getType();
    	TypedRequest<DataTO<VersionInfoTO>> request = new TypedRequest<DataTO<VersionInfoTO>>(SygApp.getInstance(),url,params , type);			
    	request.addListener(new LoginExpiredListener<DataTO<VersionInfoTO>>(SygApp.getInstance()){
			@Override
			public void onResponse(DataTO<VersionInfoTO> data) {
				super.onResponse(data);
                DialogHelper.dismissCancelableWaitDialog();
				if (null == data || null == data.getData()) {
					return;
				}
				VersionInfoTO tmp = data.getData();
				upgradeInfo = new UpgradeTO(tmp);
				if(upgradeInfo.getPackages() == null || upgradeInfo.getPackages().size() <= 0){
					return;
				}
				packageInfo = upgradeInfo.getPackages().get(0);
				// Here an equal or older server version tells the user the app is up to date.
				if(packageInfo.getVersionCode() <= currentVersionCode){
					ToastHelper.getInstance(SygApp.getInstance().getApplicationContext()).
                            showToast(R.string.setting_upgrade_being_latest);
					return;
				}
				upgradeFound = true;
				
				if(ActivityTracker.getCurrentActivity() == null)
					return;
				
				if(ActivityTracker.getCurrentActivity() instanceof FirstActivity)
				{
					EventBus.getDefault().postSticky(new UpgradeAvailableEvent()) ;
				}else{
					
					if(upgradeInfo.isForceUpgrade()){
						GameDownloadController.getInstance().show(upgradeInfo, packageInfo);
					}else{
						showUpgradeDialog();
					}
					
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
                DialogHelper.dismissCancelableWaitDialog();
			}
		});
    	request.load();
    }
}
