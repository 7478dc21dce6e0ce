/*
 * Estimates how many items fit in a chosen container by dividing the container's fixed volume by
 * one item's length×width×height and multiplying by the entered number. initPicker, run from
 * onCreate, fills a picker with the container labels, and picking one writes the label into
 * tvSector. calculate later reads tvSector to choose the volume. A button press trims the four
 * fields, runs calculate, which stores into the shared field result, and then shows result rounded
 * to two places.
 */
package com.callezo.fta.module.left.tools.container;

import android.graphics.Color;
import android.os.Bundle;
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

public class ContainerActivity extends BaseActivity {

    @BindView(R.id.etLength)
    EditText etLength;
    @BindView(R.id.etWidth)
    EditText etWidth;
    @BindView(R.id.etHeight)
    EditText etHeight;
    @BindView(R.id.etNumber)
    EditText etNumber;
    @BindView(R.id.tvSector)
    TextView tvSector;
    @BindView(R.id.tvResult)
    TextView tvResult;

    private OptionsPickerView pvOptions;
    /**
     * This value is kept between presses. calculate only assigns it when all four fields are
     * filled and the label matches one of the three sizes, so otherwise the previous value is
     * shown again.
     */
    private double result;

    @OnClick({R.id.iv_left, R.id.btnCalculate, R.id.llSize})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btnCalculate:
                String length = etLength.getText().toString().trim();
                String width = etWidth.getText().toString().trim();
                String height = etHeight.getText().toString().trim();
                String number = etNumber.getText().toString().trim();
                try {
                    calculate(length, width, height, number);
                } catch (NumberFormatException e) {
                    // A field that holds only "." or a sign is no number; the last result stays.
                    shortToast(R.string.must_number);
                    break;
                }
                // Rounds half up to hundredths by scaling: 3.456 becomes 345.6, Math.round gives
                // 346, and dividing gives 3.46. This text replaces the text calculate itself
                // wrote.
                tvResult.setText(String.valueOf((double) Math.round(result * 100) / 100));
                break;
            case R.id.llSize:
                if (pvOptions != null) {
                    pvOptions.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPicker();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    private void initPicker() {
        final String[] containers = getResources().getStringArray(R.array.containers);
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index of the chosen row. It is valid for containers because
                // setPicker below is given the same array in the same order.
                tvSector.setText(containers[options1]);
            }
        })
                .setTitleText("集装箱尺寸选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(new ArrayList<>(Arrays.asList(containers)));
    }

    private void calculate(String length, String width, String height, String number) {
        String container = tvSector.getText().toString().trim();
        // The fields arrive already trimmed, so a field of only spaces counts as empty. If any
        // field is empty, only the toast shows and result is left unchanged.
        if (!length.equals("") && !width.equals("") && !height.equals("") && !number.equals("")) {

            // Each size is matched by two label spellings, and a label matching none of the six
            // leaves result unassigned.
            if ("20尺柜".equals(container) || "20'".equals(container)) {
                //20尺柜 20'
                //26.420946立方米
                Double l20 = Double.parseDouble(length);
                Double w20 = Double.parseDouble(width);
                Double h20 = Double.parseDouble(height);
                Double num20 = Double.parseDouble(number);
                // Example: a 0.5 × 0.4 × 0.3 item has a volume of 0.06, so 26.420946 / 0.06 ≈
                // 440.35, and with number 2 the result is ≈ 880.70. A zero dimension divides by
                // zero and gives Infinity rather than an exception.
                result = 26.420946 / (l20 * w20 * h20) * num20;
            } else if ("40尺柜".equals(container) || "40'".equals(container)) {
                //40尺柜 40'
                //约54.79212立方米
                Double l40 = Double.parseDouble(length);
                Double w40 = Double.parseDouble(width);
                Double h40 = Double.parseDouble(height);
                Double num40 = Double.parseDouble(number);
                result = 54.792120000000004 / (l40 * w40 * h40) * num40;
            } else if ("40尺高柜".equals(container) || "40H'".equals(container)) {
                //40H'高柜
                //68.36448立方米
                Double l40H = Double.parseDouble(length);
                Double w40H = Double.parseDouble(width);
                Double h40H = Double.parseDouble(height);
                Double num40H = Double.parseDouble(number);

                result = 68.36448 / (l40H * w40H * h40H) * num40H;
            }
        } else {
            Toast.makeText(this, "数据不能为空", Toast.LENGTH_LONG).show();
        }
        tvResult.setText("" + Judge.getDecimal(result, 2));
    }

}
