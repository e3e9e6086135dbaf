package com.evledex.ui.widget;

import android.view.View;

import com.evledex.data.api.to.GameModuleTO;
import com.evledex.util.AppUtils;
import com.evledex.util.Navigator;

/**
 * Opens a web page titled with the module name for the module's id. Rapid repeat taps are ignored.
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
        Navigator.openWeb(moduleTitleView.context, module.getName(), module.getId());
    }
}
