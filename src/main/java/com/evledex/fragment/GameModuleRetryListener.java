/*
 * Handles a retry click by putting the list layout back into its request-start state and then
 * calling loadModules again.
 */
package com.evledex.fragment;

import android.view.View;

final class GameModuleRetryListener implements View.OnClickListener {

    final GameModuleFragment fragment;

    GameModuleRetryListener(GameModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.listLayout.onRequestStart();
        fragment.loadModules();
    }
}
