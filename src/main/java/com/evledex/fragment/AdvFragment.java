/*
 * Shows one page of the home ad carousel: a single image with an optional caption, set up only
 * from the fragment's arguments. "is_margin" adds side margins, "KEY_ICON" gives the remote image
 * and "KEY_TITLE" the caption. The layout is inflated once and the same view is returned on later
 * onCreateView calls.
 */
package com.evledex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.image.ImageLoader;

/**
 * 首页ViewPager示图
 */
public class AdvFragment extends Fragment {

    RelativeLayout rootLayout;
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is what the image loader later receives;
        // getActivity() must be non-null at this point.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated only once per fragment instance, so a page whose view is recreated gets back
        // the same layout.
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.item_top_adv, null);
        }
        // A view that still has a parent from an earlier creation cannot be attached again, so it
        // is detached first.
        ViewGroup parent = (ViewGroup) rootLayout.getParent();
        if (parent != null) {
            parent.removeView(rootLayout);
        }
        ImageView ad = (ImageView) rootLayout.findViewById(R.id.icon);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // Bundle.
        boolean isMargin = getArguments().getBoolean("is_margin"
                , false);
        if (isMargin) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The same pixel offset goes on the left and right only, leaving top and bottom flush.
            int marginPx = getResources().getDimensionPixelOffset(R.dimen.grid_image_margin_left);
            lp.setMargins(marginPx, 0, marginPx, 0);
            ad.setLayoutParams(lp);
        }
        // The default image is set first, so a page with an empty or missing KEY_ICON, or one
        // still loading, shows the default icon.
        ad.setImageResource(R.drawable.default_media_icon);
        TextView title = (TextView) rootLayout.findViewById(R.id.title);
        String iconUrl = getArguments().getString("KEY_ICON");
        String name = getArguments().getString("KEY_TITLE");
        if (!TextUtils.isEmpty(name)) {
            title.setVisibility(View.VISIBLE);
            title.setText(name);
        } else {
            title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.displayWithPlaceholder(context,
                    ad, iconUrl,
                    R.drawable.default_media_icon);
        }
        return rootLayout;
    }

}
