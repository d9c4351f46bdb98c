package app.jalrilin.generate;

public class Defaults {
	/**
	 * Fixed value of 1000.
	 */
	public static final int getMaxTries() {
		return 1000;
	}

	public static final boolean isDebug() {
		return false;
	}
}
