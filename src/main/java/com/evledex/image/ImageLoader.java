/*
 * Wraps Glide to load an image URL into an ImageView with fallback drawables and optional corner
 * rounding. display rounds every corner and uses icon_null for both placeholder and error.
 * displayWithPlaceholder sets only a placeholder, with no error drawable or transformation.
 * displayAvatar rounds only the top corners and falls back to the default avatar.
 * displayCornerMark sets the view's corner mark first and then loads a rounded image.
 */
package com.evledex.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.evledex.R;
import com.evledex.ui.widget.CornerMarkImageView;

public final class ImageLoader {

    public static void display(Context context, ImageView iv, String url) {
        displayWithOptions(context, iv, url, true, R.drawable.icon_null);
    }

    public static void displayWithOptions(Context context, ImageView iv,
                                          String url, boolean rounded, int placeHolder) {

        DrawableRequestBuilder<String> builder = Glide.with(context).load(url)
                .error(placeHolder).placeholder(placeHolder);

        // The rounded transformation is a single shared instance, so every rounded load uses the
        // same 10-pixel radius and cache id.
        if (rounded) {
            builder.transform(RoundedCornerTransformation.Holder.INSTANCE);
        }

        // The same drawable serves as the placeholder during loading and as the image shown if
        // loading fails.
        builder.into(iv);
    }

    public static void displayWithPlaceholder(Context context, ImageView iv,
                                              String url, int placeHolder) {

        Glide.with(context).load(url).placeholder(placeHolder)
                .into(iv);
    }

    public static void displayAvatar(Context context, ImageView avatarIv,
                                     String url) {
        Glide.with(context).load(url)
                .transform(TopRoundedCornerTransformation.getInstance())
                .error(R.drawable.ic_personal_default_avatar)
                .placeholder(R.drawable.ic_personal_default_avatar)
                .into(avatarIv);
    }

    public static void displayCornerMark(Context context, CornerMarkImageView iv, String url, int cornerMark) {
        iv.setCornerMark(cornerMark);
        Glide.with(context).load(url)
                .transform(RoundedCornerTransformation.Holder.INSTANCE).error(R.drawable.icon_null)
                .placeholder(R.drawable.icon_null)
                .into(iv);
    }

}
