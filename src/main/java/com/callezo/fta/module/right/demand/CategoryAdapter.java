/*
 * ListView adapter over a category list that keeps one selected id. getView colours the row whose
 * category id equals it green and every other row black.
 */
package com.callezo.fta.module.right.demand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callezo.fta.R;

import java.util.List;

/**
 * Rows of a filter popup; the row whose id is selected is highlighted.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<Category> categories;
    /**
     * Starts at 0, so a category whose id is 0 shows highlighted before setId is called.
     */
    private int id;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
        // Redraws the list so the highlight moves at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The category's own id is the item id, not its position.
        return categories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        }
        // The cast requires item_category's root view to be a TextView; recycled rows are reused
        // as given.
        TextView tv = (TextView) convertView;
        Category category = categories.get(position);
        tv.setText(category.getName());
        tv.setTextColor(context.getResources().getColor(category.getId() == id ? R.color.green : R.color.black));
        return convertView;
    }
}
