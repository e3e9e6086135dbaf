/*
 * Inflates the stamp layout into this FrameLayout and exposes its image and name views. On API 11
 * and above the whole stamp is tilted -30°, enlarged 1.3×, and the name is drawn at 75 % opacity.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.R;

public class DialogStampLayout extends FrameLayout {

    private ImageView stampImage;
    private TextView stampName;

    public DialogStampLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        // defStyleAttr 0 means no default style attribute is applied.
        this(context, attrs, 0);
    }

    public DialogStampLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_dialog_stamp, this);

        stampImage = (ImageView) findViewById(R.id.img_stamp);
        stampName = (TextView) findViewById(R.id.tv_stamp_name);
        // The rotation, scale and alpha setters exist from API 11; on older devices the stamp is
        // drawn upright and unscaled.
        if (Build.VERSION.SDK_INT >= 11) {
            setRotation(-30);
            setScaleX(1.3f);
            setScaleY(1.3f);
            stampName.setAlpha(0.75f);
        }
    }
}
