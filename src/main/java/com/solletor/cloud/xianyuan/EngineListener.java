/*
 * Engine exit hook that shuts down the game SDK and returns false.
 */
package com.solletor.cloud.xianyuan;

import cn.uc.gamesdk.UCGameSDK;

import com.solletor.cloud.IEngine;

public class EngineListener implements IEngine {
	
	@Override
	public boolean Exit() {
		UCGameSDK.defaultSDK().exitSDK();
		return false;
	}

}
