/*
 * Positive-button listener for DownloadManageFragment's low-space dialog that opens ManageActivity
 * at pager position 3. FLAG_ACTIVITY_CLEAR_TOP brings an existing ManageActivity in the task
 * forward and finishes the activities above it.
 */
package com.evledex.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.evledex.ui.ManageActivity;

final class LowSpaceCleanListener implements DialogInterface.OnClickListener {
    final DownloadManageFragment fragment;

    LowSpaceCleanListener(DownloadManageFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        Intent intentToInstall = new Intent(fragment.getActivity(), ManageActivity.class);
        intentToInstall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentToInstall.putExtra("TURN_TO_PAGER_POSITION", 3);
        fragment.startActivity(intentToInstall);
    }
}
