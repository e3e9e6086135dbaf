/*
 * Draws text as a Drawable, styled from the theme's textAppearance: text size, typeface family,
 * style and colour. The text is laid out into a StaticLayout as wide as its widest line, and the
 * layout's size becomes both the bounds and the intrinsic size. Changes to size or typeface
 * rebuild the layout, while the colour follows the drawable state through a ColorStateList. When a
 * path is set, the text is drawn along it instead and no layout or intrinsic size is kept.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public final class TextAppearanceDrawable extends Drawable {
    private Resources resources;
    private ColorStateList textColors;
    private TextPaint textPaint;
    private CharSequence text;
    private Path textPath;
    private StaticLayout staticLayout;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private Rect textBounds;
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[] {
            android.R.attr.textAppearance
    };
    /**
     * The constructor's switch matches on positions in this array (0 size, 1 typeface, 2 style, 3
     * colour), so the entries cannot be reordered without renumbering the cases.
     */
    private static final int[] TEXT_ATTRS = new int[] {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor
    };

    public TextAppearanceDrawable(Context context) {
        text = "";
        this.resources = context.getResources();
        textBounds = new Rect();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = resources.getDisplayMetrics().density;
        textPaint.setDither(true);
        TypedArray a = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // A value of -1 marks a theme with no textAppearance; then no attributes are read and the
        // defaults below apply.
        int ap = a.getResourceId(0, -1);
        a.recycle();
        TypedArray appearance = null;
        if (ap != -1) {
            appearance = context.obtainStyledAttributes(ap, TEXT_ATTRS);
        }

        Typeface tf = null;
        int tfm = -1;
        int textStyle = -1;
        // Passed straight to applyTextSize, so without an appearance the size is 15 pixels, not 15
        // sp.
        int textSize = 15;
        ColorStateList textColor = null;
        if (appearance != null) {
            int n = appearance.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = appearance.getIndex(i);
                switch (attr) {
                    case 0:
                        textSize = appearance.getDimensionPixelSize(attr, textSize);
                        break;
                    case 1:
                        tfm = appearance.getInt(attr, tfm);
                        break;
                    case 2:
                        textStyle = appearance.getInt(attr, textStyle);
                        break;
                    case 3:
                        textColor = appearance.getColorStateList(attr);
                        break;
                    default:
                        break;
                }
            }
            appearance.recycle();
        }

        // textColors must be non-null before isStateful or a state change reads it; a missing
        // colour falls back to opaque black.
        setTextColorStateList(textColor == null ? ColorStateList.valueOf(0xFF000000) : textColor);
        applyTextSize(textSize);

        // Any other value, including the -1 default, leaves tf null, so the paint keeps its
        // default face.
        switch (tfm) {
            case 1:
                tf = Typeface.SANS_SERIF;
                break;
            case 2:
                tf = Typeface.SERIF;
                break;
            case 3:
                tf = Typeface.MONOSPACE;
                break;
        }

        if (textStyle > 0) {
            Typeface base;
            if (tf == null) {
                base = Typeface.defaultFromStyle(textStyle);
            } else {
                base = Typeface.create(tf, textStyle);
            }

            applyTypeface(base);
            int typefaceStyle = base != null ?
                    base.getStyle() : 0;
            // Style bits the resolved face cannot supply are faked. With BOLD|ITALIC (3) and a
            // face that reports only bold (1), need is 3 & ~1 = 2, so the text is skewed by -0.25
            // but not made fake bold.
            int need = textStyle & ~typefaceStyle;
            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            applyTypeface(tf);
        }
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setTextSize(float size) {
        // Sizes given here are in sp and converted through the display metrics.
        setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSizeWithUnit(int unit, float size) {
        float textSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        applyTextSize(textSize);
    }

    private void applyTextSize(float textSize) {
        // An unchanged size skips the relayout and the invalidation.
        if (textSize != textPaint.getTextSize()) {
            textPaint.setTextSize(textSize);
            rebuildLayout();
        }
    }

    private void applyTypeface(Typeface tf) {
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);
            rebuildLayout();
        }
    }

    public void setTextColor(int color) {
        setTextColorStateList(ColorStateList.valueOf(color));
    }

    public void setTextColorStateList(ColorStateList color) {
        textColors = color;
        updateColorForState(getState());
    }

    private void rebuildLayout() {
        // With a path there is no layout to measure, so the bounds are emptied and the intrinsic
        // size reads -1.
        if (textPath != null) {
            staticLayout = null;
            textBounds.setEmpty();
        } else {
            // Rounding the desired width up keeps the text from wrapping onto another line.
            int w = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));

            // Uses a line spacing multiplier of 1, no extra spacing and no font padding, so the
            // height is just the height of the lines.
            staticLayout = new StaticLayout(text, textPaint, w, alignment, 1, 0, false);
            textBounds.set(0, 0, staticLayout.getWidth(), staticLayout.getHeight());
            // Making the bounds match the text lets draw use them without the caller sizing the
            // drawable first.
            setBounds(textBounds);
        }
        invalidateSelf();
    }

    private boolean updateColorForState(int[] stateSet) {
        int oldColor = textPaint.getColor();
        // The return value tells onStateChange whether the colour actually changed.
        int newColor = textColors.getColorForState(stateSet, -1);
        if (oldColor != newColor) {
            textPaint.setColor(newColor);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Any outside setBounds overwrites textBounds, so the intrinsic size then reports the last
        // bounds set rather than the measured text.
        textBounds.set(bounds);
    }

    @Override
    public boolean isStateful() {
        return textColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        return updateColorForState(stateSet);
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.isEmpty() ?
                -1 : textBounds.bottom - textBounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        return textBounds.isEmpty() ?
                -1 : textBounds.right - textBounds.left;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int count = canvas.save();
        // Translating to the bounds' corner places the text there, and save with restoreToCount
        // undoes the translation for later drawing on the canvas.
        canvas.translate(b.left, b.top);
        if (textPath == null) {
            staticLayout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), textPath, 0, 0, textPaint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        if (textPaint.getAlpha() != alpha) {
            textPaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (textPaint.getColorFilter() != cf) {
            textPaint.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the glyphs are painted and the rest stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
