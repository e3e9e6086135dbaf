/*
 * Static entry point that holds the game's context, ids and login and floating-ball state. init
 * stores these, then sends checkTime (code 13), whose reply fixes the clock offset used by later
 * requests. onStart reports entering (17) and starts a heartbeat that sends code 19 two minutes
 * after the previous one finishes, for as long as isOnline stays true. onStop clears that flag,
 * cancels the pending beat and reports leaving (20). Login shows a phone and SMS-code dialog, and
 * loginGame (18) stores the returned user data and shows the floating ball. Every server reply
 * here goes to one listener that switches on the request code and retries 13, 17, 18 and 20 five
 * seconds after a failure.
 */
package pay.winner.cn.paylibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.b.a.f.c;
import com.b.a.f.h;
import com.b.a.g_2;
import com.b.a.k;
import com.b.a.m;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.PayActivity;
import pay.winner.cn.paylibrary.model.DialogConfig;
import pay.winner.cn.paylibrary.dialog.InputBoxDialog;
import pay.winner.cn.paylibrary.dialog.LoginHintDialog;
import pay.winner.cn.paylibrary.dialog.MainUserDialog;
import pay.winner.cn.paylibrary.request.ServerRequest;
import pay.winner.cn.paylibrary.utils.view.FloatWinImage;

public class PaySDK {

	public static Context mContext;
	public static Activity mActivity;
	
	public static String customerId="",gameId="",channelId="";
	public static int PayWay;
	public static boolean isUserMain = true;
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, and the
	 * heartbeat runs there.
	 */
	private static Handler mHandler = new Handler();
	public static PayInitializationConfig payInitializationConfig;
	/**
	 * 登录相关
	 */
	private static FloatWinImage mWinImage;
	private static boolean isBall = true;
	public static PayCallBack payCallBack;
	private static LoginCallBack loginCallBack;
	private static InputBoxDialog inputBoxDialog;
	/**
	 * Time of the last accepted Login call, used to ignore calls less than 1500 ms apart.
	 */
	private static long loginTime;
	/**
	 * True between onStart and onStop; onFinish reads it to decide whether to schedule the next
	 * heartbeat.
	 */
	private static boolean isOnline;
	/**
	 * Phone from the last loginGame, sent again by the heartbeat and by endGame; null until then.
	 */
	private static String phone;
	
	/**
	 * Set by startGame and endGame; their difference gives leadTime.
	 */
	public static long startTime, endTime;
	
	/**
	 * 初始化函数
	 * @param context 上下文
	 * @param gameId 游戏Id
	 */
	public static void init(Context context, Activity activity, String customerid, String gameId){
		// Must run before the other methods, since most of them read mContext, mActivity or
		// payInitializationConfig. This overload builds the config from the context.
		mContext = context;
		mActivity = activity;
		customerId = customerid;
		PaySDK.gameId = gameId;
		payInitializationConfig = new PayInitializationConfig(context);
		channelId = ParamUtils.getChannelId(context);
		k.a(g_2.a(mContext).a().b().a(new com.b.a.a.e(mContext).a()).a(new com.b.a.b.d(mContext).a()).a(new m()).c().d());
		// Sends code 13. Until its reply stores a new offset, sendRequest uses whatever offset
		// TimeSpUtils already holds.
		VerifyTime();
		LogUtils.init(mContext);
	}
	
	/**
	 * 初始化函数
	 * @param context
	 * @param payInitializationConfig 配置文件
	 */
	public static void init(Context context, Activity activity, String customerid, String gameId, PayInitializationConfig payInitializationConfig){
		mContext = context;
		mActivity = activity;
		customerId = customerid;
		PaySDK.gameId = gameId;
		// The caller's config is kept as given, so isIdMethod and isShowBall come from it.
		PaySDK.payInitializationConfig = payInitializationConfig;
		channelId = ParamUtils.getChannelId(context);
		k.a(g_2.a(mContext).a().b().a(new com.b.a.a.e(mContext).a()).a(new com.b.a.b.d(mContext).a()).a(new m()).c().d());
		VerifyTime();
		LogUtils.init(mContext);
	}
	
	/**
	 * 启动计时器
	 */
	public static void onStart(){
		try {
			// Without init nothing is sent and isOnline stays false, so no heartbeat starts.
			if (mContext == null)return;
			startGame();
			
			if (null == mHandler) {
				mHandler = new Handler();
			}
			isOnline = true;
			// The first heartbeat fires after 120000 ms, and onFinish chains each following one.
			statsGameTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
   /**
    * 关闭计时器		
    */
	public static void onStop(){
		try {
			// The flag is cleared before the pending beat is removed, so a code 19 reply still in
			// flight does not reschedule in onFinish.
			isOnline = false;
			if (mHandler != null) {
				mHandler.removeCallbacks(runnable);
			}
			// The cancel above runs even without init; only the leave report is skipped.
			if (mContext == null)return;
			endGame();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 退出Activity执行,可以在onDestroy调用
	 */
	public static void onDestroy(){
		try {
			if (mWinImage != null) {
				mWinImage.remove();
			}
			mWinImage = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 开始闯关
	 */
	private static void startGame() {
		try {
			startTime = System.currentTimeMillis();
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("customerId",customerId);
            localJSONObject.put("gameId",gameId);
            localJSONObject.put("channelId",channelId);
            // uuId falls back to the literal text null when no name is stored.
            localJSONObject.put("uuId",PrefUtils.getStringOrDefault(mContext,"name","null"));
            ServerRequest.sendUserRequest(17, mContext, "game/enterGame", localJSONObject, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 结束闯关
	 */
	public static void endGame(){
		try {
			endTime = System.currentTimeMillis();
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("customerId", customerId);
            localJSONObject.put("gameId", gameId);
            localJSONObject.put("telephone", phone);
            localJSONObject.put("channelId", channelId);
            // Counted in whole seconds, rounded down: 125400 ms between start and end gives 125.
            localJSONObject.put("leadTime", (endTime-startTime)/1000);
            localJSONObject.put("uuId", PrefUtils.getStringOrDefault(mContext, "name", "null"));
            ServerRequest.sendUserRequest(20, mContext, "game/logoutGame", localJSONObject, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 开始登录
	 * @param phone
	 */
	public static void loginGame(String phone) {
		try {
			// Kept so the heartbeat, endGame and the retry in onFailed reuse this phone.
			PaySDK.phone = phone;
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("telephone", PaySDK.phone);
            localJSONObject.put("customerId", customerId);
            localJSONObject.put("gameId", gameId);
            localJSONObject.put("channelId", channelId);
            localJSONObject.put("uuId", PrefUtils.getStringOrDefault(mContext, "name", "null"));
            ServerRequest.sendUserRequest(18, mContext, "game/loginGame", localJSONObject, onResponseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 统计游戏停留时间
	 */
    private static void statsGameTime() {
        mHandler.postDelayed(runnable, 1000 * 120);
    }
    
    /**
     * 计时任务
     */
    private static Runnable runnable = new Runnable() {

        @Override
        public void run() {
        	try {
        		JSONObject localJSONObject = new JSONObject();
        		localJSONObject.put("telephone",phone);
        		localJSONObject.put("customerId",customerId);
        		localJSONObject.put("gameId",gameId);
        		localJSONObject.put("channelId",channelId);
        		localJSONObject.put("uuId",PrefUtils.getStringOrDefault(mContext,"name","null"));
				// Code 19 is the heartbeat. Its reply is ignored in onSucceed, and the next beat
				// is scheduled in onFinish.
				ServerRequest.sendUserRequest(19, mContext, "game/onlineGame", localJSONObject, onResponseListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

    };

	/**
    * 服务器返回结果
    */
   private static c onResponseListener = new c() {

		@Override
		public void onStart(int what) {
			
		}

		@Override
		public void onSucceed(int what, h response) {
			try {
				// The body is cast to String and parsed as JSON. A body that is not JSON ends in
				// the catch, and no case runs.
				String result = (String) response.b();
				JSONObject jsonObject = new JSONObject(result);
				switch (what) {
				case 17:
					break;
				case 19:
					break;
				case 18:
					// On respCode 00 the data object's uId, its token (stored as uIdToken) and
					// msgcheck are saved before showBall, which reads msgcheck to pick the ball
					// background.
					if ("00".equals(jsonObject.optString("respCode"))) {
						JSONObject j = jsonObject.optJSONObject("data");
						PrefUtils.putString(mContext,"uId",j.optString("uId",""));
						PrefUtils.putString(mContext, "uIdToken", j.optString("token",""));
						PrefUtils.putString(mContext, "msgcheck", j.optString("msgcheck",""));
						showBall();
					}
					break;

				case 20:
					break;
				case 13:
					String time = jsonObject.optString("time");
					// Only a 13-character value is accepted as epoch milliseconds. The stored
					// offset is server minus local, so a server 5000 ms ahead stores 5000, which
					// sendRequest then adds to later time fields.
					if (time.length() == 13){
						//获取当前时间与服务器时间差
						TimeSpUtils.putLong(mContext, "time", (jsonObject.optLong("time", 0) - System.currentTimeMillis()));
					}
					break;
				default:
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailed(int what, h response) {
			// Each retried code waits 5 s and calls the same method again, which rebuilds the
			// request with a fresh time and sign; no retry count is kept. Code 19 is not retried
			// here, only rescheduled in onFinish.
			if (what == 17) {//上报开启
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						startGame();
					}

				}, 5*1000);
			} else if (what == 18) {//请求登录
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loginGame(phone);
					}

				}, 5*1000);
			} else if (what == 20) {//上报退出
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						endGame();
					}

				}, 5*1000);
			} else if (13 == what) {//校验后台时间失败  过5秒再次校验
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						VerifyTime();
					}

				}, 5*1000);
			}
		}

		@Override
		public void onFinish(int what) {
			// Code 19 is rescheduled on finish while the game runs, whether it succeeded or failed.
			if (what == 19 && isOnline){
				try {
					statsGameTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

    
	/**
	 * 登录接口
	 * @param callBack
	 */
	public static void Login(LoginCallBack callBack){
		//防止连续点击
		long currentTime = System.currentTimeMillis();
		// Calls within 1500 ms of the last accepted one are ignored: a call at 1000 and another at
		// 2000 drop the second. LoginHint resets loginTime to 0 to get past this check.
		if (currentTime - loginTime < 1500) {return;}
		// A dialog still on screen also blocks a new one; onSuccess and onClose null the field so
		// the next call can open one.
		if (inputBoxDialog != null && inputBoxDialog.isShowing()) {return;}
		loginTime = currentTime;
		loginCallBack = callBack;
		inputBoxDialog = new InputBoxDialog(mContext, MResource.getResourceId(mContext, "style", "payTranscuteStyle"), new DialogConfig()
				.setTitle(mContext.getString(MResource.getResourceId(mContext, "string", "phoneNum"))+mContext.getString(MResource.getResourceId(mContext, "string", "login")))
				.setShowCancel(false)
				.setShowCode(true)	.setConfirmText(mContext.getString(MResource.getResourceId(mContext, "string", "login"))), new InputBoxDialog.InputBoxCallback() {

			@Override
			public void onSuccess() {//输入成功
				// Reads the phone from the name pref and the login result from the data pref,
				// sends code 18, then may show the hint dialog.
				loginGame(PrefUtils.getString(mContext,"name"));
				loginCallBack.LoginSucceed(PrefUtils.getString(mContext, "data"));
				loginHint();
				inputBoxDialog = null;
			}

			@Override
			public void onConfirm(String phpNum, String smsCode) {
					// 验证完成按钮
					JSONObject braceletData = new JSONObject();

					try {
						braceletData.put("phone", phpNum);
						braceletData.put("loginCode", smsCode);
						// Code 1 sends the phone and code as typed. Its replies go to the listener
						// returned by setRequestFlags, not to onResponseListener.
						ServerRequest.sendRequest(1, mContext, "confirm", braceletData, inputBoxDialog.setRequestFlags(true, true));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onCodeRequested(String phpNum) {
					// 获取验证码
					JSONObject braceletData = new JSONObject();
					
					try {
						// Code 2 sends only the phone, passed through ParamUtils.encrypt first.
						braceletData.put("phone", ParamUtils.encrypt(phpNum));
						ServerRequest.sendRequest(2, mContext, "smsCode", braceletData, inputBoxDialog.setRequestFlags(true, true));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onClose() {
				//返回回调
				loginCallBack.LoginFailure();
				// Closing has just been reported as a failed login; clearing the field lets Login
				// open a new dialog.
				inputBoxDialog = null;
			}

			@Override
			public void onCancel() {//取消按钮
			}
        });
		inputBoxDialog.setCancelable(false);
		inputBoxDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode,
	                KeyEvent event) {
	            // Only the first back-key event is consumed. With setCancelable(false) the back
	            // key does not dismiss the dialog in either case.
	            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//屏蔽手机返回键
					return true;
	            }
	            return false;
	        }
	    });
		inputBoxDialog.show();
		
	}

	/**
	 * Switches account: it removes the ball, clears loginTime so Login cannot drop this call,
	 * reopens the dialog with the previous callback, then calls LoginSwitch. loginCallBack must
	 * have been set by an earlier Login.
	 */
	public static void LoginHint() {
		hideFloatingBall();
		loginTime = 0;
		Login(loginCallBack);
		loginCallBack.LoginSwitch();
	}

	/**
	 * 支付接口
	 * @param tn
	 * @param payCallBack
	 */
	public static void Pay(String tn, PayCallBack payCallBack){
		try {
			// While a payment runs, all three pay methods return without a callback or a new
			// screen. PayWay records the entry point (1 Pay, 2 BankCardPay, 3 CloudFlashPay), and
			// the stored callback is replaced by each accepted call.
			if (SdkState.isPaying) {return;}
			PayWay=1;
			PaySDK.payCallBack = payCallBack;
			Intent intent = new Intent(mActivity, PayActivity.class);
			intent.putExtra("tn", tn);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 银行卡支付接口
	 * @param tn
	 * @param payCallBack
	 */
	public static void BankCardPay(String tn, PayCallBack payCallBack){
		try {
			if (SdkState.isPaying) {return;}
			PayWay=2;
			PaySDK.payCallBack = payCallBack;
			Intent intent = new Intent(mActivity, PayActivity.class);
			intent.putExtra("tn", tn);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 云闪付支付接口
	 * @param tn
	 * @param payCallBack
	 */
	public static void CloudFlashPay(String tn, PayCallBack payCallBack){
		try {
			if (SdkState.isPaying) {return;}
			PayWay=3;
			PaySDK.payCallBack = payCallBack;
			Intent intent = new Intent(mActivity, PayActivity.class);
			intent.putExtra("tn", tn);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * 显示图标
	 */
	public static void showBall(){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The ball is created only once: while one exists later calls do nothing, and
					// a config with isShowBall false suppresses it.
					if (mWinImage == null && payInitializationConfig.isShowBall()) {
						mWinImage = new FloatWinImage(mActivity);
						// msgcheck comes from the login reply. Only 1 selects the message
						// background, and a missing value counts as 0.
						if ("1".equals(PrefUtils.getStringOrDefault(mContext, "msgcheck", "0"))) {
							mWinImage.showMessageBg();
						} else {
							mWinImage.showNormalBg();
						}
						mWinImage.setOnMenuClick(new OnMenuClickListener() {
							
							@Override
							public void onMenuClick() {
								// An empty uId means no successful loginGame, so a toast is shown
								// in place of the user screen.
								if (ParamUtils.isEmpty(PrefUtils.getString(mContext, "uId"))) {
									ToastUtils.showToast(mContext, mContext.getString(MResource.getResourceId(mContext, "string", "Pay_NoLoginHint")));
								} else {
									// The ball is hidden, not removed, while MainUserDialog is
									// open; showBallI makes it visible again.
									mWinImage.setVisibility(View.INVISIBLE);
									Intent intent = new Intent(mContext, MainUserDialog.class);
									mActivity.startActivity(intent);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 重置图标背景
	 */
	public static void initBallBg(){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (mWinImage != null) {
						mWinImage.showNormalBg();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 重新显示图标
	 */
	public static void showBallI(){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (mWinImage != null) {
						mWinImage.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 登录提示框
	 */
	public static void loginHint() {
		// The hint dialog appears only when a token pref is stored.
		if (ParamUtils.isEmpty(PrefUtils.getString(mContext, "token"))) return;
		
		//显示登录提示框
		new LoginHintDialog(mContext, payInitializationConfig).show();
	}

	/**
	 * 退出登录，移除图标
	 */
	public static void exitLogin() {
		// Clears everything PrefUtils stores, so uId, name and msgcheck are gone until the next
		// login.
		PrefUtils.clear(mContext);
		hideFloatingBall();
	}
	
	/**
	 * 获取包名
	 * @return
	 */
	public static String getPackageName() {
		return mContext.getPackageName();
	}

	/**
	 * 显示悬浮球
	 */
	public static void showFloatingBall() {
		// The config flag is turned on first, since showBall creates the ball only when isShowBall
		// is true.
		if (payInitializationConfig != null) payInitializationConfig.setShowBall(true);
		showBall();
	}

	/**
	 * 关闭悬浮球
	 */
	public static void hideFloatingBall() {
		try {
			if (mWinImage != null) {
				mWinImage.remove();
			}
			mWinImage = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校验与服务器的时间差
	 */
	private static void VerifyTime() {
		//获取当前时间与服务器时间差
		ServerRequest.sendRequest(13, mContext, "checkTime", new JSONObject(), onResponseListener);
	}
	
	/**
	 * 获取参数
	 * @return param
	 */
	public static String getParam() {
		// Joins the channel id, a | separator and a 15-character random string, then encodes the
		// result; each call gives a new value.
		return ParamUtils.encode(ParamUtils.getChannelId(mContext)+"|"+ParamUtils.randomString(true, 15));
	}
}
