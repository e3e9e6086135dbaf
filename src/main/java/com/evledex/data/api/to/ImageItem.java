/*
 * Mutable holder pairing a decoded bitmap and its size with two caption strings and a URL.
 */
package com.evledex.data.api.to;

import android.graphics.Bitmap;

public final class ImageItem {
    public Bitmap image;
    public int width;
    public int height;
    public String title;
    public String subtitle;
    public String url;
}
