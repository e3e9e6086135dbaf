package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values (login name, tokens, uId, msgcheck ...), all in one preferences file.
 * getValue/putValue are the same store as getString/putString.
 */
public class PrefUtils {

	private static final String NAME = "pay_sdk_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored value, or "" when there is none
	 */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static String getStringOrDefault(Context context, String key, String defValue) {
		return getString(context, key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getValue(Context context, String key) {
		return getString(context, key);
	}

	public static void putValue(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().apply();
	}
}
