/*
 * Callback with one method for a completed payment and one for a failed payment.
 */
package pay.winner.cn.paylibrary.utils;

/**
 * 支付结果回调
 */
public interface PayCallBack {

	void PaySucceed();

	void PayFailure();
}
