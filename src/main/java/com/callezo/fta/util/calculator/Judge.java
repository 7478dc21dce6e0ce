package com.callezo.fta.util.calculator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Builds the calculator's expression text key by key and formats its results.
 */
public class Judge {

    private static final String OPERATORS = "+-×÷";

    /** The number being typed: the text after the last operator. */
    private static String lastNumber(String result) {
        // "12+" yields "", and "3+0.5" yields "0.5".
        int i = result.length() - 1;
        while (i >= 0 && OPERATORS.indexOf(result.charAt(i)) < 0) {
            i--;
        }
        return result.substring(i + 1);
    }

    /**
     * Appends digit; just after a result (flag) the digit starts anew, and a lone "0" of the
     * current number is replaced.
     */
    public String digit_judge(String result, String digit, boolean flag) {
        if (flag) {
            return digit;
        }
        // "0" then 5 gives "5", and "3+0" then 7 gives "3+7". "0.5" is not a lone 0, so it just
        // appends.
        if ("0".equals(lastNumber(result))) {
            return result.substring(0, result.length() - 1) + digit;
        }
        return result + digit;
    }

    /** Appends an operator; one that follows an operator replaces it. */
    public String judge(String result, String op) {
        // "3+" then × gives "3×". Only one operator is replaced, so no two ever stand together.
        if (result.length() > 0 && OPERATORS.indexOf(result.charAt(result.length() - 1)) >= 0) {
            return result.substring(0, result.length() - 1) + op;
        }
        return result + op;
    }

    /** Appends a dot: "0." after an operator, nothing when the number has one. */
    public String dot_judge(String result) {
        // "3+" gives "3+0.", and "1.5" stays "1.5".
        String number = lastNumber(result);
        if (number.length() == 0) {
            return result + "0.";
        }
        if (number.contains(".")) {
            return result;
        }
        return result + ".";
    }

    /** "18.0" -> "18", 0.30000000000000004 -> "0.3"; "∞" and "error" stay as they are. */
    public String digit_dispose(String result) {
        try {
            // Fifteen significant digits cut binary noise: 0.30000000000000004 rounds to
            // 0.300000000000000 and then strips to 0.3. toPlainString keeps "10.0" as "10" rather
            // than "1E+1". Non-numeric text such as "∞" throws and comes back unchanged.
            return new BigDecimal(result).round(new MathContext(15)).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return result;
        }
    }

    /** value rounded half up to n decimal places; infinity and NaN are returned unchanged. */
    public static double getDecimal(double value, int n) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf uses the double's shortest text, so 2.675 with n = 2 becomes 2.68.
        return BigDecimal.valueOf(value).setScale(n, RoundingMode.HALF_UP).doubleValue();
    }
}
