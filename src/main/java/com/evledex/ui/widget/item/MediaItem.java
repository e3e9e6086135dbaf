/*
 * Composite media cell that inflates the item_media layout into itself and keeps references to its
 * thumbnail image and its play and gif overlay icons, found by id.
 */
package com.evledex.ui.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evledex.R;
import com.evledex.ui.widget.DGFrameLayout;
import com.evledex.ui.widget.DGImageView;

public class MediaItem extends DGFrameLayout {

  private DGImageView thumbnail;
  private ImageView playIcon;
  private ImageView gifMark;

  public MediaItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    // With this as root, the layout is attached as this frame's children and the returned view is
    // this, so the lookups search its own subtree.
    View current = View.inflate(context, R.layout.item_media, this);
    thumbnail = (DGImageView) current.findViewById(R.id.item_media_img);
    playIcon = (ImageView) current.findViewById(R.id.video_playimg);
    gifMark = (ImageView) current.findViewById(R.id.gif_mark_img);
  }

}
