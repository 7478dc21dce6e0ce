/*
 * Sets a TextView's text with each non-overlapping occurrence of a keyword styled:
 * setTextWithKeyword paints a red background behind it, setTextWithColor tints its letters with
 * the caller's color. Both scan with indexOf from just past the previous match.
 */
package com.callezo.library.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class HighLight {

    public static void setTextWithKeyword(TextView tv, String text, String keyword) {
        SpannableStringBuilder style;
        style = new SpannableStringBuilder(text);
        int lastIndex = 0;
        // The empty-keyword check stops an endless loop, since indexOf("") never advances. For
        // "abab" with "ab", matches start at 0 and 2, lastIndex reaches 4, and the next indexOf
        // returns -1.
        while (!keyword.isEmpty() && (lastIndex != -1 || lastIndex > text.length())) {
            lastIndex = text.indexOf(keyword, lastIndex);
            if (lastIndex != -1) {
                style.setSpan(new BackgroundColorSpan(Color.RED), lastIndex, lastIndex + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastIndex += keyword.length();
            }
        }
        tv.setText(style);
    }

    public static void setTextWithColor(TextView tv, String text, String keyword, int color) {
        SpannableStringBuilder style;
        style = new SpannableStringBuilder(text);
        int lastIndex = 0;
        while (!keyword.isEmpty() && (lastIndex != -1 || lastIndex > text.length())) {
            lastIndex = text.indexOf(keyword, lastIndex);
            if (lastIndex != -1) {
                style.setSpan(new ForegroundColorSpan(color), lastIndex, lastIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastIndex += keyword.length();
            }
        }
        tv.setText(style);
    }
}
