package com.evledex.ui.widget;

import android.view.View;

import com.evledex.data.api.to.GameModuleTO;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

/**
 * Opens the module's full game list, titled with the module name. Rapid repeat taps are ignored.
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
        Navigator.openGameModuleMore(gameModuleView.context, module.getName(), module.getId());
    }
}
