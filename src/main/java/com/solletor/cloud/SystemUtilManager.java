/*
 * Keeps one shared ISystemUtilListener in an eagerly built instance; each SetListener call
 * replaces the previous one.
 */
package com.solletor.cloud;

public class SystemUtilManager {
	private static SystemUtilManager instance = new SystemUtilManager();
	private ISystemUtilListener listener = null;

	public static SystemUtilManager GetInstance() {
		return instance;
	}

	public void SetListener(ISystemUtilListener listener) {
		this.listener = listener;
	}
}
