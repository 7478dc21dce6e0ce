/*
 * Converts a typed amount between two units of one category chosen in a three-level picker. The
 * levels are category, source unit and target unit. The picker callback stores the three indexes
 * in p1–p3 and relabels the views. Both that callback and the calculate button run textInput
 * first, which forces the input text to a plain decimal. They then call getResult, which applies
 * the fixed Celsius/Fahrenheit formulas for category 1 or a ratio of two factors from feeds for
 * the others. Views and click handling are wired by ButterKnife's generated binding through the
 * @BindView and @OnClick annotations.
 */
package com.callezo.fta.module.left.tools.unit;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.callezo.fta.R;
import com.callezo.fta.util.calculator.Judge;
import com.callezo.library.module.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnitConversionActivity extends BaseActivity
{
	@BindView(R.id.tvType)
	TextView tvType;
	@BindView(R.id.etBefore)
	EditText etBefore;
	@BindView(R.id.tvBeforeUnit)
	TextView tvBeforeUnit;
	@BindView(R.id.tvFlagBefore)
	TextView tvFlagBefore;
	@BindView(R.id.tvFlagAfter)
	TextView tvFlagAfter;
	@BindView(R.id.tvAfter)
	TextView tvAfter;
	@BindView(R.id.tvAfterUnit)
	TextView tvAfterUnit;
	/**
	 * Built once in initPicker; the null check in onViewClicked guards a tap arriving before that.
	 */
	private OptionsPickerView pvOptions;
	/**
	 * p1 is the category, p2 the source unit and p3 the target unit. All start at 0, so a
	 * calculation before any pick converts unit 0 to itself and returns the input unchanged.
	 */
	private int p1 = 0;
	private int p2 = 0;
	private int p3 = 0;

	@OnClick(
	{R.id.iv_left, R.id.tvType, R.id.llDetail, R.id.btnCalculate})
	public void onViewClicked(View view)
	{
		switch (view.getId())
		{
			case R.id.iv_left:
				finish();
				break;
			case R.id.tvType://单位换算类别
			case R.id.llDetail:
				if (pvOptions != null)
					pvOptions.show();
				break;
			case R.id.btnCalculate://点击计算,转换并显示
				textInput();
				// textInput has just replaced bad or empty text with "1", so the parse always sees
				// digits with an optional decimal part.
				Double result = getResult(Double.parseDouble(etBefore.getText().toString()));
				tvAfter.setText(String.valueOf(Judge.getDecimal(result, 6)));
				break;
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_unit_conversion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initPicker();
	}

	/**
	 * optionsItems holds one name per category. options2Items holds each category's unit names.
	 * options3Items holds, for every source unit, its own copy of the same list, so any unit of
	 * the category can be the target.
	 */
	private List<String> optionsItems;
	private List<List<String>> options2Items;
	private List<List<List<String>>> options3Items;
	private Double[][] feeds;

	//初始化三级存储单位列表
	private void initPicker()
	{
		Resources resources = getResources();
		// Category i here must match options2Items entry i and feeds row i, because p1 indexes all
		// three.
		optionsItems = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.unit_types)));
		options2Items = new ArrayList<>();
		options3Items = new ArrayList<>();
		options2Items.add(new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.unit1))));
		options2Items.add(new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.unit2))));
		options2Items.add(new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.unit3))));
		options2Items.add(new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.unit4))));
		options2Items.add(new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.unit5))));
		options2Items.add(new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.unit6))));
		// For category i with n units, this adds n copies of the same n-name list as the third
		// picker level.
		for (int i = 0; i < options2Items.size(); i++)
		{
			options3Items.add(new ArrayList<>());
			for (int j = 0; j < options2Items.get(i).size(); j++)
			{
				options3Items.get(i).add(new ArrayList<>());
				options3Items.get(i).get(j).addAll(options2Items.get(i));
			}
		}

		//各个系数倍率
		feeds = new Double[][]
				{
						//面积单位;
						{1., 3097600., 27878400., 4.0144896e9, 2.589988110337, 2.589988110337e6, 2.589988110337e10, 2.589988110336e12},
						//温度单位(无倍率);
						{},
						//重量单位
						{1., 2.204623, 35.27396194959, 0.001, 1000., 1000000., 5000.},
						//长度单位
						{1., 0.083333333333, 0.027777777778, 1.5782829e-5, 0.000013714902, 0.0000254, 0.0254, 2.54, 25.4, 25400., 2.54e7},
						//体积单位
						{1., 1728., 957.506494, 996.613673, 119.688312, 113.267386, 99.661236, 0.028317, 28316.846592},
						//面积单位(第二种)
						{1., 3097600., 27878400., 4.0144896e9, 2.589988, 2589988.}
				};


		// The three indexes reported here land in p1–p3, which getResult reads on every later
		// calculation.
		pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener()
		{
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v)
			{
				//返回的分别是三个级别的选中位置
				tvType.setText(optionsItems.get(options1));
				tvBeforeUnit.setText(options2Items.get(options1).get(options2));
				tvFlagBefore.setText(options2Items.get(options1).get(options2));
				tvAfterUnit.setText(options3Items.get(options1).get(options2).get(options3));
				tvFlagAfter.setText(options3Items.get(options1).get(options2).get(options3));
				p1 = options1;
				p2 = options2;
				p3 = options3;

				// A reselection recalculates too, after textInput has reset invalid or empty
				// input to "1".
				textInput();
				Double result = getResult(Double.parseDouble(etBefore.getText().toString()));
				tvAfter.setText(String.valueOf(Judge.getDecimal(result, 6)));

			}
		})
				.setTitleText("单位选择")
				.setDividerColor(Color.BLACK)
				.setTextColorCenter(Color.BLACK) //设置选中项文字颜色
				.setContentTextSize(20)
				.setOutSideCancelable(true)
				.build();

		pvOptions.setPicker(optionsItems, options2Items, options3Items);//三级选择器
	}

	/**
	 * Cuts names longer than three characters to three plus "..."; for example "abcdef" becomes
	 * "abc...", while "abc" is kept as is.
	 */
	private String[] getShowArray(String[] units)
	{
		int strnum = 3;
		String[] newunits = new String[units.length];
		for (int i = 0; i < units.length; i++)
			if (units[i].length() > strnum)
				newunits[i] = units[i].substring(0, strnum) + "...";
			else
				newunits[i] = units[i];
		return newunits;
	}

	//计算结果
	private Double getResult(Double num)
	{


		Double result;
		// Category 1 has no factors, so index 0 is treated as Celsius and any other index as
		// Fahrenheit. Source and target at the same scale return the input. Example: 100 from
		// index 0 to index 1 gives 100 × 1.8 + 32 = 212, and 212 back gives (212 − 32)/1.8 = 100.
		if (p1 == 1)
		{
			if (p2 == 0)
				if (p3 == 0)
					result = num;
				else
					result = Double.parseDouble(etBefore.getText().toString().trim()) * 1.8 + 32;
			else if (p3 == 0)
				result = (Double.parseDouble(etBefore.getText().toString().trim()) - 32) / 1.8;
			else
				result = num;
		} else
			result = 1 / feeds[p1][p2] * feeds[p1][p3] * num;

		return result;
	}

	//不能为空不能非正数判断
	private void textInput()
	{
		// Never throws; after it returns, the field holds text that Double.parseDouble accepts. A
		// leading minus sign fails the match below, so negatives also reset to "1".
		String input = etBefore.getText().toString();
		if (!TextUtils.isEmpty(input))
		{//不能为空
			// Digits with at most one decimal part, e.g. "1.5"; "1a2" and signs fail to match.
			if (!input.matches("\\d+(\\.\\d+)?"))
			{//不能非正数
				etBefore.setText("1");
				Toast.makeText(this.getApplicationContext(), R.string.only_number, Toast.LENGTH_LONG).show();
			}
		} else
		{
			etBefore.setText("1");
			Toast.makeText(this.getApplicationContext(), R.string.must_number, Toast.LENGTH_LONG).show();
		}

	}


}
