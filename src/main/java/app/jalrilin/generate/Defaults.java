package app.jalrilin.generate;

public class Defaults {
	/**
	 * Delay of a debug build's redraw, in milliseconds.
	 */
	public static final int getDebugRedrawDelay() {
		return 1000;
	}

	public static final boolean isDebug() {
		return false;
	}
}
