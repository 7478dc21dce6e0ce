/*
 * Binds a list of Currency objects to item_currency rows, one row per entry. The list passed in is
 * stored by reference, so a caller that changes it and notifies the adapter sees the new rows.
 */
package com.callezo.fta.module.left.tools.exchange;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callezo.fta.R;

import java.util.List;

/**
 * Rows of the converted amounts: image, name, code and amount.
 */
public class ExchangeRateAdapter extends RecyclerView.Adapter<ExchangeRateAdapter.ViewHolder> {

    private final Context context;
    private final List<Currency> currencies;

    public ExchangeRateAdapter(Context context, List<Currency> currencies) {
        this.context = context;
        this.currencies = currencies;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_currency, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Currency currency = currencies.get(position);
        holder.ivImage.setImageResource(currency.getImage());
        holder.tvName.setText(currency.getName());
        holder.tvCode.setText(currency.getNameEn());
        // String.valueOf(double) prints the raw value: 100 becomes "100.0", 6.5 stays "6.5", and
        // values of ten million or more switch to exponent form such as "1.0E7".
        holder.tvNumber.setText(String.valueOf(currency.getNumber()));
    }

    @Override
    public int getItemCount() {
        // The count follows the live list size.
        return currencies.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView tvCode;
        TextView tvNumber;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvCode = (TextView) itemView.findViewById(R.id.tv_code);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}
