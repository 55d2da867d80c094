package app.chat;

/**
 * Math wrappers.
 */
public final class MathUtil {

	private MathUtil() {
	}

	public static int max(int a, int b) {
		return Math.max(a, b);
	}

	public static long max(long a, long b) {
		return Math.max(a, b);
	}

	public static float max(float a, float b) {
		return Math.max(a, b);
	}

	public static double max(double a, double b) {
		return Math.max(a, b);
	}

	public static int min(int a, int b) {
		return Math.min(a, b);
	}

	public static long min(long a, long b) {
		return Math.min(a, b);
	}

	public static double min(double a, double b) {
		return Math.min(a, b);
	}

	public static int abs(int a) {
		return Math.abs(a);
	}

	public static double abs(double a) {
		return Math.abs(a);
	}

	public static double floor(double a) {
		return Math.floor(a);
	}

	public static double ceil(double a) {
		return Math.ceil(a);
	}

	public static double pow(double a, int b) {
		return Math.pow(a, b);
	}
}
