package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's orientation. */
public enum UCOrientation {
	/**
	 * The UC SDK's enum also has PORTRAIT.
	 */
	LANDSCAPE
}
