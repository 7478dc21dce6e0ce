/*
 * Shows a member's points history in RecyclerView rows, each giving the remark, the counterpart,
 * the time and the signed amount. The syspoint id passed to the constructor decides which
 * counterpart is shown as 系统 instead of by its name. The record list is stored as passed in, and
 * its size is read on each getItemCount.
 */
package com.callezo.fta.module.right.user.integral;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callezo.fta.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the points records; the counterpart whose id is syspoint is the system.
 */
public class IntegralRecordAdapter extends RecyclerView.Adapter<IntegralRecordAdapter.ViewHolder> {

    private Context context;
    private List<IntegralRecord> records;
    /**
     * Counterpart id that stands for the system; each record's otherId is compared with it.
     */
    private int syspoint;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public IntegralRecordAdapter(Context context, List<IntegralRecord> records, int syspoint) {
        this.context = context;
        this.records = records;
        this.syspoint = syspoint;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_integral, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IntegralRecord record = records.get(position);
        holder.tvRemark.setText(record.getRemark());
        // For example, with syspoint 1, a record with otherId 1 shows 系统 whatever its otherName,
        // while otherId 57 shows its otherName.
        holder.tvOther.setText(record.getOtherId() == syspoint ? "系统" : record.getOtherName());
        holder.tvTime.setText(sdf.format(new Date(record.getCreateTime())));
        // Only type 1 counts as income; any other type, including unknown ones, shows with a minus
        // in red.
        boolean income = record.getType() == 1;
        // Because score is stored positive, the sign comes only from type: type 1 with score 20
        // gives +20, and type 2 gives -20.
        holder.tvScore.setText((income ? "+" : "-") + record.getScore());
        holder.tvScore.setTextColor(context.getResources().getColor(income ? R.color.green : R.color.red));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRemark, tvOther, tvTime, tvScore;

        ViewHolder(View itemView) {
            super(itemView);
            tvRemark = (TextView) itemView.findViewById(R.id.tv_remark);
            tvOther = (TextView) itemView.findViewById(R.id.tv_other);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvScore = (TextView) itemView.findViewById(R.id.tv_score);
        }
    }
}
