/*
 * Explains and requests the storage and phone-state permissions the app needs. onCreate builds one
 * explanation row per title, and the request button passes both permissions to PermissionHelper.
 * The helper reports back through its callback once onRequestPermissionsResult forwards the system
 * result. The screen finishes with RESULT_OK when all permissions are granted and with
 * RESULT_CANCELED when closed or backed out; a denial only shows a toast and keeps the screen
 * open. hasAllPermissions lets callers check beforehand without starting the screen.
 */
package com.evledex.ui;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.util.PermissionHelper;
import com.evledex.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionExplainActivity extends AppCompatActivity {

    PermissionHelper permissionHelper;
    LinearLayout itemsLayout;
    /**
     * This static array is shared by hasAllPermissions and the request button. Its order, storage
     * then phone state, matches the icons array in onCreate.
     */
    private static String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Returns false at the first permission not held, and true only when every listed permission
     * is held.
     */
    public static boolean hasAllPermissions() {
        for (String permission : requiredPermissions) {
            if (!PermissionHelper.hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_explain);
        permissionHelper = new PermissionHelper();
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {

            }

            @Override
            public void onPermissionDenied() {
                ToastHelper.getInstance(PermissionExplainActivity.this).showToast("权限被拒将影响app使用");
            }

            @Override
            public void onAllPermissionsGranted() {
                setResult(RESULT_OK);
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        // Hiding the action bar is wrapped in a try block, so a failure only logs a stack trace
        // instead of ending onCreate.
        if (actionBar != null) {
            try {
                actionBar.hide();
            } catch (Exception bug) {
                bug.printStackTrace();
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        itemsLayout = (LinearLayout) findViewById(R.id.permission_ll_items);
        String[] ts = getResources().getStringArray(R.array.permission_titles);
        String[] descs = getResources().getStringArray(R.array.permission_des);
        int[] icons = new int[]{R.drawable.ic_storage_p, R.drawable.ic_phone_p};
        // The titles array sets the row count. descs and icons are read with the same index, so
        // each needs at least as many entries as titles (icons has two here), or an
        // ArrayIndexOutOfBoundsException ends onCreate.
        for (int i = 0; i < ts.length; ++i) {
            View v = View.inflate(this, R.layout.item_permission, null);
            TextView title = (TextView) v.findViewById(R.id.permission_item_tv_title);
            TextView desc = (TextView) v.findViewById(R.id.permission_item_tv_des);
            ImageView icon = (ImageView) v.findViewById(R.id.permission_iv_icon);
            title.setText(ts[i]);
            desc.setText(descs[i]);
            icon.setImageResource(icons[i]);
            itemsLayout.addView(v);
        }

        findViewById(R.id.permission_btn_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click passes a new mutable list copied from the static array, so the helper
                // never holds the array itself.
                permissionHelper.requestPermissions(PermissionExplainActivity.this, new ArrayList<>(Arrays.asList(requiredPermissions)));
            }
        });
        findViewById(R.id.permission_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the system result here is what lets PermissionHelper run its granted or
        // denied callbacks.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the close icon come here, so both report RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
}
