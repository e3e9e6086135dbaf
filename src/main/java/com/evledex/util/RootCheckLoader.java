/*
 * Runs a root probe on a loader thread and turns its exit status into the silent-install setting
 * plus a toast. loadInBackground calls checkRoot, which records that a check happened, opens a su
 * shell and asks it for a package path. deliverResult then treats status 0 as root available and
 * any other value as unavailable. Finally it notifies the optional callback.
 */
package com.evledex.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.Toast;

import com.evledex.R;
import com.evledex.SygApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RootCheckLoader extends AsyncTaskLoader<Integer> {

	private RootCheckCallback callback;

	public RootCheckLoader(Context context,RootCheckCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected void onStartLoading() {
		// Forces a load on every start, so the check runs again instead of reusing an earlier
		// result.
		forceLoad();
	}

	@Override
	public Integer loadInBackground() {
		return checkRoot();
    }

    private static int checkRoot() {
        // The flag is saved before the probe, so it is set even when su cannot be started.
        PreferenceUtil.getInstance(SygApp.getInstance()).
                applyBoolean("hasCheckRootBefore", true);
        Process process = null;
        try {
            // The command and an exit are written to the shell's stdin, and waitFor then returns
            // the shell's exit status.
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("pm path com.evledex.market\n");
            os.writeBytes("exit\n");
            os.flush();
            int stat =  -1;
			try {
				stat = process.waitFor();
			} catch (InterruptedException e) {
				// An interrupt returns -1, the same value as an IOException such as su being
				// absent, so deliverResult shows the not-rooted message.
				return stat;
			}
            DataInputStream stdin = new DataInputStream(process.
                    getInputStream());
            String path = stdin.readLine();
        	// When the query printed no line, the status is forced to 255, which deliverResult
        	// reports with the cannot-get-root message.
        	if (path == null){
        		stat = 0xFF;
        	}else{
        		process.destroy();
        	}
            return stat;
        } catch (IOException e) {
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    @Override
	public void deliverResult(final Integer data) {
        int hasRoot = data;
        // Only status 0 enables silent install; for example, -1 and 255 both disable it.
        if(hasRoot == 0){
            Toast.makeText(SygApp.getInstance(), R.string.use_slient_install_text,Toast.LENGTH_SHORT).show();
            AppSettings.setSilentInstall(true);
        }else{
            AppSettings.setSilentInstall(false);
            SygApp.post2(new Runnable() {
                @Override
                public void run() {
                    if (data == -1) {
                        ToastHelper.getInstance(SygApp.getInstance()).
                                showToast(getContext().getString(R.string.phone_is_not_root));
                    } else if (data != -1) {
                        ToastHelper.getInstance(SygApp.getInstance()).
                                showToast(getContext().getString(R.string.can_not_get_root));
                    }
                }
            });
        }
        // The callback runs after the setting is saved in both branches, so it sees the new value.
        if(null != callback){
            callback.onRootCheckFinished();
        }
	}
}
