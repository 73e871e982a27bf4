package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** Stand-in for cocos2d-x's GL view (the renderer is not rebuilt here): a plain GLSurfaceView. */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	/**
	 * In this stub every key falls through to GLSurfaceView, unlike cocos2d-x, whose view takes
	 * back and menu keys and hands them to its renderer.
	 */
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
