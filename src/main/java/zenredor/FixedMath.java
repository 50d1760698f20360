package zenredor;

/**
 * Arithmetic on numbers kept in a long: the long holds the bits of an IEEE
 * double, so that tracks can store and pass them as plain longs.
 */
public class FixedMath {

	public static double value(long bits) {
		return Double.longBitsToDouble(bits);
	}

	public static long bits(double value) {
		return Double.doubleToLongBits(value);
	}

	public static long fromString(String s) {
		return bits(Double.parseDouble(s.trim()));
	}

	public static long fromInt(int i) {
		return bits(i);
	}

	public static int toInt(long a) {
		return (int) value(a);
	}

	public static long add(long a, long b) {
		return bits(value(a) + value(b));
	}

	public static long sub(long a, long b) {
		return bits(value(a) - value(b));
	}

	public static long mul(long a, long b) {
		return bits(value(a) * value(b));
	}

	public static long div(long a, long b) {
		return bits(value(a) / value(b));
	}

	public static long max(long a, long b) {
		return value(a) >= value(b) ? a : b;
	}

	public static long min(long a, long b) {
		return value(a) <= value(b) ? a : b;
	}

	public static long floor(long a) {
		return bits(Math.floor(value(a)));
	}

	public static boolean greaterThan(long a, long b) {
		return value(a) > value(b);
	}

	public static boolean equal(long a, long b) {
		return value(a) == value(b);
	}

	public static long sin(long a) {
		return bits(Math.sin(value(a)));
	}

	public static long cos(long a) {
		return bits(Math.cos(value(a)));
	}

	public static long sqrt(long a) {
		return bits(Math.sqrt(value(a)));
	}

	/**
	 * Arc sine by Newton's method on sin, since CLDC has no Math.asin.
	 */
	public static long asin(long a) {
		double x = value(a);
		if (x >= 1 || x <= -1)
			return bits(x > 0 ? Math.PI / 2 : -Math.PI / 2);
		double y = x;
		for (int i = 0; i < 20; i++)
			y = y - (Math.sin(y) - x) / Math.cos(y);
		return bits(y);
	}

	public static long toRadians(long degrees) {
		return bits(Math.toRadians(value(degrees)));
	}

	public static long toDegrees(long radians) {
		return bits(Math.toDegrees(value(radians)));
	}

	/**
	 * The number in plain decimal digits with a decimal point, never with an
	 * exponent.
	 */
	public static String toDecimalString(long a) {
		String s = String.valueOf(value(a));
		int e = s.indexOf('E');
		if (e < 0)
			return s;
		boolean negative = s.charAt(0) == '-';
		StringBuffer digits = new StringBuffer(s.substring(negative ? 1 : 0, e));
		int point = digits.toString().indexOf('.');
		digits.deleteCharAt(point);
		point += Integer.parseInt(s.substring(e + 1));
		for (; point <= 0; point++)
			digits.insert(0, '0');
		while (point >= digits.length())
			digits.append('0');
		digits.insert(point, '.');
		return (negative ? "-" : "") + digits.toString();
	}

	/**
	 * The plain decimal string, cut to at most length characters.
	 */
	public static String toDecimalString(long a, int length) {
		String s = toDecimalString(a);
		return s.length() > length ? s.substring(0, length) : s;
	}
}
