/*
 * Builds the left page from three sources: a weather request for one city, the saved city
 * selection in shared preferences, and fixed tool tables. initData picks the city and subscribes
 * to the weather call on an io thread, then renders on the main thread through showWeather; the
 * Disposable kept in weatherCall is released in onDestroyView. initView sets the date line and the
 * tool grid, whose taps index the same parallel arrays as its adapter. showClocks runs on every
 * onResume, so the clocks and the selection are current each time the page comes back.
 */
package com.callezo.fta.module.left;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.callezo.fta.R;
import com.callezo.fta.module.left.times.WorldTimeActivity;
import com.callezo.fta.module.left.tools.ToolActivity;
import com.callezo.fta.module.left.tools.calculator.CalculatorActivity;
import com.callezo.fta.module.left.tools.cif.CIFActivity;
import com.callezo.fta.module.left.tools.container.ContainerActivity;
import com.callezo.fta.module.left.tools.exchange.ExchangeRateActivity;
import com.callezo.fta.module.left.tools.fob.FOBActivity;
import com.callezo.fta.module.left.tools.notebook.NotebookActivity;
import com.callezo.fta.module.left.tools.unit.UnitConversionActivity;
import com.callezo.fta.module.right.user.User;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseFragment;
import com.callezo.library.utils.ImageUtils;
import com.callezo.library.widget.RecyclerItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The left page: today's weather, the clocks of the chosen cities, the tools and the exchange
 * rates.
 */
public class LeftFragment extends BaseFragment {

    @BindView(R.id.v_parent)
    View vParent;
    @BindView(R.id.tv_date)
    TextView tv_date;
    @BindView(R.id.tv_wind)
    TextView tv_wind;
    @BindView(R.id.iv_weather)
    ImageView ivWeather;
    @BindView(R.id.rv_tools)
    RecyclerView rv_tools;
    /** temperature, weather, then two views for each of the three forecast days */
    @BindViews({R.id.tv_temperature, R.id.tv_weather, R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3,
            R.id.tv_4, R.id.tv_5})
    List<TextView> tv_weathers;
    /**
     * iv_weathers.get(i) holds the icon of forecast day i, paired with the texts at tv_weathers
     * 2+2i and 3+2i.
     */
    @BindViews({R.id.iv_0, R.id.iv_1, R.id.iv_2})
    List<ImageView> iv_weathers;
    /** four views for each of five cities: name, time, date, difference to local time */
    @BindViews({R.id.tv_00, R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04, R.id.tv_05, R.id.tv_06,
            R.id.tv_07, R.id.tv_08, R.id.tv_09, R.id.tv_10, R.id.tv_11, R.id.tv_12, R.id.tv_13,
            R.id.tv_14, R.id.tv_15, R.id.tv_16, R.id.tv_17, R.id.tv_18, R.id.tv_19})
    List<TextView> tv_others;

    /**
     * TOOL_NAMES, TOOL_ICONS and TOOLS are parallel: a grid position indexes all three. An entry
     * added to one must be added to the others at the same place, and the item count comes from
     * TOOLS.length.
     */
    private static final int[] TOOL_NAMES = {R.string.tool_calculator, R.string.tool_cif,
            R.string.tool_fob, R.string.tool_container, R.string.tool_unit_conversion, R.string.tool_notebook};
    private static final int[] TOOL_ICONS = {R.mipmap.tool_calculator, R.mipmap.tool_cif,
            R.mipmap.tool_fob, R.mipmap.tool_container, R.mipmap.tool_unit_conversion, R.mipmap.tool_notebook};
    private static final Class<?>[] TOOLS = {CalculatorActivity.class, CIFActivity.class,
            FOBActivity.class, ContainerActivity.class, UnitConversionActivity.class, NotebookActivity.class};

    /**
     * Subscription of the weather request, kept so onDestroyView can cancel it; null until
     * onSubscribe runs.
     */
    private Disposable weatherCall;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_left;
    }

    @Override
    protected void initData() {
        // Default city: the name part of the first world_cities entry, since entries read
        // "name,TimeZoneId".
        String city = getResources().getStringArray(R.array.world_cities)[0].split(",")[0];
        String userData = getSpf("userData", "");
        // The member's saved city replaces the default only when logged in, with stored user data
        // and a non-empty city.
        if (getSpf("isLogin", false) && !TextUtils.isEmpty(userData)) {
            String memberCity = new Gson().fromJson(userData, User.class).getCity();
            if (!TextUtils.isEmpty(memberCity)) {
                city = memberCity;
            }
        }
        RetrofitUtils.getService().getWeatherByCity(city)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        weatherCall = d;
                    }

                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        // Gson's accessors throw unchecked exceptions on a wrong type, and a
                        // missing field comes back null and fails on use. Any malformed body
                        // therefore ends in the data-error toast instead of a crash.
                        try {
                            // A response passing JsonUtils.checkRequest on "type" 1 carries its
                            // data under "result"; for any other response, its "message" text is
                            // shown as a toast.
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                showWeather(value.getAsJsonObject().getAsJsonObject("result"));
                            } else {
                                shortToast(value.getAsJsonObject().get("message").getAsString());
                            }
                        } catch (RuntimeException e) {
                            shortToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }

    @Override
    protected void initView(View view) {
        // Locale.CHINA makes EEEE print the weekday in Chinese. The date is set when the view is
        // built and is not refreshed later.
        tv_date.setText(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(new Date()));
        // Three columns, so the six tools fill two rows.
        rv_tools.setLayoutManager(new GridLayoutManager(context, 3));
        rv_tools.setAdapter(new ToolAdapter());
        rv_tools.addOnItemTouchListener(new RecyclerItemClickListener(context, rv_tools,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes TOOLS in the same order the adapter used for the names
                        // and icons.
                        startActivity(new Intent(context, TOOLS[position]));
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The clock texts are computed once per call with no timer, so calling this on each resume
        // refreshes them and picks up a changed "world_selects" value.
        showClocks();
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps a late weather response from calling showWeather or a toast after the
        // views are gone. The null check covers a view destroyed before onSubscribe ran.
        if (weatherCall != null) {
            weatherCall.dispose();
        }
        super.onDestroyView();
    }

    @OnClick({R.id.iv_share, R.id.rl_tools, R.id.rl_times, R.id.rl_exchange})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_share:
                showShare();
                break;
            case R.id.rl_tools:
                startActivity(new Intent(context, ToolActivity.class));
                break;
            case R.id.rl_times:
                startActivity(new Intent(context, WorldTimeActivity.class));
                break;
            case R.id.rl_exchange:
                startActivity(new Intent(context, ExchangeRateActivity.class));
                break;
        }
    }

    private void showWeather(JsonObject result) {
        // now supplies the current temperature, condition text, wind direction and wind scale; the
        // condition text also picks the large icon.
        JsonObject now = result.getAsJsonObject("now");
        String cond = now.get("cond_txt").getAsString();
        tv_weathers.get(0).setText(now.get("tmp").getAsString() + "℃");
        tv_weathers.get(1).setText(cond);
        tv_wind.setText(now.get("wind_dir").getAsString() + now.get("wind_sc").getAsString() + "级");
        ivWeather.setImageResource(weatherIcon(cond));
        JsonArray daily = result.getAsJsonArray("daily");
        // Up to three days; a shorter daily array leaves the remaining views untouched. Day i
        // writes date and condition to tv_weathers 2+2i and the min~max range to 3+2i, e.g. day 1
        // uses views 4 and 5.
        for (int i = 0; i < 3 && i < daily.size(); i++) {
            JsonObject day = daily.get(i).getAsJsonObject();
            String dayCond = day.get("cond_txt").getAsString();
            // "2026-12-13" is shown as "12-13"
            tv_weathers.get(2 + 2 * i).setText(day.get("date").getAsString().substring(5) + " " + dayCond);
            tv_weathers.get(3 + 2 * i).setText(day.get("tmp_min").getAsString() + "~"
                    + day.get("tmp_max").getAsString() + "℃");
            iv_weathers.get(i).setImageResource(weatherIcon(dayCond));
        }
    }

    /**
     * Checks run in order and the first match wins. A condition holding both 雨 and 雪, such as 雨夹雪,
     * gets the snow icon, and one with none of the four characters, such as 多云, falls back to
     * cloudy.
     */
    private static int weatherIcon(String cond) {
        if (cond.contains("雪")) {
            return R.mipmap.weather_snow;
        } else if (cond.contains("雨")) {
            return R.mipmap.weather_rain;
        } else if (cond.contains("晴")) {
            return R.mipmap.weather_sunny;
        } else if (cond.contains("阴")) {
            return R.mipmap.weather_overcast;
        }
        return R.mipmap.weather_cloudy;
    }

    /** The saved cities' name, time, date and hours ahead of local time; unused slots stay empty. */
    private void showClocks() {
        String[] cities = getResources().getStringArray(R.array.world_cities);
        // When nothing is saved, the default "0,1,2,3,4" selects the first five cities.
        String[] selects = getSpf("world_selects", "0,1,2,3,4").split(",");
        Date now = new Date();
        // Both offsets are taken at this instant, so daylight-saving time counts on both sides.
        int localOffset = TimeZone.getDefault().getOffset(now.getTime());
        int slot = 0;
        for (String select : selects) {
            // Twenty views at four per slot fit five cities; further entries are ignored.
            if (slot == 5) {
                break;
            }
            // An empty saved string splits to a single empty entry, which is skipped here, leaving
            // every slot to be cleared below.
            if (TextUtils.isEmpty(select)) {
                continue;
            }
            // The entry is a world_cities index, trimmed before parsing; city[0] is the name and
            // city[1] the time-zone id.
            String[] city = cities[Integer.parseInt(select.trim())].split(",");
            TimeZone zone = TimeZone.getTimeZone(city[1]);
            SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
            SimpleDateFormat date = new SimpleDateFormat("MM-dd", Locale.getDefault());
            time.setTimeZone(zone);
            date.setTimeZone(zone);
            // Example: a zone at +9h against a local +8h gives (32400000 - 28800000) / 3600000 =
            // 1.0, shown as "+1小时". A +5.5h zone against +8h gives -2.5, shown as "-2.5小时".
            float hours = (zone.getOffset(now.getTime()) - localOffset) / 3600000f;
            // Whole hours drop the ".0"; fractional hours keep the float's text.
            String diff = hours == (int) hours ? String.valueOf((int) hours) : String.valueOf(hours);
            tv_others.get(slot * 4).setText(city[0]);
            tv_others.get(slot * 4 + 1).setText(time.format(now));
            tv_others.get(slot * 4 + 2).setText(date.format(now));
            // The plus sign is added for zero and positive values; negative values already carry
            // their minus.
            tv_others.get(slot * 4 + 3).setText((hours >= 0 ? "+" : "") + diff + "小时");
            slot++;
        }
        // Clears the views of unused slots, e.g. three shown cities leave views 12 to 19 empty.
        for (int i = slot * 4; i < tv_others.size(); i++) {
            tv_others.get(i).setText("");
        }
    }

    /** Shares the app through the share sheet, with the launcher icon copied to the cache. */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));
        oks.setText(getString(R.string.share_text));
        // The launcher icon is copied from assets to the cache only once; later calls reuse the
        // existing temp.png.
        File file = new File(context.getCacheDir(), "temp.png");
        if (!file.exists()) {
            try {
                ImageUtils.isToFile(context.getAssets().open("ic_launcher.png"), file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        oks.setImagePath(file.getPath());
        oks.setUrl(getString(R.string.share_url));
        oks.setTitleUrl(getString(R.string.share_url));
        oks.show(context);
    }

    /**
     * Reads TOOL_ICONS and TOOL_NAMES by position and keeps no data of its own.
     */
    private class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tool, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.ivIcon.setImageResource(TOOL_ICONS[position]);
            holder.tvName.setText(TOOL_NAMES[position]);
        }

        @Override
        public int getItemCount() {
            return TOOLS.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvName;

            ViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
