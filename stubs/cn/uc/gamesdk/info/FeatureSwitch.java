package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK's feature switch; it only keeps the two flags. */
public class FeatureSwitch {
	private final boolean first;
	private final boolean second;

	public FeatureSwitch(boolean first, boolean second) {
		this.first = first;
		this.second = second;
	}
}
