/*
 * Lets the owner of a slide layout veto upward or downward drags.
 */
package com.evledex.ui.widget.verticalslid;

public interface SlidCallback {

	boolean canSlideUp();

	boolean canSlideDown();

}
