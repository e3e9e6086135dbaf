/*
 * Button listener that closes whichever dialog it is attached to, used by DialogHelper.
 */
package com.evledex.util;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
