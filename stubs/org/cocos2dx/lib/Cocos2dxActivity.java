package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for cocos2d-x's activity (the engine is not rebuilt here): it only shows the view that
 * onCreateGLSurfaceView returns.
 */
public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This stub only shows the view, unlike cocos2d-x, whose activity also sets up its helper
		// and gives the view a renderer.
		setContentView(onCreateGLSurfaceView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateGLSurfaceView();
}
