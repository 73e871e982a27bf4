package cn.uc.gamesdk;

import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;

/**
 * Stand-in for the UC game SDK (sign-in and billing), which is not rebuilt here: only the members
 * the game calls. initSDK reports success at once; exitSDK only logs under the tag "UCGameSDK".
 */
public class UCGameSDK {
	private static final UCGameSDK sdk = new UCGameSDK();

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void initSDK(Context context, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
		listener.callback(0, "");
	}

	public void setOrientation(UCOrientation orientation) {
	}

	public void setLoginUISwitch(UCLoginFaceType type) {
	}

	public void exitSDK() {
		Log.i("UCGameSDK", "exitSDK");
	}
}
