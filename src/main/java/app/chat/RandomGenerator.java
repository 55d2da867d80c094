package app.chat;

import java.security.SecureRandom;

/**
 * Random numbers, bytes and strings from one shared SecureRandom. The methods are static; the
 * callers that create an instance reach the same methods through it.
 */
public class RandomGenerator {

	private static final SecureRandom random = new SecureRandom();

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	public RandomGenerator() {
	}

	/** A value in 0 (inclusive) .. max (exclusive). */
	public static int nextInt(int max) {
		return random.nextInt(max);
	}

	/** A value in min (inclusive) .. max (exclusive). */
	public static int nextInt(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static double nextDouble() {
		return random.nextDouble();
	}

	public static void nextBytes(byte[] bytes) {
		random.nextBytes(bytes);
	}

	/** length letters and digits. */
	public static String nextString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
