/*
 * Shows an app-update prompt as a dialog fragment. newInstance stores the description and force
 * flag as arguments. onCreateView inflates the layout once, renders the filtered HTML description,
 * and in forced mode hides the close icon and shows the progress views. The action button calls
 * the listener from setConfirmListener and dismisses only when not forced. onStart centres a
 * 300dp-wide transparent window and makes forced dialogs non-cancelable. The remaining setters let
 * the caller drive progress, state text and the button. Before the views exist they do nothing,
 * and the getters return 0 and 100.
 */
package com.evledex.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.util.HtmlUtils;

public class UpdateDialog extends DialogFragment {
    public static final String TAG = "y";

    private View rootView;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView actionButton;
    private TextView stateText;

    /**
     * Read from the arguments in onCreateView; until then it stays false, so onStart and the
     * action button treat the dialog as optional.
     */
    boolean forceUpdate = false;
    /**
     * Kept only in this field, not in the arguments Bundle, so it must be set on each instance
     * that is shown.
     */
    View.OnClickListener confirmListener;

    public static UpdateDialog newInstance(String updateDescription, boolean forceUpdate) {
        UpdateDialog fragment = new UpdateDialog();
        fragment.setStyle(2,android.R.style.Theme_Dialog);
        Bundle args = new Bundle();
        args.putString("update_description", updateDescription);
        args.putBoolean("update_force",forceUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and cached. Like the fields set here, it is reused when the dialog view is
        // created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_update_app_dialog, null);

            final View view = rootView;
            ImageView close = (ImageView) view.findViewById(R.id.update_head_close);
            TextView description = (TextView) view.findViewById(R.id.update_description_view);
            progressText = (TextView) view.findViewById(R.id.upgrade_progress_text);
            progressBar = (ProgressBar)view.findViewById(R.id.upgrade_progressbar);
            stateText = (TextView)view.findViewById(R.id.upgrade_state);
            actionButton = (TextView) view.findViewById(R.id.update_app_now_but);
            // Without arguments, forceUpdate stays false and the description and visibilities keep
            // their layout defaults.
            if (getArguments() != null) {
                String info = getArguments().getString("update_description");
                forceUpdate = getArguments().getBoolean("update_force");
                // strip scripts, styles, [/align] tags and HTML entities before rendering
                description.setText(Html.fromHtml(HtmlUtils.filter("((<script[^>]*?>[\\s\\S]*?<\\/script>)|(<style[^>]*?>[\\s\\S]*?<\\/style>)|(\\[/align\\])|(&.[\\w#]*;))",info,true)));
                // In forced mode the close icon disappears, leaving the action button as the only
                // control.
                close.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
                progressText.setVisibility(forceUpdate ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(forceUpdate ? View.VISIBLE : View.GONE);
            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before any dismissal. In forced mode the dialog stays open
                    // so the caller can then drive the progress views.
                    if (confirmListener != null) {
                        confirmListener.onClick(view);
                    }
                    if(!forceUpdate){
                        dismiss();
                    }
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog or window, the method returns early, so the non-cancelable setting below
        // is skipped as well.
        if (getDialog() == null || getDialog().getWindow() == null)
            return;

        Window window = getDialog().getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Only the width is fixed, converted from dp by SygApp.dp2px; the height keeps its
            // current value.
            params.width = SygApp.dp2px(getActivity(), 300.0F);
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if(forceUpdate){
            // Back presses and outside touches then no longer close the dialog.
            setCancelable(false);
        }
    }

    public final void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Returns 0 before the views exist. With getMax returning 100, a percentage such as progress *
     * 100 / max comes out as 0.
     */
    public final int getProgress(){
        if(progressBar != null){
            return progressBar.getProgress();
        }
        return 0;
    }

    public final int getMax(){
        if(progressBar != null){
            return progressBar.getMax();
        }
        return 100;
    }

    /**
     * Silently ignored if called before onCreateView has looked up the bar.
     */
    public final void setProgress(int progress){
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

    public final void setProgressBarVisibility(int visibility){
        if(progressBar != null){
            progressBar.setVisibility(visibility);
        }
    }

    public final void setStateVisibility(int visibility){
        if(stateText != null){
            stateText.setVisibility(visibility);
        }
    }

    public final void setActionVisibility(int visibility){
        if(actionButton != null){
            actionButton.setVisibility(visibility);
        }
    }

    public final void setActionText(@StringRes int res){
        if(actionButton != null){
            actionButton.setText(res);
        }
    }

    public final void setProgressTextVisibility(int visibility){
        if(progressText != null){
            progressText.setVisibility(visibility);
        }
    }

    /**
     * Takes literal text, unlike setActionText, which takes a string resource id.
     */
    public final void setProgressText(String content){
        if(progressText != null){
            progressText.setText(content);
        }
    }

}
