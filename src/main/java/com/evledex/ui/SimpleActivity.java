/*
 * Base for activities that use the shared base layout: onCreate appends the view returned by the
 * subclass's createContentView into parent_layout.
 */
package com.evledex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evledex.R;

public abstract class SimpleActivity extends BaseActivity {

    private LinearLayout parentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);
        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        parentLayout.addView(createContentView());
    }

    protected abstract View createContentView();
}
