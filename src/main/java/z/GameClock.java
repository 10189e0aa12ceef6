package z;

/**
 * The round's clock: update samples the time, now returns the last sample and start marks the
 * moment a round begins.
 */
public final class GameClock {

	private static long now;

	private static long startTime;

	/**
	 * Until the first update, now returns 0. Between updates it stays fixed at the last sample.
	 */
	public static void update() {
		now = System.currentTimeMillis();
	}

	public static long now() {
		return now;
	}

	public static void start(long time) {
		startTime = time;
	}
}
