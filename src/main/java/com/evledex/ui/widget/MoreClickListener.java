package com.evledex.ui.widget;

import android.view.View;

import com.evledex.data.api.to.GameModuleTO;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

/**
 * Opens a web page titled with the module name for the module's id. Rapid repeat taps are ignored.
 */
final class MoreClickListener implements View.OnClickListener {
    final GameModuleView gameModuleView;
    final GameModuleTO module;

    MoreClickListener(GameModuleView gameModuleView, GameModuleTO module) {
        this.gameModuleView = gameModuleView;
        this.module = module;
    }

    @Override
    public final void onClick(View view) {
        if (AppUtils.isRapidClick()) {
            return;
        }
        Navigator.openWeb(gameModuleView.context, module.getName(), module.getId());
    }
}
