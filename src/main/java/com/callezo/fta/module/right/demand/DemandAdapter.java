/*
 * Binds a list of Demand objects to RecyclerView rows inflated from item_demand.
 * onCreateViewHolder inflates a row, and ViewHolder looks up its six text views once.
 * onBindViewHolder then fills those views from the demand at the given position. The constructor
 * stores the caller's list itself, so the owning screen changes the rows by editing that list and
 * notifying the adapter; getItemCount reads its size on every call.
 */
package com.callezo.fta.module.right.demand;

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
 * Rows of the demand lists: title, points, state, place, publish date and publisher.
 */
public class DemandAdapter extends RecyclerView.Adapter<DemandAdapter.ViewHolder> {

    private Context context;
    private List<Demand> demands;
    /**
     * Dates show as year-month-day with no time, formatted in the device's default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public DemandAdapter(Context context, List<Demand> demands) {
        this.context = context;
        this.demands = demands;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_demand, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Demand demand = demands.get(position);
        holder.tvTitle.setText(demand.getTitle());
        // A null money shows as 0; otherwise intValue drops any fraction, so a money of 12.9 shows
        // as 12积分.
        holder.tvIntegral.setText((demand.getMoney() == null ? 0 : demand.getMoney().intValue()) + "积分");
        // A demand counts as ended once a reply has been adopted, meaning the adopt id is non-null
        // and above zero; a null or 0 adopt id means the reward is still open.
        boolean ended = demand.getAdoptid() != null && demand.getAdoptid() > 0;
        holder.tvState.setText(ended ? "悬赏结束" : "悬赏中");
        // Ended rows grey their state text, and open ones show it in red.
        holder.tvState.setTextColor(context.getResources().getColor(ended ? R.color.textLightGrey : R.color.red));
        holder.tvLocation.setText(demand.getProvince() + " " + demand.getCity());
        // createTime is taken as milliseconds since the epoch, as Date expects.
        holder.tvTime.setText(sdf.format(new Date(demand.getCreateTime())));
        // A demand without a member leaves the publisher blank instead of throwing.
        holder.tvName.setText(demand.getMember() == null ? "" : demand.getMember().getName());
    }

    @Override
    public int getItemCount() {
        return demands.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvIntegral, tvState, tvLocation, tvTime, tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvIntegral = (TextView) itemView.findViewById(R.id.tv_integral);
            tvState = (TextView) itemView.findViewById(R.id.tv_state);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
