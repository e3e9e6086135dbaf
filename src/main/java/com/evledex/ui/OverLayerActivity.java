/*
 * Abstract base for screens that implement SlideLayoutListener; onCreate switches the toolbar to
 * overlay mode after the base setup.
 */
package com.evledex.ui;

import android.os.Bundle;

import com.evledex.ui.widget.slidelayout.SlideLayout;

public abstract class OverLayerActivity extends BaseActivity implements SlideLayout.SlideLayoutListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarOverLayMode();
    }
}
