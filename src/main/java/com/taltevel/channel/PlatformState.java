/*
 * Singleton that adapts a game-bar SDK (AMJAVAInterface) and AppsFlyer tracking to the helper
 * listener interfaces. init stores the activity, builds the game-bar listener and reports success
 * on the UI thread while starting tracking; login stores the caller's listener and starts the
 * game-bar library with that prebuilt listener. The SDK's login callback saves the user id and
 * token, and mMsgHandler delivers login success three seconds later. pay stores amount, product
 * and listener in fields that the SDK's purchase callback reads back, so init must come before
 * login or pay, and pay before its purchase callback.
 */
package com.taltevel.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.appmaster.AMGamebarListener;
import com.appmaster.AMJAVAInterface;
import com.appsflyer.AppsFlyerLib;
import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.Result;
import com.taltevel.helper.utils.User;

import java.util.HashMap;
import java.util.Map;

/**
 * channel 状态机：处理channel对象的初始化、登陆、支付操作，自己定义好接口，其他游戏通过channel接口调用相应功能， channel在这里封装，渠道通过PlatformState接口方法，触发相应的操作
 * 
 */
public class PlatformState {
	/**
	 * Created eagerly at class load; every caller shares this one object and its fields.
	 */
	private final static PlatformState _instance = new PlatformState();
	private Listener.LoginListener mLoginListener;
	private Listener.PayListener mPayListener;

	/**
	 * Set only by init; pay, both tracking events and onResume use it instead of their own
	 * activity arguments.
	 */
	private Activity mActivity;

	private Activity mLoginActivity;
	private String TAG = "LK_Platform";
	/**
	 * Set by pay and read back in onCustomPurchaseHandler; a second pay before the first callback
	 * overwrites them.
	 */
	private String mProductName;
	private String mAmount;
	private String mUserId;
	private String mUserToken;
	private String mProductId;

	public static PlatformState getInstance() {
		return _instance;
	}

	public void init(final Activity activity,final Listener.InitListener listener) {
		Log.i(TAG, "lk_sdk_init");
		mActivity = activity;
		// Builds mGamebarListener now because login passes it to the SDK and reads nothing else
		// from init.
		initAMGamebarListener();
		// Everything below runs on the UI thread, so onInitSuccess is delivered there as well.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Result.Init res = new Result.Init(false, false);
				res.setHasUserCenter(false);
				res.setHasLogoutUI(false);
				String msg = res.toString();
				Logger.i("lk sdk init success:" + msg);
				// Success is reported unconditionally, before the tracking setup that follows.
				listener.onInitSuccess(msg);	
				// 为AppsFlyer 设置设备标识并启动追踪
				TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId requires the READ_PHONE_STATE permission on Android.
				String imei = tm.getDeviceId(); //IMEI or MEID or ESN  
				String androidid = Settings.Secure.getString(activity.getContentResolver(),  
												              Settings.Secure.ANDROID_ID); 
				AppsFlyerLib.getInstance().setImeiData(imei);
				AppsFlyerLib.getInstance().setAndroidIdData(androidid);
				// Only whether the key is non-empty is logged, never its value.
				String appflyer_dev_Key = Helper.getMeteDataByKey(activity, "Appflyer_Dev_Key");
				Logger.d("Appflyer_Dev_Key loaded:" + !TextUtils.isEmpty(appflyer_dev_Key));

				AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appflyer_dev_Key);
			}
		});
	}

	private AMGamebarListener mGamebarListener;

	/**
	 * 初始Gamebar 的监听类
	 */
	private void initAMGamebarListener() {
		// Only the login and custom purchase callbacks act; all others are empty.
		mGamebarListener = new AMGamebarListener() {

			@Override
			public void onReceiveInstallReferrerHandler(Context context,Intent intent) {

			}

			@Override
			public void onQueryGamePtsHandler(boolean arg0, int arg1) {

			}

			@Override
			public void onPurchaseHandler() {
			}

			@Override
			public void onNicknameChangedHandler(String arg0) {
			}

			@Override
			public void onMenuShowupHandler() {
			}

			@Override
			public void onMenuClosedHandler() {
			}

			@Override
			public void onLoginHandler(String aid, String nickname,
					String googleadid) {
				Logger.d("onLoginHandler aid : " + aid + "nickname :"
						+ nickname + "googleadid:" + googleadid);
				// A null or empty account id counts as a failed login with code -1.
				if (!TextUtils.isEmpty(aid)) {
					mUserId = aid;
					appflyerTrackEventLogin(aid);
					mUserToken = AMJAVAInterface.getAuthorizedString();
					Logger.d("logincallback -> act:" + mLoginActivity.toString());
					// Success is deferred by 3000 ms; the message what value 0 is not read by
					// handleMessage.
					mMsgHandler.sendEmptyMessageDelayed(0, 3000);
				} else {
					mLoginListener.onloginFailed(-1);
				}

			}

			@Override
			public void onCustomPurchaseHandler(boolean isSuccess, String arg1,
					String arg2, String arg3) {
				Logger.d("onCustomPurcha	seHandler _>isSuccess : " + isSuccess
						+ "arg2 :" + arg2 + "arg3 :" + arg3);
				Logger.d("pay mProductName = " + mProductName + "pay mAmount ="
						+ mAmount + "isSuccess =" + isSuccess);
				// The reported amount is the one stored by the last pay call, not a value from
				// this callback.
				if (isSuccess) {
					Result.Payment payment = new Result.Payment();
					payment.setAmount(mAmount);
					mPayListener.onPaySuccess(payment.toString());
					appflyerTrackEventPay(mAmount,mProductName,mProductId);
				} else {
					mPayListener.onPayFailed();
				}
			}

			@Override
			public void onConsumeHandler(boolean arg0, String arg1) {
			}
		};
	}

	@SuppressLint("HandlerLeak")
	private Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message that fires before any login has set a listener is ignored.
			if (mLoginListener != null) {
				Logger.d("Delayed 3S to send onLoginSuccess");
				mLoginListener.onLoginSuccess(new Result.Login(mUserId,
						mUserToken).toString());
				Logger.d("loginOnSuccess -> act:" + mLoginActivity.toString());
			}
		}
	};

	public void login(final Activity activity,final Listener.LoginListener listener) {
		Log.i(TAG, "bigin_login!");
		mLoginListener = listener;
		mLoginActivity = activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without network the game bar is never started and the caller gets failure code
				// -1 at once.
				if (Helper.isNetworkAvailable(activity)) {
					// Uses the game-bar id from metadata, the zh-tw language and the listener
					// built in init; the SDK's login callback then drives the result.
					AMJAVAInterface.initGameBarLib(activity, Helper.getMeteDataByKey(activity, "GameBarID"), "zh-tw",false, mGamebarListener);
					Logger.d("login -> act:" + activity.toString());
				}else{
					listener.onloginFailed(-1);
				}

			}
		});
	}

	public void pay(final Activity activity, final String amount,final String productName, final String gameCustomInfo,
			final String productId, final Listener.PayListener listener,
			String ext) {
		mPayListener = listener;
		mAmount = amount;
		mProductId = productId;
		mProductName = productName;
		Log.i(TAG, "customInfo:" + gameCustomInfo + ";productID:" + productId);
		// Runs on the activity saved by init, not on the activity argument.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String orderId = Helper.getOrderId();
				// Joined with colons, e.g. server "s1", user "u7" and game info "g" give
				// "s1:u7:g".
				String mCustomInfo = User.serverId + ":" + User.userId + ":" + gameCustomInfo;
				Logger.d("orderId :" + orderId + "productId :" + productId+ "productName :" + productName
						+ "amount :" + amount + "mCustomInfo :" + mCustomInfo);
				// Currency is sent as NT$ here, while the purchase tracking event reports TWD.
				AMJAVAInterface.customPurchase(orderId, productId, productName,amount, "NT$",mCustomInfo);
			}
		});
	}

	/**
	 * Reports success on the UI thread without calling the game-bar SDK; a null listener is
	 * skipped.
	 */
	public void logout(final Activity activity,final Listener.LogoutListener logoutListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (logoutListener != null) {
					logoutListener.onLogoutSuccess();
				}
				
			}
		});
	}

	/**
	 * Tags the tracking user with the account id, then sends af_login with no extra values; any
	 * exception is printed and swallowed.
	 */
	private void appflyerTrackEventLogin(String uid){
		try {
			AppsFlyerLib.getInstance().setCustomerUserId(uid);
			Map<String, Object> eventValue = new HashMap<String, Object>();
			AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login",	eventValue);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Revenue is passed as the amount string from pay, together with the product, the product id
	 * and the channel name from metadata.
	 */
	private void appflyerTrackEventPay(String amount,String product,String productId){
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", amount);
			eventValue.put("af_content_type", product);
			eventValue.put("af_content_id", productId);
			eventValue.put("af_currency", "TWD");
			eventValue.put("af_description", Helper.getMeteDataByKey(mActivity, "CHANNEL"));
			AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase",	eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void hideFolatWindow(boolean isHide){
		AMJAVAInterface.hideButton(isHide);
	}
	
	/**
	 * Calls onExitSuccess at once on the caller's thread, so exit always succeeds and is never
	 * cancelled.
	 */
	public void exit(Activity activity,Listener.ExitListener listener){
		listener.onExitSuccess();
	}
	
	public void onResume() {
		// Skipped until init has set mActivity; onPause below has no such guard.
		if (mActivity != null) {
			try {
				Logger.d("TALTEVEL onResume");
				AMJAVAInterface.onResume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onPause() {
		Logger.d("TALTEVEL onPause");
		AMJAVAInterface.onPause();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AMJAVAInterface.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * SDK teardown errors are printed and swallowed so destruction continues.
	 */
	public void onDestroy() {
		try {
			Logger.d("TALTEVEL onDestory");
			AMJAVAInterface.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
