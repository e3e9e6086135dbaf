/*
 * Inflates a layout that holds five image views and exposes each one through a getter, so callers
 * can load pictures into them or switch overlays on and off. The item itself sets no image content
 * and no visibility. Both constructors inflate the layout at once, so every getter returns a view
 * found in the layout.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evledex.R;
import com.evledex.ui.widget.DGFrameLayout;

public class ResDetailMediaItem extends DGFrameLayout {
    private ImageView dgImage;
    private ImageView halfImage;
    private ImageView playImage;
    private ImageView playTryImage;
    private ImageView gifMarkImage;


    public ResDetailMediaItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ResDetailMediaItem(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout to the frame directly. context is not
        // declared in this class, so it comes from DGFrameLayout.
        View view = View.inflate(context, R.layout.res_video_folder,this);
        dgImage = (ImageView) view.findViewById(R.id.dg_img);
        halfImage = (ImageView)view.findViewById(R.id.half_img);
        playImage = (ImageView)view.findViewById(R.id.play_img);
        playTryImage = (ImageView)view.findViewById(R.id.play_try_img);
        gifMarkImage = (ImageView)view.findViewById(R.id.gif_mark_img);
    }

    public final ImageView getDgImage() {
        return dgImage;
    }

    public final ImageView getHalfImage() {
        return halfImage;
    }

    public final ImageView getPlayImage() {
        return playImage;
    }

    public final ImageView getPlayTryImage() {
        return playTryImage;
    }

    public final ImageView getGifMarkImage() {
        return gifMarkImage;
    }
}
