/*
 * Turns four typed numbers into one converted price and offers two side links. The four numbers
 * are a price, an exchange rate, a rebate percentage and a VAT percentage. The single listener
 * `cl` handles every tap by view id. Calculate validates the fields, computes price × (1 −
 * rebate/(1 + VAT)) ÷ rate and shows the result rounded to two decimals. It reports empty fields
 * or parse errors as toasts instead. The other taps close the screen, open the exchange-rate
 * screen, or ask before opening a web page in a browser.
 */
package com.callezo.fta.module.left.tools.fob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callezo.fta.R;
import com.callezo.fta.module.left.tools.exchange.ExchangeRateActivity;

import java.math.BigDecimal;

public class FOBActivity extends Activity
{
	private EditText rmb_price;
	private EditText exchange_rate;
	private EditText tax_rebate_rate;
	private EditText value_added_tax;
	private TextView number;
	/**
	 * One listener shared by the back arrow, both icons and the calculate button, all wired in
	 * initView. It reads the EditText fields at tap time, so they must already be set.
	 */
	private View.OnClickListener cl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_left:
				finish();
				break;
			case R.id.btnCalculate:
			{
				// `getText().toString()` keeps spaces as typed, so a field holding only spaces
				// passes the empty check below. Such a field is then rejected by the parse.
				String rmb_priceString = rmb_price.getText().toString();
				String exchange_rateString = exchange_rate.getText().toString();
				String tax_rebate_rateString = tax_rebate_rate.getText().toString();
				String value_added_taxString = value_added_tax.getText().toString();
				// Only empty fields are caught here; text that is not a number is caught below.
				if (rmb_priceString.equals("") ||
					exchange_rateString.equals("") ||
					tax_rebate_rateString.equals("") ||
					value_added_taxString.equals(""))
				{
					Toast.makeText(FOBActivity.this, "请填写完整每一栏",
							Toast.LENGTH_SHORT).show();
					break;
				}
				try
				{
					// Text that is no number, such as ".", makes a parse throw, and the catch
					// reports it as a calculation error.
					Double rp = Double.parseDouble(rmb_priceString);
					Double er = Double.parseDouble(exchange_rateString);
					Double trr = Double.parseDouble(tax_rebate_rateString);
					Double vat = Double.parseDouble(value_added_taxString);

					// Both percentage fields are divided by 100, so 13 becomes 0.13, and a VAT of
					// 13 gives a factor of 1.13.
					double taxRate = trr / 100;
					double vatRate = vat / 100;
					double vatFactor = 1 + vatRate;
					double ratio = taxRate / vatFactor;
					double netRatio = 1 - ratio;


					// Worked example with price 100, rate 6.5, rebate 13 and VAT 13: ratio =
					// 0.13/1.13 ≈ 0.11504, netRatio ≈ 0.88496, netPrice ≈ 88.496, answer ≈
					// 13.6147, shown as 13.61.
					double netPrice = netRatio * rp;
					// A rate of 0 does not throw here, because double division yields infinity.
					// `new BigDecimal` then throws NumberFormatException for it, and the catch
					// shows the error toast.
					Double answer = netPrice / er;
					BigDecimal bd = new BigDecimal(answer);
					// HALF_UP rounds ties away from zero. After setScale(2) the text always has
					// two decimals, so an answer of 5 shows as 5.00.
					bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					number.setText(bd + "");

				} catch (Exception e)
				{
					Toast.makeText(FOBActivity.this, "算法运算出现错误",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.ima_exchange_rate://汇率参考
				FOBActivity.this.startActivity(new Intent(FOBActivity.this, ExchangeRateActivity.class));
				break;
			case R.id.ima_tax_rebate_rate:
				// The negative button's handler is empty, so it only closes the dialog. The
				// positive one fires ACTION_VIEW on a fixed web address, and the system picks the
				// app that opens it.
				new AlertDialog.Builder(FOBActivity.this)
						.setTitle("是否打开网页？")//设置对话框标题
						.setMessage("出口退税资讯局")//设置显示的内容
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
						{//添加返回按钮
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
				{//添加确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which)
					{ //确定按钮的响应事件
						Uri uri = Uri.parse("http://www.taxrefund.com.cn/pllicy_list_checkask.asp");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}).show();//在按键响应事件中显示此对话框
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fob);
		initView();
	}

	/**
	 * Must run after setContentView, since findViewById searches the layout set there. It fills
	 * every field the listener reads.
	 */
	private void initView()
	{
		findViewById(R.id.iv_left).setOnClickListener(cl);
		number = (TextView) findViewById(R.id.tvNumber);
		rmb_price = (EditText) findViewById(R.id.rmb_price);
		exchange_rate = (EditText) findViewById(R.id.exchange_rate);
		tax_rebate_rate = (EditText) findViewById(R.id.tax_rebate_rate);
		value_added_tax = (EditText) findViewById(R.id.value_added_tax);
		findViewById(R.id.ima_exchange_rate).setOnClickListener(cl);
		findViewById(R.id.ima_tax_rebate_rate).setOnClickListener(cl);
		findViewById(R.id.btnCalculate).setOnClickListener(cl);
	}
}
