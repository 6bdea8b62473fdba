/*
 * Callback contract a game implements to learn that a scan succeeded or the scan page was left.
 */
package com.lk.helper;

public class Listener {
	/**
	 * 扫描回调 
	 */
	public static interface GameListener
	{
		/**
		 * 扫描成功
		 */
		public void gameSuccess();
		/**
		 * 页面返回
		 */
		public void gameCancel();
	}
}
