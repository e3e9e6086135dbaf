package pay.winner.cn.paylibrary.utils.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.OnMenuClickListener;

/**
 * The floating ball: an image laid over the activity's window at the left edge. A tap reports to
 * the menu listener; the image tells whether new messages are waiting.
 */
public class FloatWinImage extends ImageView {

    private OnMenuClickListener menuListener;

    public FloatWinImage(Activity activity) {
        super(activity);
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });
    }

    public void setOnMenuClick(OnMenuClickListener listener) {
        this.menuListener = listener;
    }

    /**
     * The ball with the new-message mark.
     */
    public void showMessageBg() {
        setImageResource(MResource.getResourceId(getContext(), "drawable", "pay_float_ball_msg"));
    }

    public void showNormalBg() {
        setImageResource(MResource.getResourceId(getContext(), "drawable", "pay_float_ball"));
    }

    /**
     * Takes the ball off the window.
     */
    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
