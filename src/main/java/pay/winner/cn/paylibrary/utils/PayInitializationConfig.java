package pay.winner.cn.paylibrary.utils;

import android.content.Context;

/**
 * Options given to PaySDK.init. By default resources are looked up with
 * Resources.getIdentifier and the floating ball is shown after login.
 */
public class PayInitializationConfig {

	private boolean idMethod;
	private boolean showBall = true;

	public PayInitializationConfig(Context context) {
	}

	/**
	 * true: MResource reads resource ids from the app's R class; false: Resources.getIdentifier.
	 */
	public boolean isIdMethod() {
		return idMethod;
	}

	public void setIdMethod(boolean idMethod) {
		this.idMethod = idMethod;
	}

	public boolean isShowBall() {
		return showBall;
	}

	public void setShowBall(boolean showBall) {
		this.showBall = showBall;
	}
}
