/*
 * Forwards pull-to-refresh from GameModuleFragment's list layout to loadModules, which reloads the
 * existing request after the first load.
 */
package com.evledex.fragment;

import com.evledex.ui.widget.pullableview.OnPullListener;

final class GameModuleRefreshListener implements OnPullListener {

    final GameModuleFragment fragment;

    GameModuleRefreshListener(GameModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.loadModules();
    }
}
