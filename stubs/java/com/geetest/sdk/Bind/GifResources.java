/*
 * Stand-in for the Geetest GT3 SDK's loading animation resource. The SDK ships a GIF; here it is
 * a plain ring drawable that GT3GifView spins.
 */
package com.geetest.sdk.Bind;

import com.geetest.sdk.R;

public final class GifResources {

    public int getGif() {
        return R.drawable.gt3_loading;
    }
}
