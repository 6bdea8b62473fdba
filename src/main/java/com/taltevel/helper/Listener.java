/*
 * Groups the callback interfaces of the SDK calls: init, login, logout, exit and pay. The SDK
 * calls one method on a listener to report each outcome.
 */
package com.taltevel.helper;

/**
 * Callbacks through which the SDK reports the result of each call.
 */
public class Listener {
	/**
	 * 初始化回调
	 */
	public static interface InitListener
	{
		public void onInitSuccess(String msg);

		public void onInitFailed();

		/**
		 * Account switching and logout after init are also reported here, as well as through the
		 * separate listeners.
		 */
		public void onSwitchAccountSuccess(String msg);

		public void onSwitchAccountFailed(int code);

		public void onLogoutSuccess();
	}

	/**
	 * 登录回调
	 */
	public static interface LoginListener
	{
		public void onLoginSuccess(String msg);

		/**
		 * A failure carries a numeric code, whereas success carries a message string.
		 */
		public void onloginFailed(int code);

		public void onLoginCancel();
	}

	/**
	 * 注销回调
	 */
	public static interface LogoutListener
	{
		public void onLogoutSuccess();
	}

	/**
	 * 退出回调
	 */
	public static interface ExitListener
	{
		public void onExitSuccess();

		public void onExitCancel();
	}

	/**
	 * 支付回调
	 */
	public static interface PayListener
	{
		public void onPaySuccess(String msg);

		/**
		 * Failure and cancel carry no details; only success passes a message.
		 */
		public void onPayFailed();

		public void onPayCancel();
	}
}
