package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Log switch of the SDK: logging is on only in a debuggable app.
 */
public class LogUtils {

	public static boolean debug;

	public static void init(Context context) {
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
