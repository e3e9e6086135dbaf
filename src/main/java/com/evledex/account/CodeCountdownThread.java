package com.evledex.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evledex.R;

/**
 * Countdown on a "get code" button after a verification code was sent: the button is disabled
 * and shows the seconds left, ticking once a second on the main thread, and gets its text back
 * and is enabled again when the time is up.
 */
public class CodeCountdownThread implements Runnable {
    private static final int COUNTDOWN_SECONDS = 60;

    private final Activity activity;
    private final TextView codeButton;
    private final CharSequence buttonText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private boolean running;

    public CodeCountdownThread(Activity activity, TextView codeButton) {
        this.activity = activity;
        this.codeButton = codeButton;
        this.buttonText = codeButton.getText();
    }

    public void start() {
        secondsLeft = COUNTDOWN_SECONDS;
        running = true;
        codeButton.setEnabled(false);
        handler.post(this);
    }

    @Override
    public void run() {
        if (!running || activity.isFinishing()) {
            return;
        }
        if (secondsLeft <= 0) {
            running = false;
            codeButton.setText(buttonText);
            codeButton.setEnabled(true);
            return;
        }
        codeButton.setText(activity.getString(R.string.code_countdown, secondsLeft));
        secondsLeft--;
        handler.postDelayed(this, 1000);
    }

    /**
     * Ends the countdown where it is, e.g. when the screen goes away.
     */
    public void stop() {
        stopCountdown();
    }

    public void stopCountdown() {
        running = false;
        handler.removeCallbacks(this);
    }
}
