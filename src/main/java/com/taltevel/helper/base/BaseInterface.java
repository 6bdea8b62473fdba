/*
 * Abstract base for the SDK bridge: final entry points parse the game's JSON, copy values into the
 * static User fields and then call a protected hook that subclasses override. TALTEVELInit is the
 * first call expected: it sets the log mode from assets, records gameId, starts the activation
 * check, sets up the crash handler once per instance, then calls onInit. The activation check
 * posts device data until it has succeeded once, and either a marker file or a shared-preferences
 * flag stops later attempts. The lifecycle methods are empty hooks for subclasses.
 */
package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltevel.helper.Listener;
import com.taltevel.helper.common.Utils;
import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseInterface {
	/**
	 * Fallback activation endpoint, used only when ok_config has no activate.url value.
	 */
	private static String mCheckUrl="https://sdk-host.example/tempSdkApi/activation.php";
	/**
	 * Guards CrashHandler setup, so repeated TALTEVELInit calls on the same instance set it up
	 * only once.
	 */
	private boolean mCrashHandlerInit;

	public BaseInterface() {
        mCrashHandlerInit = false;
	}

	public void onRestart() {

	}

	public void onStart() {

	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {

	}

	public void onNewIntent(Intent intent) {
		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

	public void onDestroy() {

	}

	/**
	 * <b>功 能: </b>SDK初始化接口实现方法 <br/>.
	 * <p>
	 * @param activity
	 * @param params
	 * @param listener
	 * @return void
	 */
	public final void TALTEVELInit(Activity activity, String params, Listener.InitListener listener) {
        if (activity!= null) {
			// The log mode is set before the first log line, so the params log below already obeys
			// isPrint.
			Logger.setLogMode(isPrintLog(activity));
		}
		Logger.d("call init method -> params: " + params + "  listener: " + listener);
		// Stays empty when params is not valid JSON; optString also gives an empty string for a
		// missing gameId, so check and the crash handler get an empty id in both cases.
		String appId = "";
		try {
			JSONObject json = new JSONObject(params);
			appId = json.optString("gameId");
			// Skipped on a JSON error, so User.gameId keeps its earlier value.
			User.gameId = appId;
		} catch (JSONException e) {
			Logger.w("JSONException: not find gameId !");
			Helper.showToast(activity, "没有传入gameId， 请传入JSON格式的gameId参数");
		}
		//check 激活
		check(activity, appId);

        // For example, a second TALTEVELInit on the same instance skips crash setup and goes on to
        // onInit.
        if (!mCrashHandlerInit) {
            CrashHandler.getInstance().init(activity.getApplicationContext(), appId, "100101");
            mCrashHandlerInit = true;
        }

		// Subclass init runs last and receives the raw params string unchanged.
		onInit(activity, params, listener);
	}

    /**
     * <b>功 能: </b>SDK初始化接口实现方法 <br/>.
     * <p>
     * @param activity
     * @param params
     * @param listener
     * @return void
     */
    protected abstract void onInit(Activity activity, String params, Listener.InitListener listener);

	/**
	 * <b>功 能: </b>SDK登陆接口实现方法 <br/>.
	 * <p>
	 * @param activity
	 * @param params
	 * @param listener
	 * @return void
	 */
	public abstract void TALTEVELLogin(Activity activity, String params, Listener.LoginListener listener);

	/**
	 * <b>功 能: </b>SDK退出接口实现方法 <br/>.
	 * <p>
	 * @param activity
	 * @param listener
	 * @return void
	 */
	public abstract void TALTEVELExit(Activity activity, Listener.ExitListener listener);

	/**
	 * <b>功 能: </b>SDK支付接口实现方法 <br/>.
	 * <p>
	 * @param activity
	 * @param amount
	 * @param developerPayload
	 * @param itemName
	 * @param productId
	 * @param extra
	 * @param listener
	 * @return void
	 */
	public abstract void TALTEVELPay(Activity activity, String amount, String developerPayload, String itemName,
			String productId, String extra, Listener.PayListener listener);

	/**
	 * <b>功 能: </b>SDK用户中心接口实现方法 <br/>.
	 * <p>
	 * @param activity
	 * @param params
	 * @return void
	 */
	public void TALTEVELUserCenter(Activity activity, String params) {
		// Default only logs; subclasses may replace it.
		Logger.d("call userCenter method -> params: " + params);
	}

	/**
	 * <b>功 能: </b>SDK进入社区接口实现方法 <br/>.
	 * <p>
	 * @param activity
	 * @param params
	 * @return void
	 */
	public void TALTEVELEnterBBS(Activity activity, String params) {
		Logger.d("call enterBBS method -> params: " + params);
	}

	/**
	 * <b>功 能: </b>SDK注销接口实现方法 <br/>.
	 * <p>
	 * @param activity
	 * @param params
	 * @param listener
	 * @return void
	 */
	public abstract void TALTEVELLogout(Activity activity, String params, Listener.LogoutListener listener);

	/**
	 * <b>功 能: </b>SDK创建角色接口实现方法 <br/>.
	 * <p>
	 * @param params
	 * @return void
	 */
	public final void TALTEVELCreateRole(String params) {
		Logger.d("call createRole method -> params: " + params);
        // The userName key fills User.userId. A missing key gives an empty string, so a role
        // without serverName clears any earlier User.serverName; bad JSON leaves every User field
        // as it was, and createRole still runs.
        try {
            JSONObject json = new JSONObject(params);
            User.userId = json.optString("userName");
            User.serverId = json.optString("serverId");
            User.roleId = json.optString("roleId");
            User.roleName = json.optString("roleName");
            User.serverName = json.optString("serverName");
			User.createRoleTime = json.optString("createRoleTime");
        } catch (JSONException e) {
			Logger.e("createRole Exception !");
            e.printStackTrace();
        }
        createRole();
	}

    protected void createRole() {

    }

    /**
     * <b>功 能: </b>SDK进入游戏接口实现方法 <br/>.
     * <p>
     * @param params
     * @return void
     */
    public final void TALTEVELEnterGame(String params) {
        Logger.d("call enterGame method -> params: " + params);
        // Same pattern as createRole plus level, vip, union and balance; the vipLevel key fills
        // User.roleVip. On malformed JSON the fields keep their earlier values and enterGame still
        // runs.
        try {
            JSONObject json = new JSONObject(params);
            User.userId = json.optString("userName");
            User.serverId = json.optString("serverId");
            User.roleId = json.optString("roleId");
            User.roleName = json.optString("roleName");
            User.roleLevel = json.optString("roleLevel");
            User.roleVip = json.optString("vipLevel");
            User.serverName = json.optString("serverName");
            User.roleUnion = json.optString("roleUnion");
            User.roleBalance = json.optString("roleBalance");
			User.createRoleTime = json.optString("createRoleTime");
        } catch (JSONException e) {
            Logger.e("enterGame Exception !");
            e.printStackTrace();
        }
        enterGame();
    }

    /**
     * Default hook does nothing; subclasses override it to act on the fresh User fields.
     */
    protected void enterGame() {};

	/**
	 * <b>功 能: </b>角色升级 <br/>.
	 * <p>
	 * @param params
	 * @return void
	 */
	public final void TALTEVELUpdateLevel(String params) {
		Logger.d("call UpdateLevel -> params: " + params);
		try {
			JSONObject json = new JSONObject(params);
			// Only roleLevel changes; the other User fields keep what enterGame set.
			User.roleLevel = json.optString("roleLevel");
		} catch (JSONException e) {
			Logger.e("UpdateLevel Exception !");
			e.printStackTrace();
		}
		updatelevel();
	}

	protected void updatelevel(){

	}

	/**
	 * <b>功 能: </b>SDK邀请好友接口实现方法 <br/>.
	 * <p>
	 * @param params
	 * @return void
	 */
	public void TALTEVELInviteFriend(String params) {
		Logger.d("call inviteFriend method -> params: " + params);
	}

    /**
	 * <b>功 能: </b>获取设备id <br/>.
     * <p>
	 * @return 设备id
     */
	public final String getDeviceId(Activity activity) {
	  // Delegates entirely to Utils.id with the given activity.
	  return Utils.id(activity);
	}

	/**
	 * <b>功 能: </b> 读取assets下okconfig中是否打印日志<br/>.
	 * <p>注意：true 打印日志（默认） false 不打印日志</p><br/>
	 * @param context
	 * @return 是否打印日志
	 */
	public boolean isPrintLog(Context context) {
		// Any value other than the exact text false keeps logging on, including a missing file or
		// key; for example, isPrint=FALSE still prints.
		String isPrint = "";
		try {
			InputStream in = context.getAssets().open("ok_config.cfg");
			Properties properties = new Properties();
			properties.load(in);
			in.close();
			isPrint = properties.getProperty("isPrint");
		} catch (IOException e) {
			Logger.w("ok_config.cfg is not exist or not config isPrint, defult is true !");
		}
		return !"false".equals(isPrint);
	}

	private String getActivateUrl(Context ctx) {
		// An empty or missing activate.url falls back to mCheckUrl.
		String result = Helper.getOKConfigContentByKey(ctx, "activate.url");
		if(TextUtils.isEmpty(result)) {
			result = mCheckUrl;
		}
		return result;
	}
	
	/**
	 * <b>功 能: </b>上传注册渠道信息，激活用户 <br/>.
	 * <p>
	 * @param context
	 * @return void
	 */
	public final void check(final Context context, final String gameId) {
		// A null context skips the check entirely.
		if (null != context) {
			// The marker file is written only after a 200 response, so its presence means an
			// upload succeeded.
			File fInput = context.getFileStreamPath("lk-check-config");
			if (!fInput.exists()) {
				// The preference flag is set after a malformed URL or an I/O failure, so such a
				// failed upload is not retried on later inits.
				if (!this.getSharedPreferences(context)) {
					String stationId = null;
					Logger.d(stationId + ":" + context);
					int sdkId = -1161903906;
						Utils.check(context, sdkId, stationId, new Utils.CheckListener() {
							@Override
							public void onFinish(String msg) {
								String param ;
								// A null msg ends the callback with no upload and no flag set, so
								// the check runs again on the next init.
								if (null != msg) {
									// gameid is added to the JSON from Utils.check; if msg is not
									// a JSON object, the raw text is sent without it.
									try {
										JSONObject obj = new JSONObject(msg);
										obj.put("gameid", gameId);
									 	param = obj.toString();
									} catch (Exception e) {
										param =  msg;
										Logger.d("Check():json object error!");
									}
									
									try {
										URL url = new URL(getActivateUrl(context));
										HttpURLConnection connection = (HttpURLConnection) url
												.openConnection();
										connection.setDoOutput(true);
										connection.setDoInput(true);
										connection.setUseCaches(false);
										connection.setRequestMethod("POST");
										// The length header is taken from the UTF-8 bytes rather
										// than the string length, so multibyte characters give the
										// right Content-length.
										byte[] bytes = param.getBytes("UTF-8");
										connection.setRequestProperty("Content-length", "" + bytes.length);
										connection.setRequestProperty("Content-Type", "text/plain");
										connection.setRequestProperty("Connection", "Keep-Alive");
										connection.setRequestProperty("Charset", "UTF-8");
										OutputStream outStream = connection.getOutputStream();
										try {
											outStream.write(bytes);
										} finally {
											outStream.close();
										}

										// Reading the response code waits for the server's reply;
										// the connection is closed before the status is checked.
										int resultCode = connection.getResponseCode();
										connection.disconnect();
										if (HttpURLConnection.HTTP_OK == resultCode) {
											Logger.d("upload check result successful!");
											try {
												// The file name matches the one tested at the top of
												// check.
												FileOutputStream fOutputStream = context.openFileOutput("lk-check-config", Context.MODE_PRIVATE);
												fOutputStream.write("init".getBytes("UTF-8"));
												fOutputStream.close();
											} catch (Exception e) {
												// A failed marker write is only logged, so the next
												// init uploads again.
												Logger.d(e.toString());
											}
										} else {
											// A non-200 status sets neither the file nor the flag,
											// so the upload repeats on the next init.
											Logger.d("upload check result failed!" + resultCode);
										}
									} catch (MalformedURLException e) {
										Logger.d("Check result MalformedURLException:"
												+ e.toString());
										saveSharedPreferences(context);
									} catch (IOException e) {
										Logger.d("Check result IOException:" + e.toString());
										saveSharedPreferences(context);
									}
								}
							}
						});
				}
			}
		}
	}

	private void saveSharedPreferences(final Context context) {
		// Shares its name with the marker file, but the two are separate stores and either one
		// blocks check.
		SharedPreferences setting = context.getSharedPreferences("lk-check-config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("init", true);
		editor.commit();
	}

	private boolean getSharedPreferences(final Context context) {
		SharedPreferences settings = context.getSharedPreferences("lk-check-config", Context.MODE_PRIVATE);
		// Defaults to false, so a fresh install goes on to the upload.
		return settings.getBoolean("init", false);
	}
}
