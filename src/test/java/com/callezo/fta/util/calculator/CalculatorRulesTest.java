package com.callezo.fta.util.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The calculator's rules: how keys build the expression and how it is evaluated and shown. */
public class CalculatorRulesTest {

    private final GetValue getValue = new GetValue();
    private final Judge judge = new Judge();

    /**
     * Evaluates, then formats for the display, so each expected value is the text shown, such as
     * "18" rather than "18.0".
     */
    private String calc(String expression) {
        return judge.digit_dispose(getValue.algDispose(expression));
    }

    @Test
    public void evaluates() {
        assertEquals("18", calc("12+3×2"));        // × before +
        assertEquals("6", calc("8-6÷3"));          // ÷ before -, left operand kept
        assertEquals("2", calc("8-3-3"));          // - is left-associative
        assertEquals("-2", calc("-5+3"));          // leading minus
        assertEquals("-10", calc("0-5×2"));        // sign key form
        assertEquals("9", calc("7+2÷"));           // trailing operator ignored
        assertEquals("0.3", calc("0.1+0.2"));      // no binary noise
        // A result with no finite value shows as ∞ or -∞ after division by zero, and as "error"
        // when it is undefined or when ∞ is an operand.
        assertEquals("∞", calc("1÷0"));
        assertEquals("-∞", calc("0-1÷0"));
        assertEquals("error", calc("0÷0"));
        assertEquals("error", calc("-∞+3"));
    }

    @Test
    public void buildsTheExpression() {
        assertEquals("5", judge.digit_judge("0", "5", false));          // lone 0 replaced
        assertEquals("12+3", judge.digit_judge("12+0", "3", false));    // also after an operator
        assertEquals("100", judge.digit_judge("10", "0", false));       // a 0 inside a number stays
        assertEquals("5", judge.digit_judge("18", "5", true));          // new number after a result
        assertEquals("12×", judge.judge("12+", "×"));                   // operator replaces operator
        assertEquals("1.5", judge.dot_judge("1.5"));                       // one dot per number
        assertEquals("1.5+2.", judge.dot_judge("1.5+2"));                  // dot of the next number
        assertEquals("1.5+0.", judge.dot_judge("1.5+"));                   // "0." after an operator
    }

    @Test
    public void formatsAndRounds() {
        assertEquals("18", judge.digit_dispose("18.0"));
        // Large values are written out in full rather than in E notation: 1.0E20 shows as a 1
        // followed by twenty zeros.
        assertEquals("100000000000000000000", judge.digit_dispose("1.0E20"));
        // Delta 0 on purpose: the double 2.675 lies slightly below 2.675, so rounding its binary
        // value half up would give 2.67.
        assertEquals(2.68, Judge.getDecimal(2.675, 2), 0);              // half up on the decimal value
        assertEquals(-1.5, Judge.getDecimal(-1.45, 1), 0);              // half up away from zero
    }
}
