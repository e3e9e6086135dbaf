/*
 * Shows toasts through one shared Toast. A new message replaces the text of the current one, and
 * each call restarts a 2 s timer that cancels it.
 */
package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	private static Toast toast;
	private static Handler handler = new Handler();
	private static Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};

	public static void showToast(Context context, String content) {
		if ( context == null)
			return;

		handler.removeCallbacks(cancelRunnable );
		if (toast != null) {
			toast.setText(content);
		} else {
			// Created once, from the application context, so it holds no Activity.
			toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		handler.postDelayed(cancelRunnable, 2000);
		toast.show();
	}

}
