package com.evledex.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evledex.SygApp;

import java.util.ArrayList;

/**
 * Asks for runtime permissions and reports the answer to a callback. The activity forwards its
 * onRequestPermissionsResult here.
 */
public final class PermissionHelper {

    private static final int REQUEST_CODE = 1001;

    private PermissionCallback callback;

    public interface PermissionCallback {
        void onPermissionGranted(String permission);

        /**
         * At least one of the requested permissions was refused.
         */
        void onPermissionDenied();

        void onAllPermissionsGranted();
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(SygApp.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests the permissions not yet held. When all are held already, the callback hears
     * onAllPermissionsGranted at once.
     */
    public void requestPermissions(Activity activity, ArrayList<String> permissions) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onAllPermissionsGranted();
            }
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // An empty result means the request was interrupted, which counts as refused.
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted(permissions[i]);
            } else {
                allGranted = false;
            }
        }
        if (allGranted) {
            callback.onAllPermissionsGranted();
        } else {
            callback.onPermissionDenied();
        }
    }
}
