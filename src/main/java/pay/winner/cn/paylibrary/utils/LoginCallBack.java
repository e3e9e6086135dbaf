package pay.winner.cn.paylibrary.utils;

/**
 * 登录结果回调
 */
public interface LoginCallBack {

	/**
	 * @param data the "data" object of the login reply, as JSON text
	 */
	void LoginSucceed(String data);

	void LoginFailure();

	/**
	 * The user chose to log in with another account.
	 */
	void LoginSwitch();
}
