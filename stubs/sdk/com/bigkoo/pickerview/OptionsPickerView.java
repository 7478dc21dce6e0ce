/*
 * Stand-in for OptionsPickerView of the Android-PickerView library (com.bigkoo.pickerview), which no
 * registry this build reaches serves. A working picker dialog with only the members the app calls:
 * one, two or three linked lists of options; confirming ("确定") reports the chosen indexes to the
 * listener. Each list and the confirm button carry a tag ("picker_level_1".."picker_level_3",
 * "picker_confirm") so that they can be found in the dialog.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int dividerColor = Color.LTGRAY;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final LinearLayout columns;
    /**
     * Each level is a plain ListView in a bottom Dialog, and a choice is made by tapping a row;
     * the library instead scrolls wheel views and takes the item at the centre.
     */
    private final ListView[] levels = new ListView[3];
    private final int[] selected = new int[3];
    private List<?> items1 = Collections.emptyList();
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = barText(context, builder.title);
        title.setGravity(Gravity.CENTER);
        TextView confirm = barText(context, "确定");
        confirm.setTag("picker_confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OptionsPickerView.this.builder.listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        View divider = new View(context);
        // The divider colour only tints this one line under the title bar in this stub, whereas
        // the library applies it to the lines around the centre item of each wheel.
        divider.setBackgroundColor(builder.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        columns = new LinearLayout(context);
        int height = (int) (220 * context.getResources().getDisplayMetrics().density);
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        for (int i = 0; i < levels.length; i++) {
            final int level = i;
            ListView lv = new ListView(context);
            lv.setTag("picker_level_" + (i + 1));
            lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected[level] = position;
                    // a new choice on one level starts the linked levels below it at their first item
                    for (int j = level + 1; j < selected.length; j++) {
                        selected[j] = 0;
                    }
                    refresh();
                }
            });
            levels[i] = lv;
            columns.addView(lv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        dialog.setContentView(root);
    }

    private TextView barText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(builder.contentTextSize - 2);
        // This stub also uses textColorCenter for the cancel, title and confirm texts of the bar,
        // while the library uses it only for the item at the centre of the wheels.
        tv.setTextColor(builder.textColorCenter);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        selected[0] = selected[1] = selected[2] = 0;
        refresh();
    }

    public void setSelectOptions(int option1, int option2) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = 0;
        refresh();
    }

    public void show() {
        refresh();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Fills each level with the options linked to the choices above it and marks the choices. */
    private void refresh() {
        List<?> level2 = items2 == null || selected[0] >= items2.size() ? null : items2.get(selected[0]);
        List<?> level3 = null;
        if (items3 != null && selected[0] < items3.size()) {
            List<? extends List<?>> byLevel2 = items3.get(selected[0]);
            level3 = selected[1] < byLevel2.size() ? byLevel2.get(selected[1]) : null;
        }
        fill(0, items1);
        fill(1, level2);
        fill(2, level3);
    }

    private void fill(int level, List<?> items) {
        ListView lv = levels[level];
        if (items == null) {
            lv.setVisibility(View.GONE);
            return;
        }
        lv.setVisibility(View.VISIBLE);
        List<String> labels = new ArrayList<>();
        for (Object item : items) {
            labels.add(String.valueOf(item));
        }
        lv.setAdapter(new ArrayAdapter<String>(builder.context, android.R.layout.simple_list_item_single_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextSize(builder.contentTextSize - 4);
                tv.setTextColor(position == selected[level] ? builder.textColorCenter : Color.GRAY);
                return tv;
            }
        });
        if (selected[level] < labels.size()) {
            lv.setItemChecked(selected[level], true);
            lv.setSelection(selected[level]);
        }
    }
}
