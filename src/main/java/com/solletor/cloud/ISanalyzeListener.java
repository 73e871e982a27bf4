/*
 * Receives each event SanalyzeManager forwards, with the same map object it was given.
 */
package com.solletor.cloud;

import java.util.Map;

public interface ISanalyzeListener {
	void onEventSwrap(String eventId, Map<String, String> param);
}
