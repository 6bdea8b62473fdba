/*
 * Adapts BaseInterface to Unity, which has only string arguments and no Java listeners. The String
 * form of init stores the game object name and calls the Activity form with
 * UnityPlayer.currentActivity and a null listener; the onInit hook then calls the subclass's
 * String onInit with that stored name. Login, exit and logout with an Activity go to the
 * PlatformState singleton. Results return through the onXxxFinish helpers, which build a JSON
 * object with code and message and send it to the named game object's method through
 * UnitySendMessage.
 */
package com.taltevel.helper.base;

import android.app.Activity;

import com.taltevel.channel.PlatformState;
import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the Unity bridge: Unity calls the String forms with the name of the game object that
 * receives the result, and each result goes back through UnityPlayer.UnitySendMessage.
 */
public abstract class UnityBaseInterface extends BaseInterface {

	/**
	 * Values passed as code in each result: -1 failed, 1 succeeded, 2 cancelled.
	 */
	public static class State {
		public static final int FAILED = -1;

		public static final int SUCCESS = 1;

		public static final int CANCEL = 2;
	}

	/**
	 * Set only by TALTEVELInit(String, String); it stays null until that call.
	 */
	private String mGameObj;

	/**
	 * Unity 调用初始化接口
	 */
	public final void TALTEVELInit(String gameObj, String params) {
		mGameObj = gameObj;
		TALTEVELInit(UnityPlayer.currentActivity, params, null);
	}

	@Override
	protected final void onInit(Activity activity, String params, Listener.InitListener listener) {
		// The activity and listener are ignored, so the result of init reaches Unity only through
		// the stored object name.
		onInit(mGameObj, params);
	}

	protected abstract void onInit(String gameObj, String params);

	public abstract void TALTEVELLogin(String gameObj, String params);

	public abstract void TALTEVELLogout(String gameObj, String params);

	public abstract void TALTEVELExit(String gameObj);

	public abstract void TALTEVELPay(String gameObj, String gameBaseInfo, String customInfo, String productName,
			String productDesc, String ext);

	public abstract void TALTEVELUserCenter(String params);

	@Override
	public void TALTEVELLogin(Activity activity, String params, Listener.LoginListener listener) {
		// The listener passed here comes from the caller; the Unity String forms are left to
		// subclasses.
		PlatformState.getInstance().login(activity, listener);
	}

	@Override
	public void TALTEVELExit(Activity activity, Listener.ExitListener listener) {
		PlatformState.getInstance().exit(activity, listener);
	}

	@Override
	public void TALTEVELLogout(Activity activity, String params, Listener.LogoutListener listener) {
		PlatformState.getInstance().logout(activity, listener);
	}

	protected void onInitFinish(int code, String gameObj, Object message) {
		sendMessage("onInitFinish", code, gameObj, message);
	}

	protected void onLoginFinish(int code, String gameObj, Object message) {
		sendMessage("onLoginFinish", code, gameObj, message);
	}

	protected void onLogoutFinish(int code, String gameObj, Object message) {
		sendMessage("onLogoutFinish", code, gameObj, message);
	}

	protected void onSwitchAccountFinish(int code, String gameObj, Object message) {
		sendMessage("onSwitchAccountFinish", code, gameObj, message);
	}

	/**
	 * The JSON goes to gameObj's method of the given name, for example
	 * onLoginFinish(State.SUCCESS, "SDKManager", "ok") sends {"code":1,"message":"ok"} to
	 * SDKManager.onLoginFinish. A null message leaves out the message key, and a JSONException is
	 * logged with nothing sent.
	 */
	private void sendMessage(String method, int code, String gameObj, Object message) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("message", message);
			UnityPlayer.UnitySendMessage(gameObj, method, json.toString());
		} catch (JSONException e) {
			Logger.e(method + " JSONException: " + e);
		}
	}
}
