package com.evledex.ui.widget;

import android.view.View;

import com.evledex.data.api.to.GameModuleTO;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

/**
 * Opens the module's full game list, titled with the module name. Rapid repeat taps are ignored.
 */
final class ModuleTitleClickListener implements View.OnClickListener {
    final ModuleTitleView moduleTitleView;
    final GameModuleTO module;

    ModuleTitleClickListener(ModuleTitleView moduleTitleView, GameModuleTO module) {
        this.moduleTitleView = moduleTitleView;
        this.module = module;
    }

    @Override
    public final void onClick(View view) {
        if (AppUtils.isRapidClick()) {
            return;
        }
        Navigator.openGameModuleMore(moduleTitleView.context, module.getName(), module.getId());
    }
}
