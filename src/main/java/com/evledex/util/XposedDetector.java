/*
 * Reports whether the process shows signs of a hooking framework by combining four checks: the
 * current call stack, installed packages, whether a framework class loads, and the process memory
 * map. isHookDetected scans the stack first. It then runs the package, class and map checks in
 * that order and stops at the first positive result.
 */
package com.evledex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class XposedDetector {
    private XposedDetector() {
    }

    /**
     * 检测xposed
     */
    public static boolean isHookDetected(Context context) {
    	
        boolean isHooked = false;
        // A new Throwable captures the stack of this call, so frames inserted by a hooking layer
        // appear among the app's own frames.
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace() ;
        int count = 0 ;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
        	
            // 默认检查de.robv.android.xposed.XposedBridge是否出现在调用栈中
            if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")) {
                isHooked = true;
                break;
            }
          //检查com.android.internal.os.ZygoteInit出现两次才通过
            if (stackTraceElement.getClassName().contains("com.android.internal.os.ZygoteInit")) {
            	// A normal stack contains one ZygoteInit frame, so a second matching frame counts
            	// as a hit.
            	if (++count == 2){
            		isHooked = true;
                    break;
            	}
            }
            // 检查com.saurik.substrate.MS$2.invoke方法
            if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2") &&
                    stackTraceElement.getMethodName().equals("invoke")) {
                isHooked = true;
                break;
            }
        }

        return isHooked || checkXposedInstalled(context) || checkXposedClass() || checkHookMaps();
    }
    
    private static boolean checkHookMaps(){
    	boolean result = false;
		int pid = android.os.Process.myPid();
		// Reads this process's memory map line by line; an unreadable file or any other error
		// yields false.
		String mapsPath = "/proc/" + pid + "/maps";

		try {
			BufferedReader reader = new BufferedReader(new FileReader(mapsPath));
			String line = "";
			while ((line = reader.readLine()) != null) {
				if (line.contains("app_process64_xposed")
						|| line.contains("app_process32_xposed")
						|| line.contains("com.saurik.substrate")) {
					result = true;
					break;
				}
			}
			reader.close();
		} catch (Exception e) {

		}
		return result;
    }
    
    /**
     * 枚举方式检测xposed
     * @param context 上下文
     * @return 是否存在xposed
     */
    private static boolean checkXposedInstalled(Context context){
    	// 枚举默认的xposed包名
    	if (isPackageInstalled(context, "de.robv.android.xposed.installer")) {
    		return true;
    	}
        // 枚举配置中的xposed包
    	PreferenceUtil pre = PreferenceUtil.getInstance(context);
    	// Extra package names come from a comma-separated preference string, and an empty or
    	// missing value skips this step; for example, "a.b,c.d" checks a.b and then c.d.
    	String cloudApps = pre.getString("XPOSED_APPS", "");
    	if (!TextUtils.isEmpty(cloudApps)) {
    		String[] list = cloudApps.split(",");
    		if (list.length > 0) {
    			for (String pkg : list) {
    				if (isPackageInstalled(context, pkg)) {
    					return true;
    				}
    			}
    		}
    	}
    	
    	return false;
    }

    /**
     * 判断包是否已经安装
     * @param context 上下文
     * @param pkgName 包名
     * @return 是否已经安装
     */
    private static boolean isPackageInstalled(Context context, String pkgName) {
        boolean installed;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            installed = (packInfo != null);
        } catch (Exception e) {
            installed = false;
        }
        // When getPackageInfo throws or returns null, the package can still be found by resolving
        // activities for an Intent limited to that package.
        if (!installed) {
            // 并没有直接返回表示需要继续检测
            Intent i = new Intent();
            i.setPackage(pkgName);
            List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            return result.size() > 0;
        }
        return true;
    }

    /**
     * 判断XposedHelpers类是否存在
     * @return 是否存在XposedHelpers类
     */
    private static boolean checkXposedClass() {
	        boolean hasXposedClass=false;
			try {
				// The check succeeds only if this class's loader can reach the class; any
				// Throwable, including NoClassDefFoundError, counts as absent.
				ClassLoader classLoader = XposedDetector.class.getClassLoader();
				Class<?> aClass = classLoader.loadClass("de.robv.android.xposed.XposedHelpers");
				if(aClass != null) {
					hasXposedClass = true;
				}
			} catch (Throwable t) {
				hasXposedClass = false;
			}
		
		return hasXposedClass;
    }
}
