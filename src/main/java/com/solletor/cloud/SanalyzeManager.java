/*
 * Forwards analytics events from one shared instance to whichever listener was set last.
 */
package com.solletor.cloud;

import java.util.Map;

/**
 * Hands the engine's analytics events on to the listener.
 */
public class SanalyzeManager {
	private static SanalyzeManager instance = new SanalyzeManager();
	private ISanalyzeListener listener = null;

	public static SanalyzeManager GetInstance() {
		return instance;
	}

	public void SetListener(ISanalyzeListener listener) {
		this.listener = listener;
	}

	public void onEvent(String eventId, Map<String, String> param) {
		// Before SetListener, or after it is given null, events are dropped without error.
		if (listener != null) {
			listener.onEventSwrap(eventId, param);
		}
	}
}
