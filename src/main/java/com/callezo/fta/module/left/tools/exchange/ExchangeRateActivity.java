/*
 * Converts an amount from a base currency into the other listed currencies by asking a remote
 * service, then lists each converted value. onCreate loads parallel name arrays, starts with an
 * amount of 100 and the first currency, and calls exchangeInfo. Typing a new amount or tapping a
 * listed currency updates the shared fields number and nameEn and calls exchangeInfo again.
 * exchangeInfo cancels any pending request, empties the list, sends money and moneyType, and on an
 * answer refills the list with every currency except the base before stamping the update time.
 */
package com.callezo.fta.module.left.tools.exchange;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.widget.RecyclerItemClickListener;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExchangeRateActivity extends BaseActivity {

    @BindView(R.id.rv_currency)
    RecyclerView rvCurrency;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.iv_currency)
    ImageView ivCurrency;
    @BindView(R.id.tv_currency)
    TextView tvCurrency;
    @BindView(R.id.tv_date)
    TextView tvDate;

    private ExchangeRateAdapter erAdapter;
    private int number;
    private List<Currency> currencies;
    private String[] currency;
    /**
     * Index i here, in currency and in currencyEn must name the same currency. onNext reads all
     * three arrays with one index, so each array needs at least currency.length entries.
     */
    private int[] currency_img = new int[]{R.mipmap.currency_cny, R.mipmap.currency_usd, R.mipmap.currency_gbp,
            R.mipmap.currency_eur, R.mipmap.currency_jpy, R.mipmap.currency_aud, R.mipmap.currency_cad, R.mipmap.currency_chf};
    /**
     * This is the code of the base currency, sent as moneyType, and it is also the currency left
     * out of the result list.
     */
    private String nameEn;
    private String[] currencyEn;
    /** The request in flight; a new request disposes it, so only the newest answer fills the list. */
    private Disposable exchange;

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currency = getResources().getStringArray(R.array.currency);
        currencyEn = getResources().getStringArray(R.array.currency_en);
        currencies = new ArrayList<>();
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field sends no request, so the list keeps the values for the last
                // amount. Integer.valueOf also rejects decimals such as 1.5 and a lone minus sign.
                if (!(s == null || "".equals(s.toString()))) {
                    try {
                        number = Integer.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        // Beyond the int range: the last amount and list stay.
                        shortToast(R.string.must_number);
                        return;
                    }
                    exchangeInfo();
                }
            }
        });
        // These are the defaults for the first request: 100 units of the currency at index 0,
        // shown in the header before the call.
        number = 100;
        nameEn = currencyEn[0];
        ivCurrency.setImageResource(currency_img[0]);
        tvCurrency.setText(currency[0]);
        exchangeInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_rate;
    }

    private void exchangeInfo() {
        if (exchange != null) {
            exchange.dispose();
        }
        // The list is emptied before the new request, so the view stays blank while the request is
        // pending. The adapter shares this same list object, which is why a notify is all that is
        // needed.
        if (currencies != null) {
            currencies.clear();
            if (erAdapter != null) {
                erAdapter.notifyDataSetChanged();
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("money", number);
        map.put("moneyType", nameEn);
        RetrofitUtils.getService().exchangeRate(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        exchange = d;
                    }

                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        // The answer is used only when it is not JSON null and its CNY member is
                        // not JSON null. Otherwise the list stays empty and the time is not
                        // updated.
                        if (!value.isJsonNull() && !value.getAsJsonObject().get("CNY").isJsonNull()) {
                            for (int i = 0; i < currency.length; i++) {
                                if (!TextUtils.equals(currencyEn[i], nameEn)) {
                                    Currency c = new Currency();
                                    c.setName(currency[i]);
                                    c.setNameEn(currencyEn[i]);
                                    c.setImage(currency_img[i]);
                                    // Each listed currency takes its converted amount from the
                                    // member named by its code. With the base removed, eight
                                    // distinct codes give seven rows.
                                    c.setNumber(value.getAsJsonObject().get(currencyEn[i]).getAsDouble());
                                    currencies.add(c);
                                }
                            }
                            // The adapter and touch listener are created on the first good answer
                            // only, and later answers reuse them, so the click handler is never
                            // added twice.
                            if (erAdapter == null) {
                                rvCurrency.setLayoutManager(new LinearLayoutManager(context));
                                erAdapter = new ExchangeRateAdapter(context, currencies);
                                rvCurrency.setAdapter(erAdapter);
                                rvCurrency.addOnItemTouchListener(new RecyclerItemClickListener(
                                        context, rvCurrency, new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // position indexes the current list, which lacks the base
                                        // currency, so the same row can name a different currency
                                        // after each change of base.
                                        nameEn = currencies.get(position).getNameEn();
                                        tvCurrency.setText(currencies.get(position).getName());
                                        Picasso.with(context).load(currencies.get(position).getImage()).into(ivCurrency);
                                        exchangeInfo();
                                    }

                                    @Override
                                    public void onLongItemClick(View view, int position) {

                                    }
                                }));

                            } else {
                                erAdapter.notifyDataSetChanged();
                            }
                            // The time shown is when the answer arrived on this device, formatted
                            // in the default locale, rather than a time sent by the service.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
                            tvDate.setText("更新时间：" + sdf.format(new Date()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the list, already cleared, stays empty and the date is
                        // unchanged.
                        shortToast(R.string.network_error);
                    }
                });
    }
}
