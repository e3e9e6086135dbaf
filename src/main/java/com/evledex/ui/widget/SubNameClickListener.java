/*
 * Shows the module's sub-name text in a prompt dialog when the info icon is tapped. The dialog is
 * built once per GameModuleView, against the activity that ActivityTracker reports as current, and
 * stored on that view with auto-dismiss and a confirm button. Later taps only show the stored
 * dialog again.
 */
package com.evledex.ui.widget;

import android.view.View;

import com.evledex.R;
import com.evledex.data.api.to.GameModuleTO;
import com.evledex.util.ActivityTracker;

final class SubNameClickListener implements View.OnClickListener {
    final GameModuleView gameModuleView;
    final GameModuleTO module;

    SubNameClickListener(GameModuleView gameModuleView, GameModuleTO module) {
        this.gameModuleView = gameModuleView;
        this.module = module;
    }

    @Override
    public final void onClick(View view) {
        if (gameModuleView.confirmDialog == null) {
            gameModuleView.confirmDialog =
                    new CustomAlertDialog(ActivityTracker.getCurrentActivity());
            gameModuleView.confirmDialog.setTitle(R.string.dialog_title_prompt);
            gameModuleView.confirmDialog.setMessage(module.getSubName());
            gameModuleView.confirmDialog.enableAutoDismiss();
            gameModuleView.confirmDialog.setPositiveButton(
                    R.string.confirm,
                    new ConfirmClickListener(gameModuleView));
        }
        gameModuleView.confirmDialog.show();
    }
}
