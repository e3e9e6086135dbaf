/*
 * Image view that tracks a two-value rotation state and a busy flag. The inner listener sets
 * animating while an animation runs and flips the state between FIRST and SECOND when it ends.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

public class RotateImageView extends DGImageView {

    Matrix matrix = new Matrix();
    private int duration = 300;
    /**
     * Starts at SECOND, so the first completed animation moves it to FIRST.
     */
    private int state = RotateState.SECOND;
    private boolean animating;
    private AnimationStateListener listener = new AnimationStateListener();


    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 状态监听内部类，在每次动画完毕后调整状态值
     */
    private final class AnimationStateListener {
        public void onAnimationStart() {
            animating = true;
        }
        /**
         * FIRST becomes SECOND and any other value becomes FIRST, so the state alternates on each
         * end.
         */
        public void onAnimationEnd() {
            animating = false;
            if (state == RotateState.FIRST) {
                state = RotateState.SECOND;
            } else {
                state = RotateState.FIRST;
            }
        }
    }

    /**
     * Holder for the two state constants.
     */
    public static final class RotateState {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = { FIRST, SECOND };

        protected RotateState() {
        }
    }


}
