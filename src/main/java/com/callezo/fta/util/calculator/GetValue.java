package com.callezo.fta.util.calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates the calculator's expression text: numbers joined by + - × ÷, with × and ÷ first.
 */
public class GetValue {

    private static final String OPERATORS = "+-×÷";

    /**
     * Returns the value as text ("18.0"), "∞" / "-∞" after a division by zero, and "error" for 0÷0
     * or text that is no expression. A leading "-" counts from zero; a trailing operator is ignored.
     */
    public String algDispose(String str) {
        String s = str;
        // Trailing operators are dropped first, so "6×" evaluates as "6". An empty or
        // operator-only text leaves no terms and gives "error".
        while (s.length() > 0 && OPERATORS.indexOf(s.charAt(s.length() - 1)) >= 0) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.startsWith("-")) {
            // "-5+2" becomes "0-5+2", which gives -3.0.
            s = "0" + s;
        }
        // terms of the sum; × and ÷ act on the last term
        List<Double> terms = new ArrayList<>();
        char op = '+';
        int start = 0;
        try {
            // i runs up to s.length() so the last number is parsed when the end is reached.
            for (int i = 1; i <= s.length(); i++) {
                if (i < s.length() && OPERATORS.indexOf(s.charAt(i)) < 0) {
                    continue;
                }
                // An empty or malformed number throws here and the method returns "error".
                double v = Double.parseDouble(s.substring(start, i));
                int last = terms.size() - 1;
                if (op == '+') {
                    terms.add(v);
                } else if (op == '-') {
                    terms.add(-v);
                } else if (op == '×') {
                    terms.set(last, terms.get(last) * v);
                } else {
                    // For example, "2+3×4" gives terms [2, 12] and then 14.0. A division by zero
                    // yields an infinite term and 0÷0 yields NaN.
                    terms.set(last, terms.get(last) / v);
                }
                if (i < s.length()) {
                    op = s.charAt(i);
                }
                start = i + 1;
            }
        } catch (RuntimeException e) {
            return "error";
        }
        if (terms.isEmpty()) {
            return "error";
        }
        double value = 0;
        for (double t : terms) {
            value += t;
        }
        // Opposite infinities sum to NaN, so "1÷0-1÷0" gives "error".
        if (Double.isNaN(value)) {
            return "error";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "∞" : "-∞";
        }
        // String.valueOf can give exponent text such as "1.0E10". digit_dispose accepts that form.
        return String.valueOf(value);
    }
}
