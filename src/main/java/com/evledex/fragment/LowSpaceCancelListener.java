/*
 * Negative-button listener for DownloadManageFragment's low-space dialog; onClick has an empty
 * body, so the button runs no action here.
 */
package com.evledex.fragment;

import android.content.DialogInterface;

final class LowSpaceCancelListener implements DialogInterface.OnClickListener {
    final DownloadManageFragment fragment;

    LowSpaceCancelListener(DownloadManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
