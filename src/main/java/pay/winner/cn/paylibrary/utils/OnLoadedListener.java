package pay.winner.cn.paylibrary.utils;

/**
 * Told when a list has loaded new items.
 */
public interface OnLoadedListener {

	void onLoaded();
}
