/*
 * A row in the download management list that shows one download's name, status, progress and file
 * details, with one action button whose meaning depends on the download's state. Callers fill in
 * the texts and progress, then call updateState with the current DownloadStatus and DownloadInfo.
 * updateState picks the button label, icon and enabled flag, and for completed downloads it stores
 * an install state in the state field. onClick reads that stored state and the status of the bound
 * DownloadInfo to decide whether to pause, resume, install, cancel an install or open the app. It
 * hands the action to whichever ItemClickListener was set for it, and does nothing when that
 * listener is null.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.adapter.ManageAdapter.ItemClickListener;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.mgmt.apk.PackageUtils;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.install.ApkInstaller;
import com.evledex.ui.widget.ExpandablePanel;

public class DownloadingItem extends BaseManageItem implements View.OnClickListener {
    private CheckBox checkBox;
    private ImageView icon;
    private TextView gameName;
    private TextView gameStatus;
    private ProgressBar progressBar;
    private TextView downloadInfo;
    private TextView fileInfo;
    private View operateView;
    private TextView operateText;
    private TextView detailView;
    private View detailLayout;
    private ExpandablePanel expandPanel;
    /**
     * Install state stored by updateState for completed downloads only. It keeps its last value
     * while the download is in any other status, and onClick reads it only when the bound item is
     * COMPLETED.
     */
    private int state;
    private ItemClickListener pauseListener;
    private ItemClickListener resumeListener;
    private ItemClickListener openListener;
    private ItemClickListener installListener;
    private ItemClickListener detailListener;

    public DownloadingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public DownloadingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DownloadingItem(Context context) {
        super(context);
        initViews();
    }

    /**
     * Every constructor calls this, so all view fields are assigned before any setter or
     * updateState call uses them.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.manage_downloading_list_item, this, true);
        checkBox = (CheckBox) findViewById(R.id.check);
        checkBox.setOnCheckedChangeListener(this);
        icon = (ImageView) findViewById(R.id.icon);
        gameName = (TextView) findViewById(R.id.game_name);
        gameStatus = (TextView) findViewById(R.id.game_status);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        downloadInfo = (TextView) findViewById(R.id.download_info);
        fileInfo = (TextView) findViewById(R.id.download_file_info);
        operateView = findViewById(R.id.operate);
        operateView.setOnClickListener(this);
        operateText = (TextView) findViewById(R.id.operate_txt);
        detailView = (TextView) findViewById(R.id.detail);
        detailView.setOnClickListener(this);
        detailLayout = findViewById(R.id.detail_layout);
        expandPanel = (ExpandablePanel) findViewById(R.id.expand_panel);
        expandPanel.setExpandListener(this);

        // A tap on the area around the checkbox toggles it, which fires onCheckedChanged in the
        // base class and so reaches the selection listener.
        findViewById(R.id.checkbox_layout).setOnClickListener(this);
    }

    public final void setGameName(String name) {
        gameName.setText(name);
    }

    public final ImageView getIcon() {
        return icon;
    }

    public final void setGameStatus(String status) {
        gameStatus.setText(status);
    }

    public final void setPauseListener(ItemClickListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    public final void setResumeListener(ItemClickListener resumeListener) {
        this.resumeListener = resumeListener;
    }

    public final void setOpenListener(ItemClickListener openListener) {
        this.openListener = openListener;
    }

    public final void setInstallListener(ItemClickListener installListener) {
        this.installListener = installListener;
    }

    public final void setDetailListener(ItemClickListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Turns byte counts into a 0 to 100 value. For example, 30 of 120 gives 30*100/120 = 25. The
     * multiplication is done on long values before the division, so small fractions are not lost.
     * A total of zero or less leaves the bar at 0 and avoids dividing by zero. Both arguments are
     * unboxed, so a null throws.
     */
    public final void setProgress(Long downloaded, Long total) {
        progressBar.setMax(100);
        int progress = 0;
        if (0 < total) {
            progress = (int) (downloaded * 100 / total);
        }
        progressBar.setProgress(progress);
    }

    public final void setDownloadInfo(String info) {
        downloadInfo.setText(info);
    }

    public final void setFileInfo(String info) {
        fileInfo.setText(info);
    }

    /**
     * Only the COMPLETED branch updates this.state; the other branches change the label and icon
     * and enable the button.
     */
    public final void updateState(DownloadStatus status, DownloadInfo info) {
        int state;
        if (DownloadStatus.COMPLETED == status) {
            // ApkInstaller gives an installer status for the file at info.path. 0 means no install
            // is active, so the package check below picks between installed (4) and ready (1).
            state = ApkInstaller.getStatus(info.path);
            // install states: 2 cancelable, 3 installing, 4 installed, anything else ready to install
            if (state == 0) {
                // For example, a finished download whose package is installed with the same
                // version code becomes 4 and shows the open action. A missing package or a
                // different version becomes 1 and shows install.
                state = isInstalled(info) ? 4 : 1;
            }
            this.state = state;
            switch (state) {
                default:
                    operateText.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.mg_install, 0, 0);
                    operateText.setText(R.string.install);
                    operateView.setEnabled(true);
                    break;
                case 3:
                    // A new AnimationDrawable is loaded on each call and set to loop. The button
                    // is disabled, and onClick also ignores state 3, so a running install cannot
                    // be started again from this row.
                    AnimationDrawable anim = (AnimationDrawable) getResources()
                            .getDrawable(R.drawable.manage_app_upgrading);
                    anim.setOneShot(false);
                    operateText.setCompoundDrawablesWithIntrinsicBounds(null, anim, null, null);
                    operateView.setEnabled(false);
                    anim.start();
                    operateText.setText(R.string.installing);
                    break;
                case 2:
                    operateText.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.mg_cancel_install, 0, 0);
                    operateText.setText(R.string.cancel);
                    operateView.setEnabled(true);
                    break;
                case 4:
                    operateView.setEnabled(true);
                    operateText.setText(R.string.start);
                    operateText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mg_open, 0, 0);
                    break;
            }
        } else if (DownloadStatus.DOWNLOADING == status || DownloadStatus.WAITING == status
                || DownloadStatus.CONNECTING == status) {
            // Downloading, waiting and connecting all offer pause.
            operateText.setText(R.string.pause);
            operateText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mg_pause, 0, 0);
            operateView.setEnabled(true);
        } else {
            // Every other status that is not COMPLETED, such as a paused or failed download,
            // offers resume.
            operateText.setText(R.string.contine);
            operateText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mg_resume, 0, 0);
            operateView.setEnabled(true);
        }
    }

    /**
     * Compares the installed package's version code with the value in info.errorCode. Returns
     * false if the package name is empty or no package info is found.
     */
    private boolean isInstalled(DownloadInfo info) {
        PackageInfo pkg;
        Context context = getContext();
        String packageName = info.pkgName;
        int version = info.errorCode;
        return !TextUtils.isEmpty(packageName)
                && (pkg = PackageUtils.getPackageInfoOrNull(context, packageName)) != null
                && version == pkg.versionCode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox_layout:
                checkBox.toggle();
                break;
            case R.id.operate:
                // The bound data is cast to DownloadInfo; any other Keyed type would throw here.
                DownloadInfo info = (DownloadInfo) data;
                // The status is read from the bound item's stored code and not from the last
                // updateState call, so the two must agree for the cached state to match.
                DownloadStatus status = DownloadStatus.fromState(info.status);
                if (DownloadStatus.COMPLETED == status) {
                    // Acts on the install state stored by the last updateState call; in state 3
                    // the tap does nothing.
                    switch (state) {
                        default:
                            if (installListener != null) {
                                installListener.onItemClick(data);
                            }
                            break;
                        case 2:
                            // An install is cancelled directly through ApkInstaller, without going
                            // through a listener.
                            ApkInstaller.cancel(info.path);
                            break;
                        case 3:
                            break;
                        case 4:
                            if (openListener != null) {
                                openListener.onItemClick(data);
                            }
                            break;
                    }
                    // Reads the installer status again so the button shows any change the action
                    // caused straight away.
                    updateState(status, info);
                } else if (DownloadStatus.DOWNLOADING == status || DownloadStatus.WAITING == status
                        || DownloadStatus.CONNECTING == status) {
                    if (pauseListener != null) {
                        pauseListener.onItemClick(data);
                    }
                } else {
                    if (resumeListener != null) {
                        resumeListener.onItemClick(data);
                    }
                }
                break;
            case R.id.detail:
                if (detailListener != null) {
                    detailListener.onItemClick(data);
                }
                break;

        }
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public final CheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public final ExpandablePanel getExpandPanel() {
        return expandPanel;
    }
}
