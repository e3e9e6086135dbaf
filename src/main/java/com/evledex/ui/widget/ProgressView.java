/*
 * Spinner for loading content: both shorter constructors chain to the three-argument one, which
 * turns on indeterminate mode, so every instance spins without a progress value.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner shown while content loads.
 */
public class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        // With no style given, the platform's default progress bar style is used.
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
