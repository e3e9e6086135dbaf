/*
 * A progress bar that also works as a download button. It draws its own label over the bar and
 * changes the text color where the fill has passed. bind and applyStatus turn a DownloadStatus
 * into a label, an enabled flag and a fill level, and for active or paused downloads they set a
 * click handler that acts on downloadId. While a download id is bound and the view is attached,
 * the view is subscribed to the EventBus and applies the status again whenever a
 * DownloadStatusEvent for that id arrives. Detaching, or binding a resource with no id,
 * unsubscribes it.
 */
package com.evledex.ui.widget.item;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.evledex.R;
import com.evledex.data.api.to.ResourceTO;
import com.evledex.data.enums.DownloadStatus;
import com.evledex.d.model.DownloadStatusEvent;
import com.evledex.libcore.util.NetworkUtils;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.download.DownloadStarter;
import com.evledex.mgmt.download.DownloadTaskManager;
import com.evledex.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class ListProgressBtn extends ProgressBar {
    private Paint paint;
    private int textColor;
    private String text;
    private float textSize;
    /**
     * Stops double registration with the EventBus; register checks it and unregister clears it.
     */
    private boolean registered;

    protected ResourceTO resource;
    /**
     * Zero means no download is bound; status events for other task ids are ignored.
     */
    protected long downloadId;

    public ListProgressBtn(Context context) {
        super(context);
        init(context, null);
    }

    public ListProgressBtn(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public ListProgressBtn(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ListProgressButton);
        // Text size defaults to 20 pixels. A missing lpbStyle counts as style 1, the regular
        // typeface and list drawable.
        textSize = (float) ta
                .getDimensionPixelSize(
                        R.styleable.ListProgressButton_lpbTextSize,
                        20);
        textColor = ta.getColor(R.styleable.ListProgressButton_lpbTextColor,
                Color.rgb(0, 164, 255));
        // Null if the attribute is absent. onDraw reads its length, so a label has to come from
        // the attributes or from applyStatus before the first draw.
        text = ta.getString(R.styleable.ListProgressButton_lpbText);
        int btnType = ta
                .getInt(R.styleable.ListProgressButton_lpbStyle, 1);
        ta.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        setTextColor(textColor);
        paint.setTextSize(textSize);
        // Style 2 uses a bold label and the detail-page drawable; any other value uses the list
        // drawable.
        if (btnType == 2) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            setProgressDrawable(getResources().getDrawable(
                    R.drawable.layer_detail_download_btn));
        } else {
            paint.setTypeface(Typeface.DEFAULT);
            setProgressDrawable(getResources().getDrawable(
                    R.drawable.layer_download_btn));
        }
        setMax(100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text width is estimated as character count times text size instead of being measured
        // with the paint, so the centering is approximate.
        float targetTxtWidth = text.length() * textSize;
        float txtStartHorizontal = (getWidth() - targetTxtWidth) / 2;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Baseline that centers the glyphs vertically. top is negative, so a height of 40 with top
        // -16 and bottom 4 gives (40 - 4 + 16) / 2 = 26.
        float txtStartVertical = (getHeight() - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // The pixel where the fill ends, worked out in int arithmetic before the conversion to
        // float. For example, progress 50 of 100 on a 200-pixel view gives 100.
        float downLoadProgress = getProgress() * getWidth() / getMax();
        // When the fill reaches the label, the text is drawn twice with clipping: in white over
        // the filled part, then in the normal color over the unfilled rest if the fill stops
        // inside the text.
        if (downLoadProgress > txtStartHorizontal) {
            paint.setColor(Color.WHITE);
            canvas.save();
            canvas.clipRect(txtStartHorizontal, 0, downLoadProgress,
                    getMeasuredHeight());
            canvas.drawText(text, txtStartHorizontal, txtStartVertical, paint);
            canvas.restore();
            if (downLoadProgress < txtStartHorizontal + targetTxtWidth) {
                paint.setColor(textColor);
                canvas.save();
                canvas.clipRect(downLoadProgress,
                        0, txtStartHorizontal + targetTxtWidth,
                        getMeasuredHeight());
                canvas.drawText(text, txtStartHorizontal, txtStartVertical, paint);
                canvas.restore();
            }
        } else {
            paint.setColor(textColor);
            canvas.drawText(text, txtStartHorizontal, txtStartVertical, paint);
        }
    }

    public final void setClickAction(final View.OnClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On a mobile network the action runs only from the dialog's click callback; on
                // other networks it runs at once.
                if (NetworkUtils.isMobileNetwork(getContext())) {
                    DialogHelper.showGprsDownloadDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onClick(v);
                        }
                    });
                } else {
                    listener.onClick(v);
                }
            }
        });
    }

    public final void bind(DownloadStatus status, ResourceTO resource) {
        long downId = resource.getDownloadId();
        // A resource without a download id stops event handling. A resource with an id subscribes
        // the view so that later status events update it.
        if (downId == 0L) {
            unregister();
            downloadId = downId;
        } else {
            if (downloadId != downId) {
                downloadId = downId;
            }
            register();
        }
        this.resource = resource;
        // The resource must be stored first, because applyStatus reads it to get the progress.
        applyStatus(status);
    }

    public final void applyStatus(DownloadStatus status) {
        switch (status) {
            case DOWNLOADED:
            case UPGRADING_DOWNLOADED:
            case COMPLETED:
                // Finished states show a full bar, since update scales 1 up to 100.
                update(true, R.string.install, 1);
                break;
            case DOWNLOADING:
            case WAITING:
            case CONNECTING:
                update(true, R.string.pause, DownloadStateManager.getProgress(resource));
                // This replaces any click listener set earlier, including one from setClickAction.
                // The tap passes downloadId to the task manager's startTask.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadTaskManager.getInstance(getContext()).startTask(downloadId);
                    }
                });
                break;
            case PAUSED:
            case RETRY:
            case DOWNLOADERROR:
            case DELETED:
                update(true, R.string.contine, DownloadStateManager.getProgress(resource));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resuming goes through DownloadStarter with a list holding the single id.
                        List<Long> dlIds = new ArrayList<>();
                        dlIds.add(downloadId);
                        DownloadStarter.startDownloads(getContext(), dlIds);
                    }
                });
                break;
            // For an upgradable status the label, progress and click listener stay as they were.
            case UPGRADABLE:
                break;
            case UNDOWNLOADED:
                update(true, R.string.button_download, 0);
                break;
            case UNPUBLISH:
                update(false, R.string.button_download, 0);
                break;
            case INSTALLED:
                update(true, R.string.button_installed, 1);
                break;
            case INSTALLING:
                update(false, R.string.status_installing, 1);
                break;
            default:
                // Statuses not listed above show their own label, with the button disabled.
                update(false, status.getLabel(), 0);
        }
        invalidate();
    }

    /**
     * progress is a fraction from 0 to 1, scaled to the bar's 0 to 100 range, so 0.42 becomes 42.
     */
    private void update(boolean enable, String text, float progress) {
        setEnabled(enable);
        this.text = text;
        this.setProgress((int) (progress * 100));
    }

    private void update(boolean enable, int textId, float progress) {
        String text = getResources().getString(textId);
        update(enable, text, progress);
    }

    public final void setTextColor(int color) {
        this.textColor = color;
        paint.setColor(color);
    }

    public final void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    private void unregister() {
        registered = false;
        EventBus.getDefault().unregister(ListProgressBtn.this);
    }

    private void register() {
        if (registered) {
            return;
        }
        registered = true;
        EventBus.getDefault().register(ListProgressBtn.this);
    }

    /**
     * The EventBus calls this on the main thread for each DownloadStatusEvent while the view is
     * subscribed; events for other task ids are dropped.
     */
    public void onEventMainThread(DownloadStatusEvent download) {
        long aid = download.taskId;
        if (aid != downloadId) {
            return;
        }
        applyStatus(DownloadStatus.fromState(download.status));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching unsubscribes the view, so on reattach the current status is read again. A
        // negative status means none is known, and the view then stays unsubscribed.
        if (downloadId > 0) {
            int state = DownloadStateManager.getStatus(downloadId);
            if (state >= 0) {
                register();
                applyStatus(DownloadStatus.fromState(state));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregister();
    }
}
