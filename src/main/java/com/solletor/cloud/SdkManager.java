/*
 * Keeps one shared ISdkListener; each SetListener call replaces the one before.
 */
package com.solletor.cloud;

public class SdkManager {
	private static SdkManager instance = new SdkManager();
	private ISdkListener listener = null;

	public static SdkManager getInstance() {
		return instance;
	}

	public void SetListener(ISdkListener listener) {
		this.listener = listener;
	}
}
