package pay.winner.cn.paylibrary.utils;

/**
 * Tap on the floating ball.
 */
public interface OnMenuClickListener {

	void onMenuClick();
}
