/*
 * Shows the member's collected demands in RecyclerView rows and keeps the edit-mode selection that
 * the collection screen reads and changes. The screen switches edit mode with setEdit and edits
 * the selection through getIds. onBindViewHolder shows the checkbox only in edit mode and ticks it
 * when the row's collection id is in that list. The adapter sets no click handlers and calls no
 * notify method itself, so the screen must redraw the rows after changing the mode or the
 * selection.
 */
package com.callezo.fta.module.right.demand.collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callezo.fta.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the collections; in edit mode each row shows a check, ticked when its id is selected.
 */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private Context context;
    private List<Collection> collections;
    /**
     * Holds collection ids (Collection.getId), not requirement ids. getIds hands out this same
     * list, so whatever the screen adds through it is what onBindViewHolder sees.
     */
    private List<Integer> ids = new ArrayList<>();
    private boolean isEdit;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public CollectionAdapter(Context context, List<Collection> collections) {
        this.context = context;
        this.collections = collections;
    }

    /**
     * The selected collection ids; the screen adds and removes them.
     */
    public List<Integer> getIds() {
        return ids;
    }

    /**
     * Leaving edit mode drops the selection.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        if (!edit) {
            // Only leaving edit mode clears the selection; entering it keeps any ids already in
            // the list.
            ids.clear();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Collection collection = collections.get(position);
        // GONE removes the checkbox's space, so outside edit mode the text fills the row.
        holder.cbCheck.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // The int id is autoboxed and matched by value. The checked state is set on every bind, so
        // a recycled row never keeps the tick of the collection it showed before.
        holder.cbCheck.setChecked(ids.contains(collection.getId()));
        holder.tvTitle.setText(collection.getTitle());
        // money is a plain int here, so unlike the demand rows there is no null case to handle.
        holder.tvIntegral.setText(collection.getMoney() + "积分");
        holder.tvLocation.setText(collection.getProvince() + " " + collection.getCity());
        holder.tvTime.setText(sdf.format(new Date(collection.getCreateTime())));
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbCheck;
        TextView tvTitle, tvIntegral, tvLocation, tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            cbCheck = (CheckBox) itemView.findViewById(R.id.cb_check);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvIntegral = (TextView) itemView.findViewById(R.id.tv_integral);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
