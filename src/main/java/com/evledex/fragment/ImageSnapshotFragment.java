/*
 * Shows one image from a media list in a zoomable TouchImageView, picked by the "fragmentPosition"
 * and "list" arguments. A placeholder and a progress view appear first. Glide then loads the
 * item's image URL sized to the screen. When the image arrives, the progress view is hidden and
 * the maximum zoom is set from how the image compares with the screen. Tapping the image asks a
 * hosting CommonSnapShotActivity to toggle its bars.
 */
package com.evledex.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.MediaTO;
import com.evledex.ui.CommonSnapShotActivity;
import com.evledex.ui.widget.ProgressView;
import com.evledex.ui.widget.TouchImageView;

import java.util.ArrayList;

/**
 * 截图.
 */
public class ImageSnapshotFragment extends UriObserverFragment {
  private View rootView;
  private TouchImageView imageView;
  private ProgressView progressView;
  private int position;
  private Activity activity;
  private ArrayList<MediaTO> mediaList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The inflated view and its children are kept across view recreations, so only the first call
    // inflates and later calls just reload the image.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.item_imgsnapshot, null);
      imageView = (TouchImageView) rootView.findViewById(R.id.image);
      progressView = (ProgressView) rootView.findViewById(R.id.progress_bar);
    }
    activity = getActivity();
    // Both arguments must be present, and position must be a valid index into the list, because
    // get(position) is called without a check.
    position = getArguments().getInt("fragmentPosition");
    mediaList = getArguments().getParcelableArrayList("list");

    progressView.setVisibility(View.VISIBLE);
    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imageView.setImageResource(R.drawable.default_photo);

    final TouchImageView image = imageView;
    String urlImg = mediaList.get(position).getUrlImg();
    final ProgressView progress = progressView;
    progress.setVisibility(View.VISIBLE);
    // With an empty URL no load starts, so the default photo and the visible progress view stay on
    // screen.
    if (!TextUtils.isEmpty(urlImg)) {
      Glide.with(this).load(urlImg).placeholder(R.drawable.default_photo)
              .override(SygApp.screenWidth, SygApp.screenHeight)
              .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(image) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                              com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                  super.onResourceReady(resource, animation);
                  progress.setVisibility(View.GONE);
                  // 按屏幕尺寸计算缩放比例，不小于 1
                  float scale = Math.min((float) SygApp.screenWidth / resource.getIntrinsicWidth(),
                          (float) SygApp.screenHeight / resource.getIntrinsicHeight());
                  // Example: a 1080x1920 screen and a 540x960 image give min(2.0, 2.0) = 2.0, so
                  // the user can zoom to 2x. A 2160x1920 image gives min(0.5, 1.0) = 0.5, which is
                  // raised to 1.0.
                  image.setMaxZoom(scale < 1.0f ? 1.0f : scale);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                  super.onLoadFailed(e, errorDrawable);
                  // On failure the progress view is hidden so the spinner does not stay up
                  // forever.
                  progress.setVisibility(View.GONE);
                }
              });
    }

    imageView.setOnClickListener(new SnapShotClickListener());

    return rootView;
  }

  public final class SnapShotClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Taps are ignored when the host is any other activity.
      if (activity instanceof CommonSnapShotActivity) {
        ((CommonSnapShotActivity) activity).toggleBars();
      }
    }
  }
}
