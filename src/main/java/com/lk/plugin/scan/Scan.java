/*
 * Connects a QR-code capture screen to game callers and to a scan server.
 * startScanAndRequestServer opens CaptureActivity and registers a listener; on a scan it parses
 * the scanned JSON, checks its sdknotify URL against the configured scan server and posts
 * ScanFinish there. A server reply of "1" then leads to a login flow ending in loginMethod's
 * LoginOK post, or to a payment flow that posts ChargeScanFinish after the pay SDK reports
 * success. Static fields carry scan state into these later requests, so loginMethod depends on an
 * earlier scan having set them.
 */
package com.lk.plugin.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lk.helper.Listener;
import com.lk.helper.ScanHelper;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.zxing.activity.CaptureActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Scan {

	/**
	 * @Fields SCAN_REQUEST_CODE : 扫一扫请求码
	 */
	public static final int SCAN_REQUEST_CODE = 2;

	/**
	 * @Fields SCAN_FINISH : Unity中接收扫一扫回调的方法名
	 */
	public static final String SCAN_FINISH = "onScanFinish";

	/**
	 * @Fields mGameObj : Unity中接收扫一扫回调的游戏对象名称
	 */
	public static String mGameObj;
	/**
	 * Copied from the scanned JSON's connectionid and echoed in the ScanFinish, LoginOK and
	 * ChargeScanFinish bodies.
	 */
	private static String connectionid;
	/**
	 * Read from ScanHelper on each scan and sent as phonemac in every request body.
	 */
	private static String imei;
	/**
	 * Set to sdknotify only after isScanServer accepts it; the ScanFinish, LoginOK and
	 * ChargeScanFinish posts all go to this URL.
	 */
	private static String loginUrl;
	private static final String TAG = "onScanFinish";
	/**
	 * Overwritten by the scan's scanType; any value other than "loginScan", including the empty
	 * string optString returns for a missing key, is handled as a payment scan.
	 */
	private static String type = "loginScan";
	/**
	 * Replaced by the callback extra's loginparam; when extra is not valid JSON the parse throws
	 * first and the previous value stays.
	 */
	private String loginparam = "QQ";
	/**
	 * Created anew on each startScanAndRequestServer run and used for both the SDK login and pay
	 * calls.
	 */
	private PluginInterface mPluginInterface;
	/**
	 * Filled either from the caller's userId/mToken or from the SDK login result, always just
	 * before loginMethod reads it.
	 */
	private String uid;
	private String token;

	/**
	 * The holder class is initialized, and INSTANCE built, on the first getInstance call; JVM
	 * class initialization makes every caller see the same instance.
	 */
	public static final Scan getInstance() {
		return ScanHolder.INSTANCE;
	}

	private static final class ScanHolder {
		public static final Scan INSTANCE = new Scan();
	}

	/**
	 * Values sent as the code field of the JSON that sendMessage passes to Unity.
	 */
	public class Code {
		static final int FAILED = -1;

		/**
		 * 扫一扫-成功
		 */
		static final int SUCCESS = 1;

		/**
		 * 扫一扫-取消
		 */
		static final int CANCEL = 2;
	}

	/**
	 * Callback pair registered with CaptureActivity.setScanListener; both the server flow and the
	 * Unity bridge supply implementations.
	 */
	public interface OnScanListener {
		/**
		 * 扫一扫回调结果
		 * 
		 * @param scanInfo
		 *            结果消息
		 * @param extra
		 *            扩展参数
		 */
		public void onScanFinish(String scanInfo, String extra);

		/**
		 * 扫一扫取消
		 * 
		 * @param extra
		 *            扩展参数
		 */
		public void onScanCancel(String extra);
	}

	/**
	 * 调用二维码扫描的接口 弹出扫描界面 扫描通过扫一扫回调(由lk提供的二维码格式)开启相关接口
	 * 
	 * @param context
	 *            当前调用的Activity
	 * @param extra
	 *            扩展参数
	 * @param listener
	 *            结果监听对象
	 */
	
	public void startScanAndRequestServer(final Activity context, final String extra,
			final String status,final String userId,final String mToken,final Listener.GameListener listener) {
		
		// Posted to the UI thread so the activity launch and listener registration run there
		// whichever thread calls this method.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Call startScaning :: context=" + context + ", extra="
						+ extra);
		
				Intent intent = new Intent(context, CaptureActivity.class);
				intent.putExtra("extra", extra);
				context.startActivity(intent);
				mPluginInterface = new PluginInterface();
				// Registering after startActivity still precedes the launch, because startActivity
				// only queues it and the new activity cannot start until this runnable returns on
				// the UI thread.
				CaptureActivity.setScanListener(new OnScanListener() {

					@Override
					public void onScanFinish(String scanInfo, String extra) {
						// gameSuccess fires before the scan content is parsed or checked, so the
						// game hears success even if the server check or a later request fails.
						listener.gameSuccess();
						try {
							// This extra is the callback's parameter and shadows the method
							// argument.
							JSONObject loginQQ = new JSONObject(extra);
							Log.d(TAG, "loginQQ:" + loginQQ.toString());
							loginparam = loginQQ.optString("loginparam");
							Log.d(TAG, "loginparam:" + loginparam);
						} catch (JSONException jsex) {
							Log.d(TAG, "jsex:" + jsex.toString());
						}

						imei = ScanHelper.getImei(context);

						Log.d(TAG, "imei:" + imei);
						try {
							Log.d(TAG, "scanInfo:" + scanInfo);
							// scanInfo is expected to be a JSON object holding scanType,
							// connectionid and sdknotify, plus the product fields for payment
							// scans.
							JSONObject Scanjson = new JSONObject(scanInfo);
							type = Scanjson.optString("scanType");
							Log.d(TAG, "type:" + type);
							connectionid = Scanjson.optString("connectionid");
							Log.d(TAG, "connectionid:" + connectionid);
							String sdknotify = Scanjson.optString("sdknotify");
							// Rejecting here stops the flow before any network request, leaving
							// loginUrl as the previous scan set it.
							if (!isScanServer(context, sdknotify)) {
								Log.d(TAG, "sdknotify is not the scan server: " + sdknotify);
								return;
							}
							loginUrl = sdknotify;
							Log.d(TAG, "loginUrl:" + loginUrl);
							try {
								// The body is assembled by hand so that command comes first: for
								// example {"phonemac":"A","connectionid":"B","custominfo":"C"}
								// loses its leading brace and becomes
								// {"command":"ScanFinish","phonemac":"A","connectionid":"B","custominfo":"C"}.
								String command = String.format("{\"command\":\"%s\",",
										"ScanFinish");

								JSONObject Scanjs = new JSONObject();
								Scanjs.put("phonemac", imei);
								Scanjs.put("connectionid", connectionid);
								Scanjs.put("custominfo", extra);
								Log.d(TAG, "Scanjson:" + Scanjs.toString());

								String Scanjson3 = Scanjs.toString().substring(1);
								Log.d(TAG, "scanString:" + Scanjson3);

								String Scanjss = command + Scanjson3;

								Log.i(TAG, "Scanjss=" + Scanjss);

								// 扫描完成调用服务器接口
								ScanHelper.LoginHttpPostMethod(
										loginUrl,
										Scanjss,
										new ScanHelper.ScanLoginListener() {
											@Override
											public void ScanLoginFinish(
													String result) {
												try {
													// An empty or null reply is only logged; the game is
													// not told.
													if(TextUtils.isEmpty(result)){
														Log.d(TAG, "result is null!");
													}else{
														JSONObject json = new JSONObject(result);
														// getString throws JSONException when "result" is
														// missing, which the catch below only prints.
														String code = json.getString("result");
														Log.d(TAG,"LoginHttpPostMethod---code" + code);
														
														// "1" is the server's acceptance; any other value
														// just logs a failure.
														if (code.equals("1")) {
															Log.d(TAG,"开启扫描请求服务器成功...");
															if (type.equals("loginScan")) {
																Log.d(TAG, "登录扫码...");
																// The already-logged-in path needs status exactly
																// equal to "YSE" and both ids non-null; otherwise
																// the SDK login runs with loginType set to
																// loginparam.
																if (status.equals("YSE")&&userId!=null&&mToken!=null) {
																	Logger.d("已經登錄");
																	uid = userId;
																	token = mToken;
																	Log.d(TAG, "uid:"+ uid);
																	
																	loginMethod();
																}else{
																	Logger.d("没有登錄");
																	// For example loginparam "QQ" gives
																	// {"loginType":"QQ"} as the login extension.
																	JSONObject loginExt = new JSONObject();
																	loginExt.put("loginType",loginparam);
																	mPluginInterface.TALTEVELLogin(context,loginExt.toString(),new com.taltevel.helper.Listener.LoginListener() {

																		@Override
																		public void onloginFailed(int code) {
																			Log.d(TAG, "onloginFailed");

																		}

																		@Override
																		public void onLoginSuccess(String result) {
																			JSONObject js = null;
																			try {
																				js = new JSONObject(result);
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																			// The login result is read for userId and token
																			// before LoginOK is sent.
																			uid = js.optString("userId");
																			token = js
																					.optString("token");
																			Logger.d("uid:"+ uid);
																			loginMethod();
																		}

																		@Override
																		public void onLoginCancel() {
																			
																		}

																	});
																}

															} else { // 支付扫描
																// Payment path: scanInfo is parsed again for product
																// fields, and User.userId and User.serverId are set
																// from it before TALTEVELPay is called.
																Log.d(TAG,
																		"支付扫描...");
																// These stay null if the parse below fails and are
																// passed to TALTEVELPay as they are.
																String amount = null;
																String productName = null;
																String customInfo = null;
																String productDesc = null;
																String productId = null;
																String ext = null;

																try {
																	JSONObject payJson = new JSONObject(
																			scanInfo);
																	amount = payJson
																			.optString("amount");
																	productName = payJson
																			.optString("productName");
																	User.userId = payJson
																			.optString("userId");
																	User.serverId = payJson
																			.optString("serverId");
																	customInfo = payJson
																			.optString("customInfo");
																	productDesc = payJson
																			.optString("productDesc");
																	productId = payJson
																			.optString("productId");
																	ext = payJson
																			.optString("ext");
																} catch (JSONException e) {
																	e.printStackTrace();
																}

																Log.d(TAG,
																		"amount:"
																				+ amount
																				+ ",productName:"
																				+ productName
																				+ ",customInfo："
																				+ customInfo
																				+ ",productDesc:"
																				+ productDesc
																				+ ",proctId:"
																				+ productId
																				+ "ext:"
																				+ ext
																				+ ",userId:"
																				+ User.userId
																				+ ",serverId:"
																				+ User.serverId);

																// Arguments go in the order amount, customInfo,
																// productName, productId, ext; productDesc is only
																// logged.
																mPluginInterface.TALTEVELPay(
																		context,
																		amount,
																		customInfo,
																		productName,
																		productId,
																		ext,
																		new com.taltevel.helper.Listener.PayListener() {

																			@Override
																			public void onPaySuccess(
																					String extra) {
																				
																				// Built by string formatting: imei "A" and
																				// connectionid "B" give
																				// {"command":"ChargeScanFinish","phonemac":"A","connectionid":"B"}.
																				String Paycommand = String
																						.format("{\"command\":\"%s\",",
																								"ChargeScanFinish");
																				
																				String mphonemac = String.format("\"phonemac\":\"%s\",",imei);
																				String mconnectionid = String.format("\"connectionid\":\"%s\"}",connectionid);
																				
																				String Payjss = Paycommand + mphonemac + mconnectionid;
																				
																				Log.i(TAG, "Payjss=" + Payjss);

																				// Reported to the same scan server that handled
																				// ScanFinish.
																				ScanHelper.PayHttpPostMethod(
																						loginUrl,
																						Payjss,
																						new ScanHelper.ScanPayListener() {
																							@Override
																							public void ScanPayFinish(final String result) {
																								try {
																									if (TextUtils.isEmpty(result)) {
																										Log.d(TAG,"result is null!");
																									} else {
																										JSONObject Payresult = new JSONObject(result);
																										String Paycode = Payresult.getString("result");
																										Log.d(TAG,"PayHttpPostMethod--code:"+ Paycode);
																										// The reply's outcome is only logged; nothing is
																										// passed back to the game or the pay SDK.
																										if (Paycode.equals("1")) {
																											Log.d(TAG,"支付成功请求服务器成功...");
																										} else {
																											Log.d(TAG,"支付成功请求服务器失败...");
																										}
																									}
																								} catch (JSONException e) {
																									e.printStackTrace();
																								}
																							}
																						});
																			}

																			@Override
																			public void onPayFailed() {

																			}

																			@Override
																			public void onPayCancel() {
																				
																			}
																		});
															}

														} else {
															Log.d(TAG,"开启扫描请求服务器失败...");
														}
													}
												
												} catch (JSONException e) {
													
													e.printStackTrace();
												}
											}
										});
							} catch (Exception e) {

								e.printStackTrace();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.d(TAG, e.toString());
						}
					}

					@Override
					public void onScanCancel(String extra) {
						// A cancelled scan skips all server work and goes straight to the game.
						listener.gameCancel();
					}

				});
			}
		});
		
		
	}



	/**
	 * 扫码结果只发往 ok_config.cfg 中 scan.url 的扫码服务器：协议、主机和端口须相同
	 */
	private static boolean isScanServer(Context context, String url) {
		try {
			URL server = new URL(Helper.getOKConfigContentByKey(context, "scan.url"));
			URL notify = new URL(url);
			return server.getProtocol().equals(notify.getProtocol())
					&& server.getAuthority().equalsIgnoreCase(notify.getAuthority());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Plain scan with no server contact: the result goes straight to the given listener.
	 */
	public void startScaning(Context context, String extra,
			OnScanListener listener) {
		Log.d(TAG, "Call startScaning :: context=" + context + ", extra="
				+ extra + ", listener=" + listener);

		Intent intent = new Intent(context, CaptureActivity.class);
		intent.putExtra("extra", extra);
		context.startActivity(intent);
		CaptureActivity.setScanListener(listener);
	}

	/**
	 * <p>
	 * Unity 调用扫一扫接口
	 * <p>
	 * 方法名：函数通过传入的gameObj和自身{@link Scan#SCAN_FINISH 扫一扫回调}函数，在扫一扫回调结束时，通过
	 * {@link Scan#sendMessageToUnity(String, String)} 把回调结果传递给Unity
	 * 
	 * @param gameObj
	 *            接收回调的GameObject名称
	 * @param extra
	 *            扩展参数
	 */
	public void UnityStartScaning(String gameObj, String extra) {

		Log.d(TAG, "Call UnityStartScaning :: gameObj=" + gameObj + ", extra="
				+ extra);

		// Static, so the latest gameObj receives every later Unity message.
		mGameObj = gameObj;
		// getUnityCurrentActivity throws IllegalStateException outside Unity, before any scan
		// screen is opened.
		startScaning(getUnityCurrentActivity(), extra,
				new OnScanListener() {

					@Override
					public void onScanFinish(String scanInfo, String extra) {
						sendMessage(Code.SUCCESS, scanInfo, extra);
					}

					@Override
					public void onScanCancel(String extra) {
						sendMessage(Code.CANCEL, "", extra);
					}

				});
	}

	/**
	 * 发送消息给unity
	 * 
	 * @param code
	 *            错误码 -1 失败 1 成功 2 取消
	 * @param msg
	 *            失败或者成功信息
	 * @param extra
	 *            扩展参数
	 */
	public static void sendMessage(int code, String msg, String extra) {
		
		Log.d("test", "code="+code+", msg="+msg);
		
		// For a cancel this produces {"code":2,"message":"","extra":...} for the Unity receiver.
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("message", msg);
			json.put("extra", extra);
			sendMessageToUnity(SCAN_FINISH, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息到Unity
	 * 
	 * @param func
	 *            unity接收结果方法名
	 * @param msg
	 *            消息
	 */
	private static void sendMessageToUnity(String func, String msg) {
		try {
			// Looked up by reflection, so UnityPlayer need not exist at compile time; if it is
			// absent at run time the exception is only printed.
			Class<?> clazz = Class
					.forName("com.unity3d.player.UnityPlayer");
			Method method = clazz.getMethod("UnitySendMessage",
					String.class, String.class, String.class);
			// UnitySendMessage is static, so Method.invoke ignores its first argument.
			method.invoke(method, mGameObj, func, msg);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Unity模式时获得当前的Activity
	 * 
	 * @return 当前activity
	 */
	private Activity getUnityCurrentActivity() {
		// A missing class or field becomes IllegalStateException; access errors leave activity
		// null, which the check below turns into another IllegalStateException.
		Class<?> clazz;
		Activity activity = null;
		try {
			clazz = Class.forName("com.unity3d.player.UnityPlayer");
			Field field = clazz.getField("currentActivity");
			activity = (Activity) field.get(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new IllegalStateException("not in unity environment!");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			throw new IllegalStateException(
					"Unity is not offical!");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (activity == null)
			throw new IllegalStateException(
					"Please call init function after unity has been launched!");
		return activity;
	}

	/**
	 * Sends LoginOK using connectionid, imei and loginUrl from the last scan and uid and token
	 * from the login step.
	 */
	public void loginMethod() {

		String loginjss = null;
		JSONObject loginjs = new JSONObject();
		try {
			loginjs.put("command", "LoginOK");
			loginjs.put("connectionid", connectionid);
			loginjs.put("phonemac", imei);
			loginjs.put("gameid", User.gameId);
			loginjs.put("uid", uid);
			loginjs.put("token", token);
			loginjs.put("sdkVersion", "");

			String command = String.format("{\"command\":\"%s\",", "LoginOK");
			// The command prefix replaces the opening brace of loginjs's JSON text, as in the
			// ScanFinish body.
			loginjss = command + loginjs.toString().substring(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If a put threw, loginjss is still null and is posted that way.
		ScanHelper.LoginOKHttpPostMethod(loginUrl, loginjss,
				new ScanHelper.ScanLoginOKListener() {
					@Override
					public void ScanLoginOKFinish(String result) {
						try {
							if(TextUtils.isEmpty(result)){
								Log.d(TAG, "result is null!");
							}else{
								JSONObject LoginResultjson = new JSONObject(result);
								String LoginOKcode = LoginResultjson.getString("result");
								Log.d(TAG,"LoginOKHttpPostMethod---Code:" + LoginOKcode);
								
								// The LoginOK outcome is only logged.
								if (LoginOKcode.equals("1")) {
									Log.d(TAG,"登录成功请求服务器成功...");
								} else {
									Log.d(TAG,"登录成功请求服务器shibai..");
								}
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Reads one serialized object from "my.out", resolved against the process's working directory,
	 * and casts it to String. It returns null when the file cannot be opened, and also when
	 * reading fails. A non-String object throws ClassCastException out of the method.
	 */
	public String fan() {
		/*
		 * 使用对象输入流
		 */
		ObjectInputStream oin = null;

		try  {
			oin = new ObjectInputStream(new FileInputStream("my.out"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 读取文件
		if (oin == null) {
			return null;
		}
		String mts = null;
		try {
			mts = (String) oin.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not readObject succeeded.
			try {
				oin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mts;
	}

}
