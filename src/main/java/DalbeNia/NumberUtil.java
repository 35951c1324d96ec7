package DalbeNia;

import java.math.BigDecimal;

/**
 * Number parsing and output for the SQL functions.
 */
public class NumberUtil {
	/**
	 * Reads the text into result[0]; false when it is not a number.
	 */
	public static boolean tryParse(String value, double[] result) {
		if (!PlatformUtil.isNumeric(value)) return false;
		result[0] = Double.parseDouble(value.trim());
		return true;
	}

	public static void reportInvalidNumber(String function, String value) throws EvaluationException {
		throw ErrorFactory.create(function, "The value " + value + " is not a valid number.");
	}

	/**
	 * The number in plain digits, without a fraction when it is whole: 2.0 gives "2".
	 */
	public static String formatNumber(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}
}
