/*
 * Shows the signed-in member's profile and credit progress, read from cached preferences, above
 * one list that switches between the demands the member published and those the member replied to.
 * Both lists share one RecyclerView, one page counter and one set of in-flight requests.
 * publishList and replyList each load one page into their own backing list and adapter, and at
 * page 1 they first cancel pending requests and empty that list. Swipe-to-refresh and the tab
 * labels reset the page to 1, scrolling to the end increments it, and isPublish picks which loader
 * runs.
 */
package com.callezo.fta.module.right.user.reward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.callezo.fta.R;
import com.callezo.fta.module.right.demand.Demand;
import com.callezo.fta.module.right.demand.DemandAdapter;
import com.callezo.fta.module.right.demand.add.DemandAddActivity;
import com.callezo.fta.module.right.demand.detail.DemandDetailActivity;
import com.callezo.fta.module.right.user.Credit;
import com.callezo.fta.module.right.user.User;
import com.callezo.fta.util.Constants;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.utils.CircleTransform;
import com.callezo.library.widget.EndlessRecyclerOnScrollListener;
import com.callezo.library.widget.RecyclerItemClickListener;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RewardActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.tv_min)
    TextView tvMin;
    @BindView(R.id.tv_max)
    TextView tvMax;
    @BindView(R.id.sb_exp)
    SeekBar sbExp;
    @BindView(R.id.tv_center)
    TextView tvCenter;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.tv_publish)
    TextView tvPublish;
    @BindView(R.id.tv_reply)
    TextView tvReply;
    @BindView(R.id.iv_empty)
    ImageView ivEmpty;
    @BindView(R.id.rv_demand)
    RecyclerView rvDemand;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;

    /**
     * Parsed from the cached userData in onCreate; both loaders read its id, so they must not run
     * before it is set.
     */
    private User user;
    /**
     * Adapters are created lazily on the first page response of their tab and bound to publishs or
     * replies; later pages are added to that same list instance and then shown with
     * notifyDataSetChanged.
     */
    private DemandAdapter pdAdapter;
    private DemandAdapter rdAdapter;
    private List<Demand> publishs;
    private List<Demand> replies;
    /**
     * True while the published tab is active; refresh, load-more, the tab labels and the row click
     * all branch on it.
     */
    private boolean isPublish = true;
    /** The list requests in flight; a reload from page 1 (refresh or tab switch) disposes them. */
    private final CompositeDisposable listRequests = new CompositeDisposable();
    /**
     * One-based page number sent with each request and shared by both tabs: load-more increments
     * it, refresh and tab switches set it back to 1, and an empty later page steps it back down.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSpf returns the given default, an empty string here, when nothing is cached under the
        // key.
        String userData = getSpf("userData", "");
        // Without cached user data there is no member whose demands could be listed, so the
        // screen closes.
        if (!TextUtils.isEmpty(userData)) {
            user = new Gson().fromJson(userData, User.class);
            // The avatar is only requested when a URL is cached; a failed load falls back to the
            // user_default image, cropped to a circle like a loaded one.
            if (!TextUtils.isEmpty(user.getHeadimg())) {
                Picasso.with(context).load(user.getHeadimg())
                        .error(R.mipmap.user_default)
                        .transform(new CircleTransform())
                        .into(ivHead);
            }
            tvName.setText(user.getName());
            tvIntegral.setText("拥有积分：" + user.getScore() + "分");

            String userCredit = getSpf("userCredit", "");
            if (!TextUtils.isEmpty(userCredit)) {
                Credit credit = new Gson().fromJson(userCredit, Credit.class);

                // A negative credit value has no level range, so only that value is shown and the
                // bar is hidden, leaving the max and level labels unset.
                if (user.getCreditExp() < 0) {
                    tvMin.setText(user.getCreditExp() + "");
                    sbExp.setVisibility(View.GONE);
                } else {
                    tvMin.setText(credit.getMinExp() + "");
                    tvMax.setText(credit.getMaxExp() + "");
                    tvLevel.setText(credit.getLevel() + "");
                    // The bar counts from the level's lower bound: with minExp 100, maxExp 300 and
                    // creditExp 150 the max becomes 200 and the progress 50, a quarter of the way.
                    sbExp.setMax(credit.getMaxExp() - credit.getMinExp());
                    sbExp.setProgress(user.getCreditExp() - credit.getMinExp());
                }
            }
        } else {
            shortToast("请先登录");
            finish();
            // Returning here keeps the list setup and first load, which need user, from running on
            // a closing screen.
            return;
        }

        publishs = new ArrayList<>();
        replies = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rvDemand.setLayoutManager(llm);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads only the active tab from its first page.
                page = 1;
                if (isPublish) {
                    publishList();
                } else {
                    replyList();
                }
            }
        });

        rvDemand.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int currentPage) {
                // Load-more advances the shared counter itself, so the next page is asked for
                // whichever tab is showing.
                page++;
                if (isPublish) {
                    publishList();
                } else {
                    replyList();
                }
            }
        });

        // The screen opens on the published tab, matching the initial value of isPublish.
        publishList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reward;
    }

    private void publishList() {
        // On a first-page load, clearing listRequests disposes every pending list request, so a
        // late reply from the other tab or an older page cannot append rows; the list is emptied
        // and the adapter told at once so stale rows disappear before the new page arrives.
        if (page == 1) {
            listRequests.clear();
            publishs.clear();
            if (pdAdapter != null) {
                pdAdapter.notifyDataSetChanged();
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("userid", user.getId());
        map.put("page", page);
        // The server gets the member id, the one-based page and the page size under the key rows.
        map.put("rows", Constants.PAGE_SIZE);

        RetrofitUtils.getService().queryMyRequirement(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Registering each subscription lets the next first-page load cancel it.
                        listRequests.add(d);
                    }

                    @Override
                    public void onNext(JsonElement element) {
                        // The refresh spinner is stopped before any parsing, so it also stops when
                        // the reply is unusable.
                        srl.setRefreshing(false);
                        super.onNext(element);
                        if (JsonUtils.isNotEmpty(element)) {
                            // Only the rows array of the reply object is read into Demand objects.
                            List<Demand> temp = new Gson().fromJson(element.getAsJsonObject().get("rows"), new TypeToken<List<Demand>>() {
                            }.getType());
                            // The empty image is only shown when the first page has no rows; an
                            // empty later page leaves the rows already loaded visible.
                            if (page == 1 && (temp == null || temp.size() == 0)) {
                                ivEmpty.setVisibility(View.VISIBLE);
                            } else {
                                ivEmpty.setVisibility(View.GONE);
                            }
                            if (temp != null) {
                                if (page > 1 && temp.size() == 0) {
                                    // Stepping back keeps the counter on the last page that had
                                    // rows: if page 3 comes back empty, page returns to 2 and the
                                    // next scroll asks for 3 again.
                                    page--;
                                } else {
                                    publishs.addAll(temp);
                                    if (pdAdapter == null) {
                                        // The adapter is created even for an empty first page, so
                                        // later pages and refreshes reuse it.
                                        pdAdapter = new DemandAdapter(RewardActivity.this, publishs);
                                        rvDemand.setAdapter(pdAdapter);
                                        // This listener stays on the RecyclerView and is never
                                        // removed; the other list adds its own. A tap goes to the
                                        // first listener that takes it, which looks the row up in
                                        // the list shown at tap time.
                                        rvDemand.addOnItemTouchListener(new RecyclerItemClickListener(context, rvDemand, new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int pos) {
                                                Intent intent = new Intent(getApplication(), DemandDetailActivity.class);
                                                // The item is looked up in the list shown now,
                                                // which until a switched tab's rows arrive is the
                                                // previous one.
                                                intent.putExtra("demandId", rvDemand.getAdapter() == pdAdapter ? publishs.get(pos).getId() : replies.get(pos).getId());
                                                // The tab flag is read at tap time, so it describes
                                                // the tab selected then, not the list the row came
                                                // from.
                                                intent.putExtra("isPublish", isPublish);
                                                intent.putExtra("userId", (int) getSpf("userId", -1));
                                                intent.putExtra("from", 1);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onLongItemClick(View view, int pos) {
                                            }
                                        }));
                                    } else {
                                        // Re-setting the adapter puts this tab's list back after
                                        // the other tab's adapter was shown.
                                        rvDemand.setAdapter(pdAdapter);
                                        pdAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            // A reply that fails JsonUtils.isNotEmpty leaves the list unchanged
                            // and only shows the data error toast.
                            shortToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner stops and the list keeps whatever it already
                        // held.
                        srl.setRefreshing(false);
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }

    /**
     * Same flow as publishList, but against the endpoint for demands the member commented on,
     * filling replies and rdAdapter.
     */
    private void replyList() {
        if (page == 1) {
            listRequests.clear();
            replies.clear();
            if (rdAdapter != null) {
                rdAdapter.notifyDataSetChanged();
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("userid", user.getId());
        map.put("page", page);
        map.put("rows", Constants.PAGE_SIZE);

        RetrofitUtils.getService().queryMyRequirementComment(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        listRequests.add(d);
                    }

                    @Override
                    public void onNext(JsonElement element) {
                        srl.setRefreshing(false);
                        super.onNext(element);
                        if (JsonUtils.isNotEmpty(element)) {
                            List<Demand> temp = new Gson().fromJson(element.getAsJsonObject().get("rows"),
                                    new TypeToken<List<Demand>>() {
                                    }.getType());
                            if (page == 1 && (temp == null || temp.size() == 0)) {
                                ivEmpty.setVisibility(View.VISIBLE);
                            } else {
                                ivEmpty.setVisibility(View.GONE);
                            }
                            if (temp != null) {
                                if (page > 1 && temp.size() == 0) {
                                    page--;
                                } else {
                                    replies.addAll(temp);
                                    if (rdAdapter == null) {
                                        rdAdapter = new DemandAdapter(RewardActivity.this, replies);
                                        rvDemand.setAdapter(rdAdapter);
                                        // Its click code matches the published tab's listener, so
                                        // whichever of the two handles a tap, the row is resolved
                                        // against the adapter currently set on the RecyclerView.
                                        rvDemand.addOnItemTouchListener(new RecyclerItemClickListener(context, rvDemand, new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int pos) {
                                                Intent intent = new Intent(getApplication(), DemandDetailActivity.class);
                                                intent.putExtra("demandId", rvDemand.getAdapter() == pdAdapter ? publishs.get(pos).getId() : replies.get(pos).getId());
                                                intent.putExtra("isPublish", isPublish);
                                                intent.putExtra("userId", (int) getSpf("userId", -1));
                                                intent.putExtra("from", 1);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onLongItemClick(View view, int pos) {
                                            }
                                        }));
                                    } else {
                                        rvDemand.setAdapter(rdAdapter);
                                        rdAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            shortToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        srl.setRefreshing(false);
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }

    /**
     * The back arrow closes the screen and the right icon opens the screen for adding a demand;
     * the two tab labels switch lists.
     */
    @OnClick({R.id.iv_left, R.id.iv_right, R.id.tv_publish, R.id.tv_reply})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(getApplication(), DemandAddActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_publish:
                // A tap on the tab already active does nothing, so it neither reloads nor resets
                // the page.
                if (!isPublish) {
                    isPublish = true;
                    // The active tab label turns green and the other black.
                    tvPublish.setTextColor(getResources().getColor(R.color.green));
                    tvReply.setTextColor(getResources().getColor(R.color.black));
                    // Starting from page 1 makes the loader cancel pending requests and empty this
                    // tab's list before fetching.
                    page = 1;
                    publishList();
                }
                break;
            case R.id.tv_reply:
                if (isPublish) {
                    isPublish = false;
                    tvPublish.setTextColor(getResources().getColor(R.color.black));
                    tvReply.setTextColor(getResources().getColor(R.color.green));
                    page = 1;
                    replyList();
                }
                break;
        }
    }
}
