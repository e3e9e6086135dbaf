/*
 * Cycles an ImageView through an array of drawable resources on a Handler loop, about 24 frames a
 * second. start() runs the first tick directly, and each tick then reposts itself while running is
 * set and the view can still be reached. stop() only clears running, so the loop ends at its next
 * tick. The drawing flag marks a live loop, so start() does not launch a second one.
 */
package com.evledex.ui.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class FrameAnimator {
    private FrameListener listener;
    private int[] frames;
    private boolean running;
    private boolean drawing;

    /**
     * Index of the currently displayed frame
     */
    private int frameIndex;
    /**
     * Held softly so the animator does not keep the view alive; once the reference is cleared, the
     * next tick ends the loop.
     */
    private SoftReference<ImageView> imageRef;

    private int framesPerSecond = 24; // 设置每秒显示的帧数，默认是1s显示24帧图片

    private int frameInterval;
    private boolean finished;

    public FrameAnimator(ImageView image, int[] frameResourceIds) {
        this.frames = frameResourceIds;
        this.frameIndex = -1;
        this.imageRef = new SoftReference<>(image);
        this.running = false;
        this.drawing = false;
        this.frameInterval = 1000 / framesPerSecond;
    }

    public synchronized void start() {
        running = true;
        // A loop is already posting ticks, so setting running back to true keeps it going, for
        // example after stop() then start() before the next tick.
        if (drawing) {
            return;
        }
        FrameTicker ticker = new FrameTicker(handler, frames.length);
        ticker.run();
    }

    private final class FrameTicker implements Runnable {
        private int tickCount;
        private int totalFrames;
        private Handler tickHandler;

        public FrameTicker(Handler tickHandler, int totalFrames) {
            this.totalFrames = totalFrames;
            this.tickHandler = tickHandler;
        }

        @Override
        public void run() {
            try {
                if (finished && tickCount == totalFrames) {
                    if (listener != null) {
                        tickHandler.sendEmptyMessage(1);
                    }
                    return;
                }
                tickCount++;
                ImageView image = imageRef.get();
                if (running && image != null) {
                    drawing = true;
                    if (image.isShown()) {
                        // Frames advance only while the view is shown, but the tick still reposts;
                        // because frameIndex starts at -1, the first frame shown is index 0.
                        frameIndex++;
                        if (frameIndex >= frames.length) {
                            frameIndex = 0;
                        }
                        image.setImageResource(frames[frameIndex]);
                    }
                    tickHandler.postDelayed(this, frameInterval); // 每隔1000/24ms进行刷帧，
                } else {
                    drawing = false;
                }
            } catch (OutOfMemoryError e) {
                drawing = false;
                e.printStackTrace();
                System.gc();
            }
        }
    }

    public synchronized void stop() {
        running = false;
    }

    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (listener != null) {
                }
            }
            return true;
        }
    });

    public void reset() {
        finished = false;
    }

    public interface FrameListener {

    }

}
