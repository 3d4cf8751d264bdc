/*
 * Rounds half up to two or zero decimals and returns plain text. Going through Double.toString
 * keeps 2.675 at 2.68 rather than its binary value.
 */
package com.telbevo.hurubar.util;

import java.math.BigDecimal;

/** Rounded number texts that Double.valueOf reads back. */
public class MathUtils {
	public static String getTwoCount(double value) {
		return round(value, 2);
	}

	public static String getZeroCount(double value) {
		return round(value, 0);
	}

	private static String round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
