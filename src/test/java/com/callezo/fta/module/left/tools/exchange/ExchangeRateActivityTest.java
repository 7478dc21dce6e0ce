/*
 * Checks the currency converter against a backend started first. The list fills with seven
 * currencies for 100 yuan. Tapping a row makes that currency the source and moves yuan into the
 * list. Quick successive edits of the amount leave only the newest answer on screen, and an amount
 * too large for an int is refused. The private helpers read the rows on screen, so every check
 * depends on the adapter already holding its seven items.
 */
package com.callezo.fta.module.left.tools.exchange;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.callezo.fta.Backend;
import com.callezo.fta.R;
import com.callezo.fta.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRateActivityTest {

    @Test
    public void convertsAHundredYuanAndTappedCurrencyBecomesTheSource() {
        Backend.start();
        ExchangeRateActivity activity = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_currency);
        // Rows arrive after the request answers, so the test waits for exactly seven before it
        // reads codes or amounts.
        Ui.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 7);
        assertEquals("人民币", text(activity.findViewById(R.id.tv_currency)));
        assertEquals("USD GBP EUR JPY AUD CAD CHF", codes(rv));
        // Kept so the reverse conversion can be checked after the swap.
        double usdForHundredYuan = number(rv, 0);

        Ui.tapRow(rv, 0);
        assertEquals("美元", text(activity.findViewById(R.id.tv_currency)));
        // The list is rebuilt after the tap, and waiting for a leading CNY row keeps the old
        // USD-based rows from being read.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 7 && codes(rv).startsWith("CNY"));
        // Worked case: if 100 yuan gave 14 dollars, 100 dollars should show 100 × 100 / 14 ≈ 714.3
        // yuan, and the 0.5 tolerance covers the rounding of the figures on screen.
        assertEquals("CNY GBP EUR JPY AUD CAD CHF", codes(rv));
        // 100 USD in yuan is the inverse of the first answer
        assertEquals(100 * 100 / usdForHundredYuan, number(rv, 0), 0.5);

        // three digits typed quickly: only the newest answer fills the list
        EditText amount = (EditText) activity.findViewById(R.id.et_number);
        amount.setText("1");
        amount.setText("10");
        amount.setText("100");
        // Lets every pending answer arrive, so a late answer for "1" or "10" would already have
        // overwritten the list before the checks below.
        Ui.settle();
        assertEquals("CNY GBP EUR JPY AUD CAD CHF", codes(rv));
        assertEquals(100 * 100 / usdForHundredYuan, number(rv, 0), 0.5);

        // an amount past the int range is refused, and the list stays
        amount.setText("99999999999");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it is rejected before any
        // rows are replaced.
        assertEquals("请输入数值", ShadowToast.getTextOfLatestToast());
        assertEquals(7, rv.getAdapter().getItemCount());
    }

    /**
     * Joins the code label of each row with single spaces, in adapter order.
     */
    private static String codes(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(text(Ui.row(rv, i).findViewById(R.id.tv_code)));
        }
        return sb.toString();
    }

    /**
     * Parses the amount shown in a row, and throws NumberFormatException if the row holds anything
     * but a number.
     */
    private static double number(RecyclerView rv, int position) {
        return Double.parseDouble(text(Ui.row(rv, position).findViewById(R.id.tv_number)));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
