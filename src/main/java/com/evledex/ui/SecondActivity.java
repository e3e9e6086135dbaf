/*
 * Runs the app's launch splash screen, and acts as a router when the main screen already exists.
 * If MainActivity is tracked as running, onCreate turns the launch intent's extras or its data URI
 * into a Navigator call and finishes at once. Otherwise it shows the splash layout and fades in
 * the ad image, and a delayed message 100 makes the handler start MainActivity and close this
 * screen. It also records GPU renderer and vendor strings through a 1×1 GLSurfaceView, starts app
 * initialisation in the background, and sets up push, account sharing and client-id reporting.
 * Back must be pressed twice within five seconds to exit.
 */
package com.evledex.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.evledex.R;
import com.evledex.account.guild.AccountLoginHelper;
import com.evledex.accountshare.AccountShareHelper;
import com.evledex.libcore.BaseAsyncTask;
import com.evledex.util.ActivityTracker;
import com.evledex.util.AppInitializer;
import com.evledex.util.Navigator;
import com.evledex.util.PreferenceUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * App的入口
 */
public class SecondActivity extends BaseActivity {

	private ViewGroup	splashLayout;
	private ImageView	adImage;
	private ImageView	dlLogImage;
	private PreferenceUtil	prefs;
	private ViewGroup	rootLayout;

	/**
	 * Tiny GL surface that exists only so its renderer's onSurfaceCreated runs and writes the GPU
	 * strings into preferences.
	 */
	private GLSurfaceView		glView;
	/**
	 * Starts at 0, so in practice the first back press only shows the hint.
	 */
	private long	lastBackPressTime	= 0;
	/**
	 * Created while the activity is constructed on the main thread, so messages are handled on
	 * that thread; only message 100 is handled, and others return false.
	 */
	private Handler	handler	= new Handler(new Handler.Callback() {
	  @Override
	  public final boolean handleMessage(final Message messageArgument) {
        boolean returnValue = true;
        switch (messageArgument.what) {
            case 100: {
                // If the user backed out during the 1.5 s wait, the activity is finishing and
                // MainActivity is not launched.
                if (!isFinishing()) {
                    // 延时消息到达后进入主页
                    Intent intent = new Intent();
                    intent.setClass(SecondActivity.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task
                    // instead of stacking a new one; NEW_TASK is added after setFlags because
                    // setFlags replaces every flag set before it.
                    int flagActivityClearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                    intent.setFlags(flagActivityClearTop);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Closes the splash so Back from the main screen does not return to it.
                    finish();
                }
            }
            break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
	  }
	});


	View.OnClickListener introDismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Disabled first so a second tap cannot launch MainActivity twice.
			view.setClickable(false);
            String sharedPrefsKey = "SHOULD_SHOW_INTRODUCE_720";
            // Stores false under that key so the intro is not shown again.
            prefs.putBoolean(sharedPrefsKey, false);
            if (!isFinishing()) {
                Intent intent = new Intent();
                intent.setClass(SecondActivity.this, MainActivity.class);
                int flagActivityClearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                intent.setFlags(flagActivityClearTop);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 主界面已在运行时，处理跳转参数后关闭自己
		try {
            // When the main screen is already alive, this launch only forwards its target and then
            // closes.
            boolean topActivitySameName = ActivityTracker.hasActivities(MainActivity.class.getName());
            if (topActivitySameName) {
                Intent intent = getIntent();
                // A package name wins; otherwise resType and resId must both be present and
                // nonzero, e.g. pkgName empty, resType 3, resId 42 → openResourceDetailById(this,
                // 3, 42).
                if (intent.hasExtra("gameDetail")) {
                    Bundle gameDetailBundle = intent.getBundleExtra("gameDetail");
                    String pkgName = "";
                    if (gameDetailBundle.containsKey("pkgName")) {
                        pkgName = gameDetailBundle.getString("pkgName");
                    }
                    // 优先使用包名
                    if (TextUtils.isEmpty(pkgName)) {
                        if (gameDetailBundle.containsKey("resType")
                                && gameDetailBundle.containsKey("resId")) {
                            long resType = gameDetailBundle.getLong("resType");
                            long resId = gameDetailBundle.getLong("resId");
                            if (resType != 0 && resId != 0) {
                                Navigator.openResourceDetailById(this, resType, resId);
                            }
                        }
                    } else {
                        String[] extraData = new String[] {pkgName};
                        Navigator.openResourceDetailByPackage(SecondActivity.this,
                                extraData);
                    }
                } else if (intent.hasExtra("webpage")) {
                    Bundle webpageBundle = intent.getBundleExtra("webpage");
                    String url = "";
                    if (webpageBundle.containsKey("url")) {
                        url = webpageBundle.getString("url");
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // Opens the page with an empty title.
                        Navigator.openWeb(this, "", url);
                    }
                }
                // Checked independently of the gameDetail/webpage branches: both keys with
                // non-empty values open a titled web page, and without them the intent's data URI
                // is examined.
                if (intent.hasExtra("_url") && intent.hasExtra("_title")) {
                    if (null != getIntent().getExtras()) {
                        String url = getIntent().getExtras().getString("_url");
                        String title = getIntent().getExtras().getString("_title");
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                            Navigator.openWeb(this, title, url);
                        }
                    }
                } else {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        String path = uri.getPath();

                        if (!TextUtils.isEmpty(scheme)
                                && scheme.equals("sygapp")
                                && !TextUtils.isEmpty(host)
                                && host.equals("")
                                && !TextUtils.isEmpty(path)) {
                            // The /gamedetail path prefers pkgName; otherwise resType and resId
                            // are parsed as longs, and a non-numeric value throws, is swallowed by
                            // the catch below, and onCreate goes on to show the splash instead of
                            // finishing.
                            if (path.equals("/gamedetail")) {
                                String pkgName = uri.getQueryParameter("pkgName");
                                String resType = uri.getQueryParameter("resType");
                                String resId = uri.getQueryParameter("resId");
                                if (!TextUtils.isEmpty(pkgName)) {
                                    String[] extraData = new String[] {pkgName};
                                    Navigator.openResourceDetailByPackage(SecondActivity.this,
                                            extraData);
                                } else if (!TextUtils.isEmpty(resType)
                                        && !TextUtils.isEmpty(resId)) {
                                    long resTypeId =
                                            Long.parseLong(resType);
                                    long resIdentity =
                                            Long.parseLong(resId);
                                    Navigator.openResourceDetailById(SecondActivity.this,
                                            resTypeId, resIdentity);
                                }
                            } else if (path.equals("/webpage")) {
                                String url = uri.getQueryParameter("url");
                                if (!TextUtils.isEmpty(url)) {
                                    Navigator.openWeb(SecondActivity.this, "", url);
                                }
                            }
                        }
                    }
                }
                // Reached whenever MainActivity is running, even if nothing matched, so this
                // screen never stays on top of it.
                finish();
                return;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			try {
                actionBar.hide();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // Must be set before introDismissListener runs, since that listener writes through prefs.
        prefs = PreferenceUtil.getInstance(getApplicationContext());

        setContentView(R.layout.splash);
		rootLayout = (ViewGroup) findViewById(R.id.root);
        glView = new GLSurfaceView(getApplicationContext());
        glView.setRenderer(new GpuInfoRenderer(this));
        glView.setBackgroundColor(0x00000000);
        // addView(view, width, height): 1×1 px keeps it invisible while still getting a GL surface
        // created.
        rootLayout.addView(glView, 1, 1); // For collect GPU info

        splashLayout = (ViewGroup) findViewById(R.id.splash_layout);
        adImage = (ImageView) findViewById(R.id.ad_image);
		dlLogImage = (ImageView) findViewById(R.id.img_dl_log);
        // Made visible so updateSplash(false) passes its visibility check and schedules the jump
        // to the main screen.
        adImage.setVisibility(View.VISIBLE);
		// The false call starts the fade and the 1.5 s timer; the true call sets the icon; both
		// run immediately because onCreate is already on the UI thread.
		updateSplash(false);
		updateSplash(true);
		// Written only on the first launch; later launches leave the stored true unchanged.
		if (!prefs.getBoolean("FIRSTSTARTTASK", false)) {
            prefs.putBoolean("FIRSTSTARTTASK", true);
		}
		// AppInitializer runs off the main thread and its result is ignored; nothing orders it
		// against the 1.5 s jump.
		new BaseAsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				AppInitializer.init(SecondActivity.this);
				return null;
			}
		}.execute();
		// getui
		PushManager.getInstance().initialize(this);

		AccountShareHelper.init(SecondActivity.this);

		new AccountLoginHelper(this).reportClientId();

		// Fullscreen is applied last, after the content view and the GL view are in place.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/*
	 * false 时淡入广告图并延时进入主页，true 时显示图标。
	 */
	private void updateSplash(final boolean adPhase) {
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!adPhase) {
                    // 淡入广告图
                    if (adImage.getVisibility() == View.VISIBLE) {
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setFillAfter(true);
                        animation.setInterpolator(new AccelerateInterpolator());
                        // Fades from fully transparent to opaque over 750 ms; fillAfter keeps the
                        // final opacity.
                        animation.setDuration(750);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                          @Override public void onAnimationStart(final Animation animation) {

                          }
                          @Override public void onAnimationEnd(final Animation animation) {

                          }
                          @Override public void onAnimationRepeat(final Animation animation) {

                          }
                        });
                        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        adImage.setAnimation(animation);
                        animation.start();
                        // Dropping any pending 100 first means a repeated call restarts the
                        // countdown instead of queuing two launches.
                        handler.removeMessages(100);
                        // 1.5 秒后进入主页
                        long timeDelay = 1500;
                        handler.sendEmptyMessageDelayed(100, timeDelay);
                    }
                } else {
                    if (dlLogImage.getVisibility() == View.VISIBLE) {
                        dlLogImage.setImageResource(R.drawable.icon);
                    }
                }
            }
        });
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Presses at 10000 and 13000 ms give 3000 < 5000, so the screen exits; at 10000 and 16000
		// ms the second press only resets the timestamp and shows the hint again.
		if (currentTime - lastBackPressTime < 5000) {
            finish();
		} else {
			lastBackPressTime = currentTime;
			Toast.makeText(this, this.getString(R.string.pressed_again_to_exit), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only onSurfaceCreated does work; nothing is drawn.
	 */
	private static final class GpuInfoRenderer implements GLSurfaceView.Renderer {
        private Context context;

        public GpuInfoRenderer(Context context) {
            this.context = context;
        }

        @Override
        public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
			// Runs on the GL thread once a context exists; the values are stored under
			// "gpu_render" and "gpu_vender" exactly as spelled.
			String render = gl.glGetString(GL10.GL_RENDERER);
			String vendor = gl.glGetString(GL10.GL_VENDOR);
			PreferenceUtil.getInstance(context.getApplicationContext()).putString("gpu_render", render);
			PreferenceUtil.getInstance(context.getApplicationContext()).putString("gpu_vender", vendor);
        }

        @Override
        public void onSurfaceChanged(final GL10 gl, final int width, final int height) {

        }

        @Override
        public void onDrawFrame(final GL10 gl) {

        }
    }

	/**
	 * Answers false to the base class's query of the same name.
	 */
	protected boolean shouldRegisterNetChangedReceiver() {
		return false;
	}

	/**
	 * Claims every touch that reaches the activity unhandled by its views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
