package pay.winner.cn.paylibrary.utils;

/**
 * Process-wide state of the pay SDK.
 */
public class SdkState {

	/**
	 * A payment is in progress; new payments are ignored meanwhile.
	 */
	public static boolean isPaying;

	/**
	 * The pay activity is alive.
	 */
	public static boolean payActivityRunning;
}
