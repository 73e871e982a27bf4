/*
 * Sends the back key to Engine's exit menu and passes every other key to the base view.
 */
package com.solletor.cloud.xianyuan;

import android.content.Context;
import android.view.KeyEvent;

import com.solletor.cloud.Engine;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's GL view. The back key opens the engine's exit menu.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Engine.GetInstance().ShowMenu();
			// Returning true consumes the press, so the base view never handles back; Engine must
			// already hold its activity and menu ids.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
