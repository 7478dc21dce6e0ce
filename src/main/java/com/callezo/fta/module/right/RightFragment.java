/*
 * Shows a searchable, filterable, paged list of demands fetched from the server, with header
 * filters for requirement type, industry, region and sort order. Every filter change, search edit,
 * pull-to-refresh and resume resets page to 1 and calls demandList, while scrolling to the end
 * increments page and calls it again. The selected filter values live in the category adapters'
 * ids and in the province/city indices, and demandList reads them all into each request. Popups
 * and the region picker are built from lists that initData and initView create, so demandList
 * depends on initArea having run first. onResume also refreshes the cached user record in shared
 * preferences.
 */
package com.callezo.fta.module.right;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.callezo.fta.R;
import com.callezo.fta.module.right.demand.Category;
import com.callezo.fta.module.right.demand.CategoryAdapter;
import com.callezo.fta.module.right.demand.Demand;
import com.callezo.fta.module.right.demand.DemandAdapter;
import com.callezo.fta.module.right.demand.add.DemandAddActivity;
import com.callezo.fta.module.right.demand.detail.DemandDetailActivity;
import com.callezo.fta.module.right.user.User;
import com.callezo.fta.module.right.user.UserActivity;
import com.callezo.fta.module.right.user.account.LoginActivity;
import com.callezo.fta.util.Constants;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseFragment;
import com.callezo.library.utils.DimenUtils;
import com.callezo.library.widget.EndlessRecyclerOnScrollListener;
import com.callezo.library.widget.RecyclerItemClickListener;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RightFragment extends BaseFragment {

    @BindView(R.id.et_center)
    EditText etCenter;
    @BindView(R.id.tv_requirement)
    TextView tvRequirement;
    @BindView(R.id.tv_industry)
    TextView tvIndustry;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.tv_sort)
    TextView tvSort;
    @BindView(R.id.rv_demand)
    RecyclerView rvDemand;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;

    /**
     * Page number sent with the next list request; 1 means a fresh query that replaces the shown
     * rows, higher values append.
     */
    private int page;
    /**
     * Current text of the search box; it is sent as "title" only when non-empty.
     */
    private String search;
    /** The list requests in flight; a fresh query (page 1) disposes them, so no stale page is added. */
    private final CompositeDisposable demandRequests = new CompositeDisposable();

    /**
     * Dropdown popups for the header filters; each stays null until initPopupWindow builds it, and
     * onViewClicked ignores taps on a header whose popup is still null.
     */
    private PopupWindow pwRequirement;
    private PopupWindow pwIndustry;
    private PopupWindow pwArea;
    private PopupWindow pwSort;

    /**
     * Besides listing the choices, each adapter holds the selected category id that demandList
     * sends as a filter; while an adapter is null, demandList sends 0 instead.
     */
    private CategoryAdapter reqAdapter;
    private CategoryAdapter indAdapter;
    private CategoryAdapter areaAdapter;
    private CategoryAdapter sortAdapter;

    /**
     * Choice lists shown by the popups; position 0 is always the "全部" entry with id 0, which acts
     * as the no-filter choice.
     */
    private List<Category> requirements;
    private List<Category> industries;
    private List<Category> areas;
    private List<Category> sorts;

    /**
     * Rows shown in the demand list; the adapter and the item click handler both read this same
     * list, so a clicked position maps straight to its demand.
     */
    private DemandAdapter dAdapter;
    private List<Demand> demands;

    private OptionsPickerView pvOptions;
    /**
     * Parallel picker data built by initArea: options2Items.get(i) holds the cities of province
     * options1Items.get(i), and index 0 of each is the "全部" entry.
     */
    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    /**
     * Selected picker indices into options1Items and options2Items; 0 and 0 select the "全部"
     * entries, which is the starting state.
     */
    private int province = 0, city = 0;

    @BindView(R.id.iv_empty)
    ImageView ivEmpty;
    @BindView(R.id.v_parent)
    View vParent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_right;
    }

    /**
     * Creates the lists that initView's loaders clear and fill, so it has to run before them; the
     * sort choices are fixed and built here without a request.
     */
    @Override
    protected void initData() {
        demands = new ArrayList<>();
        requirements = new ArrayList<>();
        industries = new ArrayList<>();
        areas = new ArrayList<>();
        sortList();
    }

    @Override
    protected void initView(View view) {

        // Each edit sets the search text and reloads from page 1; page 1 disposes the requests
        // still in flight, so fast typing leaves only the newest query's rows.
        etCenter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search = s.toString();
                page = 1;
                demandList();
            }
        });

        final LinearLayoutManager llm = new LinearLayoutManager(context);
        rvDemand.setLayoutManager(llm);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                demandList();
            }
        });

        // The listener reports when the end of the list is reached; the page is advanced before
        // the request so demandList asks for the next page and appends it.
        rvDemand.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int currentPage) {
                page++;
                demandList();
            }
        });

        // The two type lists load in the background and build their popups when they arrive, while
        // initArea must run before initPicker because the picker is given the lists initArea
        // fills.
        reqTypeList();
        indTypeList();
        initArea();
        initPicker();

    }

    /**
     * Shows a full-screen tutorial image over the list the first time only, keyed on the
     * "isRightFirst" preference.
     */
    public void showOverlay() {
        if (getSpf("isRightFirst", true)) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            Picasso.with(context).load(R.mipmap.overlay_right).into(iv);
            final PopupWindow pw = new PopupWindow(iv, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable lets the popup receive the outside and back-key events that
            // dismiss it; the transparent colour keeps the image the only visible content.
            pw.setBackgroundDrawable(new ColorDrawable(0));
            pw.setAnimationStyle(R.style.popup_animation);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
            pw.showAsDropDown(vParent);
            // The flag is cleared as soon as the overlay is shown, so it does not appear again
            // even if it is dismissed straight away.
            setSpf("isRightFirst", false);
        }
    }

    /**
     * Builds the dropdown for one filter, chosen by type (0 requirement, 1 industry, 3 sort), and
     * stores it in the matching popup field; the pw argument is only used to skip building when
     * that popup already exists.
     */
    private void initPopupWindow(PopupWindow pw, int type) {

        if (pw == null) {
            ListView lv;
            switch (type) {
                case 0:
                    lv = new ListView(context);
                    lv.setPadding(3, 3, 3, 3);
                    lv.setBackgroundResource(R.color.lineGrey);

                    // Each popup is a quarter of the screen wide, matching a header split into
                    // four tabs, and as tall as its content.
                    pwRequirement = new PopupWindow(lv, DimenUtils.screenWidth(getActivity()) / 4,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // On older Android versions a popup only dismisses on an outside touch when it
                    // has a background drawable, so both calls are needed for tap-outside closing.
                    pwRequirement.setBackgroundDrawable(new BitmapDrawable());
                    pwRequirement.setOutsideTouchable(true);

                    reqAdapter = new CategoryAdapter(context, requirements);
                    lv.setAdapter(reqAdapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the no-filter entry, so the header goes back to its
                            // default title instead of showing the entry's name.
                            if (position == 0) {
                                tvRequirement.setText("需求类型");
                            } else {
                                tvRequirement.setText(requirements.get(position).getName());
                            }
                            // Storing the id in the adapter is what makes the new filter reach the
                            // server: demandList reads reqAdapter.getId() when it builds the next
                            // request.
                            reqAdapter.setId(requirements.get(position).getId());
                            page = 1;
                            demandList();
                            pwRequirement.dismiss();
                        }
                    });

                    // Opening a popup dims the page to 0.9 in onViewClicked; this restores full
                    // opacity however the popup closes.
                    pwRequirement.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                        }
                    });
                    break;
                case 1:
                    lv = new ListView(context);
                    lv.setPadding(3, 3, 3, 3);
                    lv.setBackgroundResource(R.color.lineGrey);

                    pwIndustry = new PopupWindow(lv, DimenUtils.screenWidth(getActivity()) / 4,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    pwIndustry.setBackgroundDrawable(new BitmapDrawable());
                    pwIndustry.setOutsideTouchable(true);

                    indAdapter = new CategoryAdapter(context, industries);
                    lv.setAdapter(indAdapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                tvIndustry.setText("行业分类");
                            } else {
                                tvIndustry.setText(industries.get(position).getName());
                            }
                            indAdapter.setId(industries.get(position).getId());
                            page = 1;
                            demandList();
                            pwIndustry.dismiss();
                        }
                    });

                    pwIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                        }
                    });
                    break;
                case 2:
                    lv = new ListView(context);
                    lv.setPadding(3, 3, 3, 3);
                    lv.setBackgroundResource(R.color.lineGrey);

                    pwArea = new PopupWindow(lv, DimenUtils.screenWidth(getActivity()) / 4,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    pwArea.setBackgroundDrawable(new BitmapDrawable());
                    pwArea.setOutsideTouchable(true);

                    areaAdapter = new CategoryAdapter(context, areas);
                    lv.setAdapter(areaAdapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                tvArea.setText("所在地区");
                            } else {
                                tvArea.setText(areas.get(position).getName());
                            }
                            areaAdapter.setId(areas.get(position).getId());
                            page = 1;
                            demandList();
                            pwArea.dismiss();
                        }
                    });

                    pwArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                        }
                    });
                    break;
                case 3:
                    lv = new ListView(context);
                    lv.setPadding(3, 3, 3, 3);
                    lv.setBackgroundResource(R.color.lineGrey);

                    // The sort popup works like the others, but its ids 0 and 1 are sent as the
                    // request's "type" value instead of a category id.
                    pwSort = new PopupWindow(lv, DimenUtils.screenWidth(getActivity()) / 4,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    pwSort.setBackgroundDrawable(new BitmapDrawable());
                    pwSort.setOutsideTouchable(true);

                    sortAdapter = new CategoryAdapter(context, sorts);
                    lv.setAdapter(sortAdapter);

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                tvSort.setText("排序选择");
                            } else {
                                tvSort.setText(sorts.get(position).getName());
                            }
                            sortAdapter.setId(sorts.get(position).getId());
                            page = 1;
                            demandList();
                            pwSort.dismiss();
                        }
                    });

                    pwSort.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1f);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Refreshes the logged-in member's cached data; with no stored userId (-1) it makes no
     * request.
     */
    private void userInformation() {
        if (getSpf("userId", -1) != -1) {
            RetrofitUtils.getService().queryUserMes(getSpf("userId", -1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<JsonElement>() {
                        @Override
                        public void onNext(JsonElement value) {
                            super.onNext(value);
                            // An answer without a member (JSON null, or a refusal) is not cached.
                            if (JsonUtils.isNotEmpty(value) && JsonUtils.isNotEmpty(value.getAsJsonObject().get("member"))) {

                                // The member JSON is cached as a string in preferences so other
                                // screens can rebuild the User from it.
                                setSpf("userData", value.getAsJsonObject()
                                        .get("member").toString());

                                if (!TextUtils.isEmpty(value.getAsJsonObject().get("member").toString())) {
                                    User user = new Gson().fromJson(value.getAsJsonObject()
                                            .get("member"), User.class);
                                    // A member flagged with isKick == 1 is logged out locally: the
                                    // id, cached data and login flag just written are all reset.
                                    if (user.getIsKick() == 1) {
                                        setSpf("userId", -1);
                                        setSpf("userData", "");
                                        setSpf("isLogin", false);
                                    }
                                }

                                // The credit value is cached as its JSON text, so a string value
                                // keeps its quotes in preferences.
                                setSpf("userCredit", value.getAsJsonObject()
                                        .get("credit").toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    /**
     * Rebuilds the requirement types as the fixed id-0 entry followed by the server's
     * "reqtypeList"; the popup is built only once data arrives, so the header does nothing before
     * that.
     */
    private void reqTypeList() {

        requirements.clear();

        // This leading id-0 entry lines up with the popup's position-0 reset branch and with the 0
        // sent when no type is chosen.
        Category category = new Category();
        category.setId(0);
        category.setName("全部");
        requirements.add(category);

        RetrofitUtils.getService().queryReqTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            List<Category> temp = new Gson().fromJson(JsonUtils.getArray(value, "reqtypeList"),
                                    new TypeToken<List<Category>>() {
                                    }.getType());
                            requirements.addAll(temp);
                            initPopupWindow(pwRequirement, 0);
                        }
                    }
                });
    }

    /**
     * Same flow as reqTypeList for industries, read from "indtypeList" and feeding the industry
     * popup.
     */
    private void indTypeList() {

        industries.clear();

        Category category = new Category();
        category.setId(0);
        category.setName("全部");
        industries.add(category);

        RetrofitUtils.getService().queryIndTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            List<Category> temp = new Gson().fromJson(JsonUtils.getArray(value, "indtypeList"),
                                    new TypeToken<List<Category>>() {
                                    }.getType());
                            industries.addAll(temp);
                            initPopupWindow(pwIndustry, 1);
                        }
                    }
                });
    }

    /**
     * Builds the two-level province/city picker lists from the province string array, putting a
     * "全部" entry first at both levels.
     */
    private void initArea() {
        String[] province = getResources().getStringArray(R.array.province);

        options1Items = new ArrayList<>();
        options2Items = new ArrayList<>();

        options1Items.add("全部");
        ArrayList<String> all = new ArrayList<>();
        all.add("全部");
        options2Items.add(all);

        // An entry with ";" is split into a province name and its cities; for example "P;X,Y" adds
        // "P" and the city list ["全部", "X", "Y"], and "P;X" adds ["全部", "X"].
        for (String str : province) {
            if (str.contains(";")) {
                options1Items.add(str.split(";")[0]);
                String cities = str.split(";")[1];
                if (cities.contains(",")) {
                    ArrayList<String> t = new ArrayList<>(Arrays.asList(cities.split(",")));
                    t.add(0, "全部");
                    options2Items.add(t);
                } else {
                    ArrayList<String> t = new ArrayList<>();
                    t.add("全部");
                    t.add(cities);
                    options2Items.add(t);
                }
            } else {
                // An entry without ";" is a province with no listed cities, so it becomes its own
                // only city; "P" adds "P" and ["全部", "P"].
                options1Items.add(str);
                ArrayList<String> t = new ArrayList<>();
                t.add("全部");
                t.add(str);
                options2Items.add(t);
            }
        }
    }

    /**
     * Builds the region picker; a selection stores the two indices, updates the header text and
     * reloads page 1, and the indices are later turned back into names in demandList.
     */
    private void initPicker() {
        pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                province = options1;
                city = options2;

                // Header text follows the most specific real choice: default title for province 0,
                // the province name for city 0, otherwise the city name; picking indices 2 and 0
                // shows options1Items.get(2).
                if (province == 0) {
                    tvArea.setText("所在地区");
                } else {
                    if (city == 0) {
                        tvArea.setText(options1Items.get(options1));
                    } else {
                        tvArea.setText(options2Items.get(options1).get(options2));
                    }
                }

                page = 1;
                demandList();
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build();

        // The picker is given the lists themselves, so initArea must have filled them before this
        // call.
        pvOptions.setPicker(options1Items, options2Items);
    }

    private void areaTypeList() {
        areas.clear();

        Category category = new Category();
        category.setId(0);
        category.setName("全部");
        areas.add(category);

        RetrofitUtils.getService().queryAreaTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            List<Category> temp = new Gson().fromJson(JsonUtils.getArray(value, "areaList"),
                                    new TypeToken<List<Category>>() {
                                    }.getType());
                            areas.addAll(temp);
                            initPopupWindow(pwArea, 2);
                        }
                    }
                });
    }

    /**
     * The sort choices are fixed, so the popup is built straight away instead of after a request.
     */
    private void sortList() {
        sorts = new ArrayList<>();

        Category c0 = new Category();
        c0.setName("按时间");
        c0.setId(0);
        sorts.add(c0);

        Category c1 = new Category();
        c1.setName("按积分");
        c1.setId(1);
        sorts.add(c1);

        initPopupWindow(pwSort, 3);
    }

    /**
     * Builds the list request from the search text, every filter and the page number, then either
     * replaces or appends the rows depending on page.
     */
    private void demandList() {

        // Page 1 means a fresh query, so the requests still in flight and the old rows are dropped
        // and the adapter is told right away. The list empties even if the request then fails.
        if (page == 1) {
            // clear() disposes the tracked requests but leaves the container usable, so the
            // request started below can still be added; dispose() would cancel every later one at
            // once.
            demandRequests.clear();
            demands.clear();
            if (dAdapter != null) {
                dAdapter.notifyDataSetChanged();
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(search)) {
            map.put("title", search);
        }
        // A filter whose adapter is not built yet is sent as 0, the same id as the no-filter
        // entry.
        map.put("reqtypeid", reqAdapter == null ? 0 : reqAdapter.getId());
        map.put("indtypeid", indAdapter == null ? 0 : indAdapter.getId());
        // Region filters are sent as names, not indices; with both indices at 0 the request
        // carries the "全部" entries of both levels.
        map.put("province", options1Items.get(province));
        map.put("city", options2Items.get(province).get(city));
        map.put("type", sortAdapter == null ? 0 : sortAdapter.getId());
        map.put("page", page);
        map.put("rows", Constants.PAGE_SIZE);

        RetrofitUtils.getService().queryRequirement(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Each request is tracked so a later page-1 query can cancel it before its
                        // rows are added to the new list.
                        demandRequests.add(d);
                    }

                    @Override
                    public void onNext(JsonElement value) {
                        // The refresh spinner is stopped on both success and error; the null check
                        // covers responses arriving after the views are gone.
                        if (srl != null) {
                            srl.setRefreshing(false);
                        }
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            List<Demand> temp = new Gson().fromJson(value.getAsJsonObject().get("rows"),
                                    new TypeToken<List<Demand>>() {
                                    }.getType());
                            // The empty image shows only when the first page comes back empty; an
                            // empty later page keeps the rows already shown.
                            if (page == 1 && (temp == null || temp.size() == 0)) {
                                ivEmpty.setVisibility(View.VISIBLE);
                            } else {
                                ivEmpty.setVisibility(View.GONE);
                            }
                            if (temp != null) {
                                // An empty later page steps the counter back so the next scroll
                                // asks for the same page again; from page 3 with no rows, page
                                // goes back to 2 and the next load-more requests 3 again.
                                if (page > 1 && temp.size() == 0) {
                                    page--;
                                } else {
                                    demands.addAll(temp);

                                    // The adapter and its click listener are made on the first
                                    // successful response and reused afterwards, which keeps one
                                    // touch listener on the list.
                                    if (dAdapter == null) {
                                        dAdapter = new DemandAdapter(getActivity(), demands);
                                        rvDemand.setAdapter(dAdapter);
                                        rvDemand.addOnItemTouchListener(new RecyclerItemClickListener(context, rvDemand,
                                                new RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position) {
                                                        Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
                                                        // The detail screen gets the demand id and the id of
                                                        // the member who posted it, both read from the
                                                        // clicked row.
                                                        intent.putExtra("demandId", demands.get(position).getId());
                                                        intent.putExtra("userId", demands.get(position).getMember().getId());
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void onLongItemClick(View view, int position) {

                                                    }
                                                }));
                                    } else {
                                        dAdapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        } else {
                            // A response that JsonUtils counts as empty is shown as a data error,
                            // and the list keeps what it had.
                            shortToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (srl != null) {
                            srl.setRefreshing(false);
                        }
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }

    /**
     * Returning to this screen refreshes the cached user record and reloads the list from page 1,
     * so changes made on other screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        userInformation();
        page = 1;
        demandList();
    }

    @OnClick({R.id.iv_left, R.id.tv_requirement, R.id.tv_industry, R.id.tv_area,
            R.id.tv_sort, R.id.iv_right})
    public void onViewClicked(View view) {
        // Routes header taps; both icons need a login and send the user to LoginActivity when the
        // "isLogin" flag is false.
        switch (view.getId()) {
            case R.id.iv_left:
                if (getSpf("isLogin", false)) {
                    startActivity(new Intent(getActivity(), UserActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.tv_requirement:
                if (pwRequirement != null) {
                    // The page is dimmed before the popup opens; the popup's dismiss listener
                    // restores it.
                    backgroundAlpha(0.9f);
                    pwRequirement.showAsDropDown(view);
                }
                break;
            case R.id.tv_industry:
                if (pwIndustry != null) {
                    backgroundAlpha(0.9f);
                    pwIndustry.showAsDropDown(view);
                }
                break;
            case R.id.tv_area:
                if (pvOptions != null) {
                    // The picker opens on the current indices, so it shows the active region
                    // instead of the first entry.
                    pvOptions.setSelectOptions(province, city);
                    pvOptions.show();
                }
                break;
            case R.id.tv_sort:
                if (pwSort != null) {
                    backgroundAlpha(0.9f);
                    pwSort.showAsDropDown(view);
                }
                break;
            case R.id.iv_right:
                if (getSpf("isLogin", false)) {
                    startActivity(new Intent(getActivity(), DemandAddActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

}
