/*
 * Dialog that lists a download's channel package names and reports the position the user taps.
 * Callers create it with newInstance, then pass names and a display mode through setData and a
 * callback through setSelectionListener before showing it. Names and mode survive recreation
 * through the saved state; the listener does not, and it is dropped on dismiss. Display mode 1
 * turns the dialog into a full-width sheet at the bottom of the screen.
 */
package com.evledex.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evledex.R;
import com.evledex.download.action.DownloadActions;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载时多个渠道包选择窗口
 */
public final class PackageChooserDialog extends DialogFragment {

    /**
     * Shown in list order; the reported position is an index into this list.
     */
    private List<String> packageNames;
    DownloadActions.PackageSelectListener selectionListener;
    private int displayMode;

    public static PackageChooserDialog newInstance() {
        return new PackageChooserDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is added, hence before
        // inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        setCancelable(true);
        // After recreation setData has not run, so both values come from the saved bundle; values
        // set through setData take precedence.
        if (packageNames == null && savedInstanceState != null) {
            packageNames = savedInstanceState.getStringArrayList("package_names");
            displayMode = savedInstanceState.getInt("display_mode");
        }
        View rootView = inflater.inflate(R.layout.fragment_multiple_download_dialog, container);
        ListView lv_packages = (ListView) rootView.findViewById(R.id.package_name_list);
        lv_packages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is reported before dismissing, because onDismiss clears the
                // listener.
                if (selectionListener != null) {
                    selectionListener.onPackageSelected(position);
                }
                PackageChooserDialog.this.dismiss();
            }
        });
        // The adapter is set only while attached to an activity.
        if (getActivity() != null) {
            lv_packages.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_download_package,
                    packageNames));
        }
        return rootView;
    }

    public void setData(List<String> packages, int displayMode) {
        this.packageNames = packages;
        this.displayMode = displayMode;
    }

    public void setSelectionListener(DownloadActions.PackageSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (packageNames != null) {
            // Copied into an ArrayList because the bundle stores string lists only as that type.
            outState.putStringArrayList("package_names", new ArrayList<>(packageNames));
        }
        outState.putInt("display_mode", displayMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getContext() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (null == window) {
            return;
        }
        // Mode 1 means full width, wrapped height, bottom gravity and no decor padding; any other
        // mode keeps the default window size and position.
        if (displayMode == 1) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
        }
        // A white background is applied in every mode.
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared so a dismissed dialog cannot report a selection again.
        if (selectionListener != null) {
            selectionListener = null;
        }
        super.onDismiss(dialog);
    }
}
