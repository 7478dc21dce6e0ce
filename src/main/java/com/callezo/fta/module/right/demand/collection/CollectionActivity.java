/*
 * Shows the user's saved demands as a paged, swipe-refreshable list. Tapping an entry opens the
 * demand's detail screen, and an edit mode lets the user select entries and delete them. Every
 * load goes through collectionList, which the refresh gesture, the end-of-list scroll listener,
 * onResume and a successful delete all call after setting the page counter. Page 1 clears the
 * shared collections list and later pages append to it. The adapter is built around that same list
 * on the first response with rows, so later loads only notify it. The edit button toggles isEdit
 * and, once entries are selected, hands off to deleteCollection, which reloads from page 1 on
 * success.
 */
package com.callezo.fta.module.right.demand.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.callezo.fta.R;
import com.callezo.fta.module.right.demand.detail.DemandDetailActivity;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.widget.EndlessRecyclerOnScrollListener;
import com.callezo.library.widget.RecyclerItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity {

    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.rv_collection)
    RecyclerView rvCollection;
    @BindView(R.id.iv_empty)
    ImageView ivEmpty;

    /**
     * Read by the item click handler to choose between toggling a selection and opening details,
     * and kept in step with the adapter's setEdit and the button label.
     */
    private boolean isEdit = false;
    /**
     * Null until the first load that returns rows; until then the edit button does nothing.
     */
    private CollectionAdapter cAdapter;
    /**
     * The single list backing the adapter; it is cleared and appended in place rather than
     * replaced, so the adapter always sees the current rows.
     */
    private List<Collection> collections;

    /**
     * One-based page number sent to the server; load-more raises it before fetching, and a
     * past-the-end response lowers it back.
     */
    private int page = 1;

    @OnClick({R.id.iv_left, R.id.tv_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_edit:
                if (cAdapter != null) {
                    // A second tap in edit mode only leaves edit mode when nothing is selected;
                    // otherwise it deletes, and edit mode stays on until the server confirms.
                    if (isEdit) {
                        //无选中则退出编辑，否则删除选中项
                        if (cAdapter.getIds().size() == 0) {
                            isEdit = false;
                            cAdapter.setEdit(false);
                            cAdapter.notifyDataSetChanged();
                            TextView tv = (TextView) view;
                            tv.setText("编辑");
                        } else {
                            TextView tv = (TextView) view;
                            deleteCollection(tv);
                        }
                    } else {
                        //编辑
                        isEdit = true;
                        cAdapter.setEdit(true);
                        cAdapter.notifyDataSetChanged();
                        TextView tv = (TextView) view;
                        tv.setText("删除");
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        collections = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rvCollection.setLayoutManager(llm);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, which makes collectionList clear the list.
                page = 1;
                collectionList();
            }
        });
        rvCollection.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int currentPage) {
                // The listener's currentPage is not used; the activity keeps its own counter.
                page++;
                collectionList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page each time the screen comes to the front, including right
        // after onCreate, so changes made on other screens show up.
        page = 1;
        collectionList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collection;
    }

    /**
     * 收藏列表
     */
    private void collectionList() {
        // The list is cleared before the request is sent, so it shows empty while the first page
        // loads and stays empty if the load fails.
        if (page == 1) {
            collections.clear();
            if (cAdapter != null)
                cAdapter.notifyDataSetChanged();
        }
        // The user id is read from shared preferences with -1 as the default when it is absent.
        // The value is read as an Integer, so the stored value must be an int. page asks for the
        // page that load-more has reached.
        RetrofitUtils.getService()
                .queryCollection(getSpf("userId", -1), page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        // Stops the refresh spinner on any response, whether or not the body is
                        // usable.
                        srl.setRefreshing(false);
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            Gson gson = new Gson();
                            // Rows are parsed into Collection objects from the "rows" member of
                            // the response object.
                            List<Collection> temp = gson.fromJson(value.getAsJsonObject().get("rows"), new TypeToken<List<Collection>>() {
                            }.getType());
                            // The empty image appears only when the first page has no rows; an
                            // empty later page hides it.
                            if (page == 1 && (temp == null || temp.size() == 0))
                                ivEmpty.setVisibility(View.VISIBLE);
                            else
                                ivEmpty.setVisibility(View.GONE);
                            if (temp != null) {
                                // For a later page, a server "total" already covered by the rows
                                // held means the page is past the end. Its rows are dropped and
                                // the counter steps back, so the next scroll asks for the same
                                // page again. For example, total 20 with 20 rows loaded and page
                                // raised to 3 leaves page at 2.
                                if (page > 1 && value.getAsJsonObject().get("total").getAsInt() <= collections.size()) {
                                    page--;
                                } else {
                                    collections.addAll(temp);
                                    // The adapter and its click listener are created once, on the
                                    // first response with rows, because each
                                    // addOnItemTouchListener call adds another handler.
                                    if (cAdapter == null) {
                                        cAdapter = new CollectionAdapter(CollectionActivity.this, collections);
                                        rvCollection.setAdapter(cAdapter);
                                        rvCollection.addOnItemTouchListener(new RecyclerItemClickListener(context, rvCollection, new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                if (isEdit) {
                                                    // In edit mode a tap toggles this row's id in the
                                                    // adapter's selection, then redraws so the adapter
                                                    // can show the change.
                                                    if (cAdapter.getIds().contains(collections.get(position).getId())) {
                                                        // Wrapping the id in Integer makes remove work by
                                                        // value; on a List, an int argument would pick the
                                                        // remove-by-index overload.
                                                        cAdapter.getIds().remove(Integer.valueOf(collections.get(position).getId()));
                                                    } else {
                                                        cAdapter.getIds().add(collections.get(position).getId());
                                                    }
                                                    cAdapter.notifyDataSetChanged();
                                                } else {
                                                    // Outside edit mode a tap opens the demand this
                                                    // entry points to, passing its requirement id rather
                                                    // than the collection id.
                                                    Intent intent = new Intent(CollectionActivity.this, DemandDetailActivity.class);
                                                    intent.putExtra("demandId", collections.get(position).getRequirementId());
                                                    startActivity(intent);
                                                }
                                            }

                                            // Long presses are ignored.
                                            @Override
                                            public void onLongItemClick(View view, int position) {

                                            }
                                        }));
                                    } else {
                                        cAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            // A null or empty body leaves the list as it was and only shows a data
                            // error.
                            shortToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures stop the spinner and show a network error; the list
                        // keeps the rows it already had.
                        srl.setRefreshing(false);
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }

    /**
     * 删除收藏
     */
    private void deleteCollection(final TextView tvEdit) {
        // Builds a comma-separated id string by adding a comma after each id and then cutting off
        // the last one. For example, selected ids 3 and 7 give "3,7," and then "3,7".
        String ids = "";
        for (Integer i : cAdapter.getIds()) {
            ids += i + ",";
        }
        // The substring needs at least one id, which the caller ensures by only deleting when the
        // selection is non-empty.
        RetrofitUtils.getService().delCollection(ids.substring(0, ids.length() - 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            // Only a "type" of 1 counts as success. Edit mode is cleared and the
                            // list reloaded from page 1, so the deleted rows disappear from what
                            // the server returns. Leaving edit mode clears the selected ids.
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                shortToast("删除成功");
                                isEdit = false;
                                cAdapter.setEdit(false);
                                cAdapter.notifyDataSetChanged();
                                tvEdit.setText("编辑");
                                page = 1;
                                collectionList();
                            } else if (JsonUtils.isNotEmpty(value.getAsJsonObject().get("message")))
                                shortToast(value.getAsJsonObject().get("message").getAsString());
                            else
                                shortToast(R.string.data_error);
                        } else
                            shortToast(R.string.data_error);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }
}
