/*
 * Lets the game decide what the exit menu's choose button does.
 */
package com.solletor.cloud;

public interface IEngine {
	/**
	 * Called when the exit menu's choose button is pressed. The engine finishes the activity when
	 * this returns false.
	 */
	boolean Exit();
}
