package pay.winner.cn.paylibrary.utils;

import android.content.Context;

/**
 * Stored numbers, such as the server-minus-local clock offset "time".
 */
public class TimeSpUtils {

	private static final String NAME = "pay_sdk_time";

	/**
	 * @return the stored value, or 0 when there is none
	 */
	public static long getLong(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(key, 0);
	}

	public static void putLong(Context context, String key, long value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}
}
