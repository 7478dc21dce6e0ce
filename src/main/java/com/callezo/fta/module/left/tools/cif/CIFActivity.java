/*
 * Computes a CIF quantity from five typed fields when the calculate button is pressed, and shows
 * it rounded to two decimals. onCreate inflates the layout and then wires both clickable views to
 * one shared listener. That listener reads the fields, checks that none is empty, parses them,
 * runs the formula from the Javadoc, and writes either the result or a toast.
 */
package com.callezo.fta.module.left.tools.cif;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callezo.fta.R;

import java.math.BigDecimal;

public class CIFActivity extends Activity {
    private TextView number;
    private EditText unit_price;
    private EditText amount;
    private EditText incidental;
    private EditText surcharge;
    private EditText premium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cif);
        // This must follow setContentView, because the lookups in initView only find views once
        // the layout is inflated and would return null before that.
        initView();
    }
    /**
     * 算法：
     *              (单价*数量+附加费用）
     * CIF数量=——————————————————————
     *        1-[1+加成率]X保险比例
     * 加成率和保险比例按百分数输入，计算时除以100
     */
    private View.OnClickListener cl=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    CIFActivity.this.finish();
                    break;
                case R.id.btnCalculate:
                    String unit_priceString = unit_price.getText().toString();
                    String amountString = amount.getText().toString();
                    String incidentalString = incidental.getText().toString();
                    String surchargeString = surcharge.getText().toString();
                    String premiumString = premium.getText().toString();
                    // Only a completely empty field is caught here. Text that is not a number
                    // passes on and fails in the parse below, which ends in the error toast.
                    if (unit_priceString.equals("")||amountString.equals("")||
                            incidentalString.equals("")||
                            surchargeString.equals("")||premiumString.equals("")){
                        Toast.makeText(CIFActivity.this,"请填写完整每一栏",Toast.LENGTH_SHORT).show();

                    }else {
                        try {
                            //单价
                            double uni = Double.parseDouble(unit_priceString);
                            double amo = Double.parseDouble(amountString);
                            double inc = Double.parseDouble(incidentalString);
                            double sur=Double.parseDouble(surchargeString);
                            double pre=Double.parseDouble(premiumString);
                            double c=uni*amo;
                            double one=c+inc;
                            double s=sur/100;
                            double p=pre/100;
                            double a=1+s;
                            double b=a*p;
                            double two=1-b;
                            // Example: price 10, quantity 100, extra cost 0, markup 10 and
                            // insurance 1 give one=1000, a=1.1, b=0.011, two=0.989 and
                            // answer≈1011.1223. When b is above 1 the divisor is negative, and so
                            // is the answer.
                            double answer=one/two;
                            // Text that is no number, such as "." or "-", makes a parse above
                            // throw. If the divisor is exactly 0 the answer is infinite or NaN and
                            // BigDecimal throws. The catch shows the error toast for both.
                            BigDecimal bd = new BigDecimal(answer);
                            // new BigDecimal(double) keeps the exact binary value, so half-up
                            // rounding acts on that value. 1011.1223 becomes 1011.12, but a value
                            // written as 2.675 is stored just below it and becomes 2.67.
                            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                            Log.e("number",c+","+one+","+s+","+p+","+a+","+b+","+two+","+answer+","+bd);
                            // Concatenating with an empty string prints the BigDecimal through
                            // toString, which keeps both decimals, for example 1011.10 rather than
                            // 1011.1.
                            number.setText(bd+"");
                        } catch (Exception e) {
                            Toast.makeText(CIFActivity.this,"算法运算出现错误",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private void initView() {
        findViewById(R.id.iv_left).setOnClickListener(cl);
        number = (TextView) findViewById(R.id.tvNumber);
        unit_price = (EditText) findViewById(R.id.unit_price);
        amount = (EditText) findViewById(R.id.amount);
        incidental = (EditText) findViewById(R.id.incidental);
        surcharge = (EditText) findViewById(R.id.surcharge);
        premium = (EditText) findViewById(R.id.premium);
        findViewById(R.id.btnCalculate).setOnClickListener(cl);
    }
}
