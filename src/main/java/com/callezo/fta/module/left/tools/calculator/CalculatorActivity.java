/*
 * Runs a calculator screen in which every key shares one click listener that edits an expression
 * string, result, and shows it on the main line. Digit, dot and operator keys pass result to Judge
 * and keep the string it returns. Equals and the memory keys send result to GetValue.algDispose,
 * then through Judge.digit_dispose, before showing it. Three flags carry state between clicks:
 * whether the last key was =, M+ or M−, whether the sign key made the entry negative, and whether
 * memory has been used.
 */
package com.callezo.fta.module.left.tools.calculator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callezo.fta.R;
import com.callezo.fta.util.calculator.GetValue;
import com.callezo.fta.util.calculator.Judge;
import com.callezo.library.module.BaseActivity;

/**
 * 计算器
 */
public class CalculatorActivity extends BaseActivity {

    /**
     * Works out the expression on =, M+ and M−; created in initData.
     */
    private GetValue getValue;
    /**
     * Turns each key press into the next result string; created in initData.
     */
    private Judge judge;
    /**
     * Expression being built or the last computed value; starts as "0" and is replaced on every
     * key that edits it.
     */
    private String result;
    /**
     * True after the sign key turns a positive display negative, false after it turns it back;
     * read by the = branch to choose how to pass a leading minus.
     */
    private boolean dflag;
    /**
     * True right after =, M+ or M−, cleared by the other editing keys; passed to digit_judge so
     * the first digit after a result can be handled differently.
     */
    private boolean flag;
    /**
     * Set by M+ or M−, cleared by MC; MC and MR do nothing while it is false.
     */
    private boolean mflag;
    /**
     * show is the main line, showTop the upper line that holds the finished expression or "error",
     * showM the memory marker.
     */
    private TextView show, showTop, showM;
    /**
     * Memory total; 0 at start and after MC.
     */
    private double sum;
    private View.OnClickListener cl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // An upper line of "error" or a main line of "∞" resets result to "0" before the key
            // is handled, so the next key starts from a fresh expression.
            if ("error".equals(showTop.getText().toString()) || "\u221E".equals(show.getText().toString())) {
                result = "0";
            }
            switch (v.getId()) {
                // Each digit key passes the old result, its digit and flag to digit_judge and
                // keeps the returned string; flag is then cleared, so only the first key after a
                // result sees it true.
                case R.id.ivZero://0
                    result = judge.digit_judge(result, "0", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivOne://1
                    result = judge.digit_judge(result, "1", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivTwo://2
                    result = judge.digit_judge(result, "2", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivThree://3
                    result = judge.digit_judge(result, "3", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivFour://4
                    result = judge.digit_judge(result, "4", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivFive://5
                    result = judge.digit_judge(result, "5", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivSix://6
                    result = judge.digit_judge(result, "6", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivSeven://7
                    result = judge.digit_judge(result, "7", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivEight://8
                    result = judge.digit_judge(result, "8", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivNine://9
                    result = judge.digit_judge(result, "9", flag);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivDot:
                    // dot_judge gets no flag, so a dot right after a result is handled on result
                    // as it stands.
                    result = judge.dot_judge(result);
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivEqual:
                    // The sign key stores a negative entry as "0-" plus the digits; the upper line
                    // drops the leading "0". Example: display 5, sign key gives result "0-5", =
                    // shows "-5=" and algDispose gets "0-5".
                    if (dflag && result.startsWith("0-")) {
                        showTop.setText(result.substring(1) + "=");
                        result = getValue.algDispose(result);
                        result = judge.digit_dispose(result);
                        flag = true;
                        show.setText(result);
                    } else if (dflag && result.startsWith("-")) {
                        showTop.setText(result + "=");
                        result = getValue.algDispose("0" + result);
                        result = judge.digit_dispose(result);
                        flag = true;
                        show.setText(result);
                    } else {
                        showTop.setText(result + "=");
                        result = getValue.algDispose(result);
                        result = judge.digit_dispose(result);
                        flag = true;
                        show.setText(result);
                    }
                    break;
                case R.id.ivDelete:

                    // Removes the last character; "12" becomes "1", then "", which falls back to
                    // "0". A result of "0" is left as it is.
                    if (!"0".equals(result)) {
                        result = result.substring(0, result.length() - 1);
                        if (result.length() == 0) {
                            result = "0";
                        }
                    }
                    flag = false;
                    show.setText(result);

                    break;
                case R.id.ivAdd:

                    // Operators are passed as the same symbols shown on the keys, × and ÷, not *
                    // and /.
                    result = judge.judge(result, "+");
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivReduce:

                    result = judge.judge(result, "-");
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivMultiply:

                    result = judge.judge(result, "×");
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.ivDivision:

                    result = judge.judge(result, "÷");
                    flag = false;
                    show.setText(result);
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.ivCtt:
                    // C clears both lines and resets result to "0"; the memory total, mflag and
                    // dflag are kept.
                    result = "";
                    showTop.setText(result);
                    result = "0";
                    show.setText(result);
                    flag = false;
                    break;
                case R.id.ivCvgg:
                    // Reads the main line rather than result; a display of "0" is left alone, so
                    // no "-0" is shown.
                    if (!show.getText().toString().equals("0")) {
                        if (show.getText().toString().substring(0, 1).equals("-")) {
                            // Example: display "-7" gives result "7" and display "7".
                            result = show.getText().toString().substring(1);
                            show.setText(show.getText().toString().substring(1));
                            dflag = false;
                        } else {
                            // Example: display "7" gives result "0-7" and display "-7".
                            result = "0-" + show.getText().toString();
                            show.setText("-" + show.getText().toString());
                            dflag = true;
                        }
                    }
                    break;
                case R.id.ivMAdd:
                    showM.setText("M");
                    // M+ first works out the current expression, then adds the value to the memory
                    // total. A result that is not a number, such as "∞" or "error", leaves the
                    // total as it is.
                    result = getValue.algDispose(result);
                    result = judge.digit_dispose(result);
                    flag = true;
                    show.setText(result);
                    showTop.setText(result);
                    try {
                        sum += Double.parseDouble(result);
                    } catch (NumberFormatException e) {
                        // "∞" or "error": the memory total stays
                    }
                    mflag = true;
                    break;
                case R.id.ivMReduce:
                    showM.setText("M");
                    // Same steps as M+, but the value is subtracted from the memory total.
                    result = getValue.algDispose(result);
                    result = judge.digit_dispose(result);
                    flag = true;
                    show.setText(result);
                    showTop.setText(result);
                    try {
                        sum -= Double.parseDouble(result);
                    } catch (NumberFormatException e) {
                        // "∞" or "error": the memory total stays
                    }
                    mflag = true;
                    break;
                case R.id.ivMc:
                    // MC clears the memory total, the M marker, both lines and result, but only if
                    // M+ or M− has been pressed since the last MC.
                    if (mflag) {
                        sum = 0;
                        result = "0";
                        showM.setText("");
                        show.setText("0");
                        showTop.setText("");
                        mflag = false;
                    }
                    break;
                case R.id.ivMr:
                    if (mflag) {
                        // sum + "" gives Java's double text, so a total of 3 shows as "3.0". Only
                        // the display changes; result and flag keep their old values.
                        show.setText(sum + "");
                    }
                    break;
            }
        }
    };

    //初始化
    private void initView() {
        // The back button shares the key listener, whose iv_back branch finishes the activity.
        findViewById(R.id.iv_back).setOnClickListener(cl);
        show = (TextView) findViewById(R.id.tv_show);
        showTop = (TextView) findViewById(R.id.tv_showtop);
        showM = (TextView) findViewById(R.id.tv_showtopm);
        findViewById(R.id.ivZero).setOnClickListener(cl);
        findViewById(R.id.ivOne).setOnClickListener(cl);
        findViewById(R.id.ivTwo).setOnClickListener(cl);
        findViewById(R.id.ivThree).setOnClickListener(cl);
        findViewById(R.id.ivFour).setOnClickListener(cl);
        findViewById(R.id.ivFive).setOnClickListener(cl);
        findViewById(R.id.ivSix).setOnClickListener(cl);
        findViewById(R.id.ivSeven).setOnClickListener(cl);
        findViewById(R.id.ivEight).setOnClickListener(cl);
        findViewById(R.id.ivNine).setOnClickListener(cl);
        findViewById(R.id.ivEqual).setOnClickListener(cl);
        findViewById(R.id.ivDot).setOnClickListener(cl);
        findViewById(R.id.ivDelete).setOnClickListener(cl);
        findViewById(R.id.ivAdd).setOnClickListener(cl);
        findViewById(R.id.ivReduce).setOnClickListener(cl);
        findViewById(R.id.ivMultiply).setOnClickListener(cl);
        findViewById(R.id.ivDivision).setOnClickListener(cl);
        findViewById(R.id.ivCtt).setOnClickListener(cl);
        findViewById(R.id.ivCvgg).setOnClickListener(cl);
        findViewById(R.id.ivMAdd).setOnClickListener(cl);
        findViewById(R.id.ivMReduce).setOnClickListener(cl);
        findViewById(R.id.ivMc).setOnClickListener(cl);
        findViewById(R.id.ivMr).setOnClickListener(cl);
    }

    private void initData() {
        // The helpers are used only inside clicks, so building them after initView has wired the
        // listener is enough.
        getValue = new GetValue();
        judge = new Judge();
        sum = 0;
        result = "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calculator;
    }

}
