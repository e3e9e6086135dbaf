/*
 * ViewPager that shares touches with a TouchImageView and lets a page swipe through only in set
 * cases. Both touch methods record the down point, get a swipe delta from getSwipeDelta, and pass
 * the event to the pager when touchImage.pagerCanScroll() is true, or when the image reports it
 * sits at one side and the swipe moves away from that side. Everything else returns false and is
 * left to the image. setTouchImage must run before the first touch, since both methods call
 * touchImage without a check.
 */
package com.evledex.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持zoom image的ViewPager
 * 
 */
public class GalleryViewPager extends ViewPager
{
	/**
	 * Down position used on the up event to tell a tap from a drag.
	 */
	private float downX, downY;
	
	protected PagerListener listener;

	private TouchImageView touchImage;

	/**
	 * Set on each down event; getSwipeDelta measures all later moves from here.
	 */
	PointF startPoint;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attr) {
		super(context, attr);
	}

	// We return a float[] containing deltax / deltay if there was a swipe.
	private float[] getSwipeDelta(MotionEvent ev) {
		// Handle touch events here...
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

		// A down resets the start and yields null, as does any action other than move or up; down
		// at (100,50) and move to (60,55) gives {-40, 5}.
		case MotionEvent.ACTION_DOWN:
			startPoint = new PointF(ev.getX(0), ev.getY(0));
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF nowPoint = new PointF(ev.getX(0), ev.getY(0));
			// Needs an earlier down event, since startPoint is null until then.
			return new float[]{nowPoint.x - startPoint.x, nowPoint.y - startPoint.y};
		}
		
		return null;
	}

	public final void setTouchImage(TouchImageView touchImage) {
		this.touchImage = touchImage;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On release, a tap is not passed to the pager on this branch, while a drag is, so the
		// pager can settle on a page.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			float moveX = ev.getX();
			float moveY = ev.getY();

			if (GalleryViewPager.isTap(downX, moveX, downY, moveY)) {
				if (listener != null) {
					this.getCurrentItem();
				}
			}
			else {
				super.onTouchEvent(ev);
			}
			
		}
		
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		
		float[] swipeDelta = getSwipeDelta(ev);

		// Right side with a leftward swipe (dx -40) or left side with a rightward one lets the
		// pager move; the opposite direction stays with the image.
		if (touchImage.pagerCanScroll()) {
			return super.onTouchEvent(ev);
		}
		
		if (swipeDelta!=null && touchImage.onRightSide && swipeDelta[0] < 0) {
			return super.onTouchEvent(ev);
		}
		
		if (swipeDelta!=null && touchImage.onLeftSide && swipeDelta[0] > 0) {
			return super.onTouchEvent(ev);
		}
		
		// With no delta, as on a down event, the pager gets the event only when the image is at
		// either side, so it can follow a drag that starts there.
		if (swipeDelta==null && (touchImage.onLeftSide || touchImage.onRightSide)) {
			return super.onTouchEvent(ev);
		}
		
		return false;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			float moveX = ev.getX();
			float moveY = ev.getY();

			if (GalleryViewPager.isTap(downX, moveX, downY, moveY)) {
				if (listener != null) {
					this.getCurrentItem();
				}
			}
			else {
				// Any exception from the pager's intercept is printed and treated as not
				// intercepting.
				try {
					return super.onInterceptTouchEvent(ev);
				}
				catch (Exception exception) {
					exception.printStackTrace();

					return false;
				}	
			}
		}
		
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		
		float[] swipeDelta = getSwipeDelta(ev);

		if (touchImage.pagerCanScroll()) {
			try {
				return super.onInterceptTouchEvent(ev);
			}
			catch (Exception exception) {
				exception.printStackTrace();
				return false;
			}	
		}
		
		if (swipeDelta!=null && touchImage.onRightSide && swipeDelta[0] < 0) {
			try {
				return super.onInterceptTouchEvent(ev);
			}
			catch (Exception exception) {
				exception.printStackTrace();
				return false;
			}	
		}
		
		if (swipeDelta!=null && touchImage.onLeftSide && swipeDelta[0] > 0) {
			try {
				return super.onInterceptTouchEvent(ev);
			}
			catch (Exception exception) {
				exception.printStackTrace();
				return false;
			}	
		}
		
		if (swipeDelta==null && (touchImage.onLeftSide || touchImage.onRightSide)) {
			try {
				return super.onInterceptTouchEvent(ev);
			}
			catch (Exception exception) {
				exception.printStackTrace();
				return false;
			}	
		}
		
		return false;
	}
	
	/**
	 * A tap means both axes moved 5 px or less: down (100,100) and up (104,97) is a tap, up at
	 * (106,100) is not.
	 */
	private static boolean isTap(float downX, float upX, float downY, float upY) {
		float disX = Math.abs(downX-upX);
		float disY = Math.abs(downY-upY);
		
		if (disX>5) return false;
		
		if (disY>5) return false;
		
		return true;
	}

	public interface PagerListener {
	}
}
