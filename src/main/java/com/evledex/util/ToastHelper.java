/*
 * Shows short toasts through one lazily created instance. It drops a repeat of the same string or
 * resource id within two seconds of its last showing. Both overloads share lastShownTimes, keyed
 * by the boxed id or by the string itself, and no entry is ever removed.
 */
package com.evledex.util;

import android.content.Context;
import android.widget.Toast;

import com.evledex.SygApp;

import java.util.HashMap;

/**
 * Toast的优化提示工具类， 在2秒内未显示过的相同内容或id的toast能提示出来，否则则认为重复而不进行提示
 * 
 */
public final class ToastHelper {

    Context context;
    private static ToastHelper instance = null;
    private Toast toast;
    // 存放最近显示过的Toast的内容以及显示时间
    private HashMap<Object, Long> lastShownTimes = new HashMap<Object, Long>();

    private ToastHelper(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context passed on the first call wins; contexts passed later are ignored.
     */
    public static ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper(SygApp.getInstance());
        }
        return instance;
    }

    /**
     * 显示字符串资源，不重复则显示并记录
     * 
     * @param resId 字符串资源id
     */
    public final void showToast(int resId) {
        // The id is boxed as an Integer, so id 5 and the text "5" are separate keys. A repeat
        // exactly 2,000 ms later is still suppressed, while one at 2,001 ms is shown.
        if (lastShownTimes.get(resId) == null
                || (System.currentTimeMillis()
                        - lastShownTimes.get(resId) > 2000)) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            lastShownTimes.put(resId, System.currentTimeMillis());
        }
    }

    /**
     * 显示字符串，不重复则显示并记录
     * @param toastStr 字符串
     */
    public final void showToast(String toastStr) {
        if (lastShownTimes.get(toastStr) == null
                || (System.currentTimeMillis()
                        - lastShownTimes.get(toastStr) > 2000)) {
            toast = Toast.makeText(context, toastStr,
                    Toast.LENGTH_SHORT);
            toast.show();
            lastShownTimes.put(toastStr, System.currentTimeMillis());
        }
    }

}
