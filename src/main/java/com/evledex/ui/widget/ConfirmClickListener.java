/*
 * Positive-button listener that SubNameClickListener attaches to the module view's sub-name prompt
 * dialog, holding that module view.
 */
package com.evledex.ui.widget;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final GameModuleView gameModuleView;

    ConfirmClickListener(GameModuleView gameModuleView) {
        this.gameModuleView = gameModuleView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
