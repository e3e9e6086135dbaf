/*
 * Called once RootCheckLoader has delivered its result and saved the silent-install setting.
 */
package com.evledex.util;

public interface RootCheckCallback {
	void onRootCheckFinished();
}
