/*
 * Fills a horizontal strip with one media tile per entry. setSnapList rebuilds the tiles, and each
 * tile's click opens the gallery activity with the full list of image URLs and the tapped
 * position. The strip holds a single horizontal LinearLayout, created in init, that all tiles go
 * into. Video entries show the same cover image as screenshots, plus a play icon on top.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.MediaTO;
import com.evledex.image.ImageLoader;
import com.evledex.ui.CommonSnapShotActivity;
import com.evledex.ui.widget.item.ResDetailMediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of a game's screenshots and video covers on the detail page. Tapping a tile
 * opens the full-screen gallery at that image.
 */
public class ResSnapView extends HorizontalScrollView {

    private LinearLayout container;

    public ResSnapView(Context context) {
        super(context);
        init(context);
    }

    public ResSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A HorizontalScrollView takes only one direct child, so the tiles go into this container
     * rather than into the view itself.
     */
    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the tiles with one per entry, in list order.
     */
    public final void setSnapList(List<MediaTO> snaps) {
        // Old tiles are cleared first, so a null list leaves the strip empty.
        container.removeAllViews();
        if (snaps == null) {
            return;
        }
        // One URL is collected per entry, videos included, so tile i and gallery entry i refer to
        // the same item.
        final ArrayList<String> imageUrls = new ArrayList<>();
        for (MediaTO media : snaps) {
            imageUrls.add(media.getUrlImg());
        }
        int gap = SygApp.dp2px(getContext(), 8);
        for (int i = 0; i < snaps.size(); i++) {
            MediaTO media = snaps.get(i);
            ResDetailMediaItem item = new ResDetailMediaItem(getContext());
            ImageLoader.displayWithPlaceholder(getContext(), item.getDgImage(), media.getUrlImg(),
                    R.drawable.default_photo);
            item.getPlayImage().setVisibility(media.isVideo() ? VISIBLE : GONE);
            // The loop index is copied into a final local because the anonymous listener cannot
            // capture the changing i.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery(imageUrls, index);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first tile gets no left margin; with three tiles that gives two 8dp gaps.
            if (i > 0) {
                lp.leftMargin = gap;
            }
            container.addView(item, lp);
        }
    }

    private void openGallery(ArrayList<String> imageUrls, int index) {
        Context context = getContext();
        Intent intent = new Intent(context, CommonSnapShotActivity.class);
        // The gallery reads the URL list under "data" and opens at position "index".
        intent.putStringArrayListExtra("data", imageUrls);
        intent.putExtra("index", index);
        intent.putExtra("title", context.getString(R.string.res_snap_title));
        context.startActivity(intent);
    }
}
