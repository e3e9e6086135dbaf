package com.evledex.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

/**
 * Tells whether the system draws notifications on a dark background, so custom notification
 * views can pick a readable text colour.
 */
public final class NotificationTheme {

    private static Boolean darkBackground;

    /**
     * Reads the text colour of the system notification title style: light text means a dark
     * background. The answer is kept after the first call.
     */
    public static boolean isDarkBackground(Context context) {
        if (darkBackground == null) {
            int style = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? android.R.style.TextAppearance_Material_Notification_Title
                    : android.R.style.TextAppearance_StatusBar_EventContent_Title;
            TypedArray a = context.obtainStyledAttributes(style,
                    new int[]{android.R.attr.textColor});
            int color = a.getColor(0, Color.BLACK);
            a.recycle();
            // Perceived brightness of the text, 0 to 255.
            double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color)
                    + 0.114 * Color.blue(color);
            darkBackground = brightness > 128;
        }
        return darkBackground;
    }
}
