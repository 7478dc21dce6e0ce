package com.callezo.fta.module.left.tools.exchange;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.callezo.fta.Backend;
import com.callezo.fta.R;
import com.callezo.fta.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRateActivityTest {

    @Test
    public void convertsAHundredYuanAndTappedCurrencyBecomesTheSource() {
        Backend.start();
        ExchangeRateActivity activity = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_currency);
        Ui.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 7);
        assertEquals("人民币", text(activity.findViewById(R.id.tv_currency)));
        assertEquals("USD GBP EUR JPY AUD CAD CHF", codes(rv));
        double usdForHundredYuan = number(rv, 0);

        Ui.tapRow(rv, 0);
        assertEquals("美元", text(activity.findViewById(R.id.tv_currency)));
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == 7 && codes(rv).startsWith("CNY"));
        assertEquals("CNY GBP EUR JPY AUD CAD CHF", codes(rv));
        // 100 USD in yuan is the inverse of the first answer
        assertEquals(100 * 100 / usdForHundredYuan, number(rv, 0), 0.5);
    }

    private static String codes(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(text(Ui.row(rv, i).findViewById(R.id.tv_code)));
        }
        return sb.toString();
    }

    private static double number(RecyclerView rv, int position) {
        return Double.parseDouble(text(Ui.row(rv, position).findViewById(R.id.tv_number)));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}
