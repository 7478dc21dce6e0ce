/*
 * Lists the user's messages page by page, with pull-to-refresh and endless scrolling; a tap opens
 * a detail screen and a long press offers deletion. The page counter is shared by every entry
 * point: refresh, resume and a successful delete reset it to 1, and scrolling increments it before
 * messageList runs. messageList clears the list for page 1 and appends later pages to it. The
 * adapter and its item listener are created on the first non-empty response; after that, responses
 * only notify the adapter. Because the same list object is handed to the adapter, changes to
 * messages show up after a notify.
 */
package com.callezo.fta.module.right.user.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.callezo.fta.R;
import com.callezo.fta.module.right.user.message.detail.MessageDetailActivity;
import com.callezo.fta.util.Constants;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.widget.EndlessRecyclerOnScrollListener;
import com.callezo.library.widget.RecyclerItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseActivity {
    @BindView(R.id.rv_message)
    RecyclerView rvMessage;
    @BindView(R.id.iv_empty)
    ImageView ivEmpty;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;

    private MessageAdapter mAdapter;
    /**
     * One-based page number sent with each request; it is also lowered again when a later page
     * brings nothing new.
     */
    private int page = 1;
    private List<Message> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = new ArrayList<>();

        LinearLayoutManager llm = new LinearLayoutManager(context);
        rvMessage.setLayoutManager(llm);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from the first page, which also clears the current rows.
                page = 1;
                messageList();
            }
        });

        rvMessage.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int currentPage) {
                // The listener's currentPage is ignored; the activity's own counter decides which
                // page is requested.
                page++;
                messageList();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloading on every resume covers both the first display and the return from the detail
        // screen.
        page = 1;
        messageList();
    }

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    /**
     * 消息列表
     */
    private void messageList() {
        // On page 1 the old rows are cleared and the adapter is notified at once. The adapter is
        // still null before the first successful response, hence the check.
        if (page == 1) {
            messages.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        // The user id stored in preferences, or -1 when none is stored.
        map.put("userid", getSpf("userId", -1));
        map.put("page", page);
        map.put("rows", Constants.PAGE_SIZE);

        RetrofitUtils.getService().queryMyMessage(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        // The spinner stops on both success and error, whatever the content of the
                        // response.
                        srl.setRefreshing(false);

                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {

                            List<Message> temp = new Gson().fromJson(value.getAsJsonObject().get("rows")
                                    , new TypeToken<List<Message>>() {
                                    }.getType());

                            // The empty image appears only when the first page comes back empty;
                            // an empty later page leaves the loaded rows visible.
                            if (page == 1 && (temp == null || temp.size() == 0)) {
                                ivEmpty.setVisibility(View.VISIBLE);
                            } else {
                                ivEmpty.setVisibility(View.GONE);
                            }

                            if (temp != null) {
                                // When a later page is requested but the total is already loaded,
                                // the increment is undone. E.g. total 20 with 20 loaded on page 3
                                // falls back to page 2, so nothing is appended twice.
                                if (page > 1 && value.getAsJsonObject().get("total").getAsInt() <= messages.size()) {
                                    page--;
                                } else {
                                    messages.addAll(temp);

                                    // The adapter and item listener are set up once; adding the
                                    // listener on every load would open the detail screen several
                                    // times per tap.
                                    if (mAdapter == null) {
                                        mAdapter = new MessageAdapter(context, messages);
                                        rvMessage.setAdapter(mAdapter);

                                        rvMessage.addOnItemTouchListener(new RecyclerItemClickListener(context, rvMessage, new RecyclerItemClickListener.OnItemClickListener() {
                                            public void onItemClick(View view, int position) {

                                                Intent intent = new Intent(getApplication(), MessageDetailActivity.class);
                                                // The message is passed to the detail screen as JSON
                                                // under "messageData".
                                                intent.putExtra("messageData", new Gson().toJson(messages.get(position)));
                                                startActivity(intent);
                                            }

                                            public void onLongItemClick(View view, final int position) {
                                                new AlertDialog.Builder(context)
                                                        .setTitle("是否删除消息？")
                                                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The id is read from messages when "delete" is
                                                                // pressed, using the position captured at the long
                                                                // press.
                                                                messageDelete(messages.get(position).getId());
                                                            }
                                                        }).setNegativeButton("取消", null).show();
                                            }
                                        }));
                                    } else {
                                        mAdapter.notifyDataSetChanged();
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
     * 删除消息
     */
    private void messageDelete(int id) {

        // Only the message id is sent; the list is not changed locally.
        RetrofitUtils.getService().deleteMes(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {

                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {

                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                shortToast("删除成功");
                                // After a successful delete the whole list is reloaded from the
                                // first page instead of removing the row in place.
                                page = 1;
                                messageList();
                            } else {
                                // The server message is shown only when the key exists and is not
                                // JSON null; otherwise a generic error is shown.
                                if (value.getAsJsonObject().get("message") != null
                                        && !value.getAsJsonObject().get("message").isJsonNull()) {
                                    shortToast(value.getAsJsonObject().get("message").getAsString());
                                } else {
                                    shortToast(R.string.data_error);
                                }
                            }
                        } else {
                            shortToast(R.string.data_error);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        super.onError(e);
                        // Network failures on delete only show a toast, and the list stays as it
                        // is.
                        shortToast(R.string.network_error);
                    }
                });
    }
}
