package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's login face. */
public enum UCLoginFaceType {
	USE_WIDGET
}
