/*
 * Tracks live activities through lifecycle callbacks, keeping everything in static state. Each
 * created activity is filed under its class name and removed again when destroyed. The most
 * recently created or resumed activity is exposed as the current one. finishAllActivities walks
 * this registry to finish every activity and then empties it. Because the fields are static, every
 * tracker instance writes the same registry.
 */
package com.evledex.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evledex.SygApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局activity assist
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Keys are fully qualified class names. A list stays in the map after it becomes empty, which
     * is why hasActivities checks for emptiness and not only for null.
     */
    private final static Map<String, List<Activity>> activityMap = new HashMap<>();
    private static Activity currentActivity;

    public static void clearCurrentActivity(){
        currentActivity=null;
    }

    public static Activity getCurrentActivity(){
        return currentActivity;
    }

    public static void finishAllActivities(){
        for (String clzName : activityMap.keySet()) {
            List<Activity> activities=activityMap.get(clzName);
            if(activities==null||activities.isEmpty())
                continue;

            for(Activity activity: activities){
                if(activity != null) {
                    activity.finish();
                }
            }

            activities.clear();
        }

        // After this clear, onActivityDestroyed for the activities just finished finds no list,
        // and its null check covers that case.
        activityMap.clear();
    }

    public static boolean hasActivities(String clz){
        List<Activity> lst=activityMap.get(clz);
        return lst!=null&&!lst.isEmpty();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity=activity;

        String key=activity.getClass().getName();
        List<Activity> activities=activityMap.get(key);

        if(activities==null){
            activities=new ArrayList<>();
            activityMap.put(key,activities);
        }

        activities.add(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        SygApp.appStarting=false;
        currentActivity=activity;
    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        String key=activity.getClass().getName();
        List<Activity> activities=activityMap.get(key);

        if(activities!=null){
            activities.remove(activity);
        }

        // Cleared only when the destroyed activity is still the current one, so it never erases a
        // newer activity that has since resumed.
        if(activity==currentActivity){
            currentActivity=null;
        }
    }
}
