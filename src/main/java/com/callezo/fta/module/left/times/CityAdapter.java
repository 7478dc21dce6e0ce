/*
 * Turns the world_cities entries and a saved selection string into list rows. The constructor
 * expands the saved indexes into one 0/1 flag per city in the public selects list, which callers
 * can change and then rebind. onBindViewHolder splits each entry into a name and a time-zone id
 * and formats the current time in that zone.
 */
package com.callezo.fta.module.left.times;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callezo.fta.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the world cities ("name,TimeZoneId"): name, current local time and a mark when selected.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {

    /** 1 for a selected city, 0 otherwise, one per city. */
    public List<Integer> selects;

    private final Context context;
    private final String[] cities;

    /** selects: the saved comma-separated indexes of the selected cities, e.g. "0,1,2,3,4". */
    public CityAdapter(Context context, String[] cities, String selects) {
        this.context = context;
        this.cities = cities;
        // Matching compares exact strings, so "2" selects city 2. Saved indexes outside the city
        // range are ignored and duplicates count once. Example: five cities and "0,2" give [1, 0,
        // 1, 0, 0].
        List<String> saved = Arrays.asList(selects.split(","));
        this.selects = new ArrayList<>();
        for (int i = 0; i < cities.length; i++) {
            this.selects.add(saved.contains(String.valueOf(i)) ? 1 : 0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String[] city = cities[position].split(",");
        // The time is taken when the row binds, so it only changes when the row is bound again.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone(city[1]));
        holder.tvName.setText(city[0]);
        holder.tvTime.setText(sdf.format(new Date()));
        // INVISIBLE keeps the mark's space, so selected and unselected rows lay out alike.
        holder.tvSelect.setVisibility(selects.get(position) == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return cities.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvSelect;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvSelect = (TextView) itemView.findViewById(R.id.tv_select);
        }
    }
}
