/*
 * Shows a swipeable full-screen gallery of image URLs passed in the intent as "data", starting at
 * "index" and titled with "title" plus a position counter kept current by onPageSelected. Each URL
 * is wrapped in a MediaTO for MediaPagerAdapter. Tapping the indicator text saves the current
 * image: the click listener checks space and builds a target path, ImageDownloadThread streams the
 * file on a background thread, and the handler made in onCreate receives result code 10000 or
 * 10001 on the main thread to close the wait dialog and show a toast. toggleBars slides the
 * toolbar and bottom view out of sight or back.
 */
package com.evledex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.evledex.R;
import com.evledex.adapter.MediaPagerAdapter;
import com.evledex.data.api.to.MediaTO;
import com.evledex.ui.widget.GalleryViewPager;
import com.evledex.util.DialogHelper;
import com.evledex.util.StorageUtil;
import com.evledex.util.ToastHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CommonSnapShotActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private GalleryViewPager viewPager;
    private MediaPagerAdapter adapter;
    private ArrayList<MediaTO> mediaList;
    private String title;
    private int currentIndex = 0;
    /**
     * Tracks whether toggleBars last showed or hid the bars; both start visible.
     */
    private boolean barsVisible = true;
    private Drawable toolbarBackground;

    private View bottomView;
    private TextView indicatorText;
    private TextView captionText;
    private int hiddenOffset;

    Context context;
    private Handler handler;
    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapshot);
        context = this;
        setToolbarOverLayMode();
        toolbarBackground = getResources().getDrawable(R.drawable.bg_actionbar_black);
        mToolbar.setBackgroundDrawable(toolbarBackground);
        title = getIntent().getStringExtra("title");
        // Only the starting page; later positions come from the pager itself.
        currentIndex = getIntent().getIntExtra("index", 0);
        imageUrls = getIntent().getStringArrayListExtra("data");
        mediaList = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            MediaTO media = new MediaTO();
            media.setUrlImg(imageUrls.get(i));
            mediaList.add(media);
        }

        bottomView = findViewById(R.id.bottom_view);
        captionText = (TextView) findViewById(R.id.img_text);
        indicatorText = (TextView) findViewById(R.id.img_indicator);
        indicatorText.setOnClickListener(new SaveImageClickListener());

        viewPager = (GalleryViewPager) findViewById(R.id.viewpager_snapshot);
        adapter = new MediaPagerAdapter(getSupportFragmentManager(), mediaList);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        if (handler == null) {
            // Created without a Looper argument, so it binds to the main thread running onCreate,
            // and the download thread's result is handled on the UI thread.
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Every result, success or failure, closes the wait dialog opened by the click
                    // listener.
                    DialogHelper.dismissCancelableWaitDialog();
                    switch (msg.what) {
                        case 10000:
                            ToastHelper.getInstance(context).showToast(
                                    R.string.img_down_error);
                            break;
                        case 10001:
                            ToastHelper
                                    .getInstance(context)
                                    .showToast(
                                            getResources()
                                                    .getString(
                                                            R.string.img_down_finish,
                                                            (String) msg.obj));
                            break;
                    }

                    return false;
                }
            });
        }
        updateTitle(currentIndex);
    }

    /**
     * Saves the visible image into the image directory under a name derived from its URL. Example:
     * for a URL ending in "/shot.png" the extension is "png" and the file is the URL's hashCode
     * plus ".png"; with no dot, or a dot as the last character, the extension is empty. An empty
     * URL, low space or an already saved file ends with a toast and no download.
     */
    public final class SaveImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (!StorageUtil.hasFreeSpace(context, 10240.0)) {
                ToastHelper.getInstance(context).showToast(R.string.out_of_space);
                return;
            }

            int curItem = viewPager.getCurrentItem();
            String url = mediaList.get(curItem).getUrlImg();
            String type = "";
            if (url != null && url.length() > 0) {
                int dot = url.lastIndexOf('.');
                if ((dot > -1) && (dot < (url.length() - 1))) {
                    type = url.substring(dot + 1);
                }
            } else {
                ToastHelper.getInstance(context).showToast(
                        getResources().getString(R.string.img_parrse_error));
                return;
            }

            File path = StorageUtil.getImageDir(context);
            String filePath = path.getPath().toString() + "/" + url.hashCode()
                    + "." + type;
            File file = new File(filePath);
            // The name depends only on the URL, so saving the same image twice is caught here
            // before any network work.
            if (file.exists()) {
                ToastHelper.getInstance(context).showToast(R.string.img_repeat);
                return;
            }

            DialogHelper.showCancelableWaitDialog();
            ImageDownloadThread thread = new ImageDownloadThread(url, filePath,
                    handler);
            thread.start();
        }

    }

    /**
     * Copies the response body of url into filePath in 1024-byte chunks, then sends one message to
     * resultHandler: what 10001 with the path in obj on success, 10000 on a malformed URL or I/O
     * error.
     */
    final class ImageDownloadThread extends Thread {
        private String url;
        private String filePath;
        private Handler resultHandler;

        public ImageDownloadThread(String url, String filePath,
                                   Handler resultHandler) {
            this.url = url;
            this.filePath = filePath;
            this.resultHandler = resultHandler;
        }

        BufferedReader reader = null;

        @Override
        public void run() {
            int BUFFER_SIZE = 1024;
            Message finishMsg = new Message();
            HttpURLConnection connection = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                URL address = new URL(url);
                connection = (HttpURLConnection) address
                        .openConnection();
                connection.connect();
                bis = new BufferedInputStream(
                        connection.getInputStream());
                File saveFile = new File(filePath);
                bos = new BufferedOutputStream(
                        new FileOutputStream(saveFile));
                byte[] buf = new byte[BUFFER_SIZE];

                int size = -1;
                while ((size = bis.read(buf)) > 0) {
                    bos.write(buf, 0, size);
                }
                // The success code is set only after the whole stream has been copied, so any
                // exception before this leaves the failure state.
                finishMsg.obj = filePath;
                finishMsg.what = 10001;
                bis.close();
                bos.close();
                connection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                finishMsg.what = 10000;
            } catch (IOException e) {
                e.printStackTrace();
                finishMsg.what = 10000;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // A file left by a failed or partial copy is deleted so that a retry is not
                // rejected by the exists check in the click listener.
                if (finishMsg.what != 10001) {
                    new File(filePath).delete();
                }
            }
            resultHandler.sendMessage(finishMsg);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateTitle(int position) {
        // Example: title "Shots", position 0 and five URLs give "Shots 1/5".
        this.setTitle(String.format("%s %d/%d", title, position + 1,
                imageUrls.size()));
    }

    /**
     * Hiding moves the toolbar up by its own height and the bottom view down by its height plus
     * hiddenOffset, speeding up as they leave; showing returns both to translation 0, slowing down
     * as they arrive.
     */
    public final void toggleBars() {
        if (barsVisible) {
            AccelerateInterpolator interpolator = new AccelerateInterpolator(2.0F);
            ObjectAnimator btmViewAnimator = ObjectAnimator.ofFloat(mToolbar,
                    "translationY", new float[]{-mToolbar.getHeight()});
            btmViewAnimator.setInterpolator(interpolator);
            btmViewAnimator.start();
            ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(bottomView,
                    "translationY", new float[]{bottomView.getHeight() + hiddenOffset});
            toolbarAnimator.setInterpolator(interpolator);
            toolbarAnimator.start();
            barsVisible = false;
        } else {
            DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0F);
            ObjectAnimator btmViewAnimator = ObjectAnimator.ofFloat(mToolbar,
                    "translationY", new float[]{0.0F});
            btmViewAnimator.setInterpolator(interpolator);
            btmViewAnimator.start();
            ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", new float[]{0.0F});
            toolbarAnimator.setInterpolator(interpolator);
            toolbarAnimator.start();

            barsVisible = true;
        }
    }
}
