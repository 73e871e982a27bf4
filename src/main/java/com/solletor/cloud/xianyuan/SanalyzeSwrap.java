/*
 * Adapts the sanalyze class to ISanalyzeListener by forwarding onEventSwrap calls to its onEvent.
 */
package com.solletor.cloud.xianyuan;

import com.solletor.cloud.ISanalyzeListener;
import com.solletor.cloud.sanalyze.sanalyze;

import java.util.Map;

public class SanalyzeSwrap extends sanalyze implements ISanalyzeListener {

	@Override
	public void onEventSwrap(String eventId, Map<String, String> param) {
		onEvent(eventId, param);
	}

}
