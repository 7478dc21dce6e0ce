/*
 * Lists the replies of one demand and lets the demand's owner adopt one of them or report replies.
 * onBindViewHolder reads each reply from demand.getCommentMemberList(). It shows or hides the
 * adopted mark and the adopt and report actions from the demand's adopt id and the reply's
 * reported flag. A click goes through params, which builds the request body, and send, which runs
 * the Retrofit call on the io scheduler and handles the answer on the main thread. A successful
 * answer changes the shared Demand or reply object in place and redraws every row, so the marks
 * update without reloading.
 */
package com.callezo.fta.module.right.demand.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.module.right.demand.Demand;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Replies of a demand. The owner (isUser) may adopt one reply or report replies while none is
 * adopted; the adopted reply is marked.
 */
public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ViewHolder> {

    private Activity activity;
    private Demand demand;
    /**
     * True when the viewer owns the demand; only then can the adopt and report actions appear.
     */
    private boolean isUser;
    /**
     * The viewer's id, sent with every adopt or report request as userid.
     */
    private int userId;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public ReplyAdapter(Activity activity, Demand demand, boolean isUser, int userId) {
        this.activity = activity;
        this.demand = demand;
        this.isUser = isUser;
        this.userId = userId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows index straight into the demand's reply list; getItemCount gives 0 for a null list,
        // so binding only happens when the list exists.
        final Demand.CommentMember reply = demand.getCommentMemberList().get(position);
        // A null or empty head image url shows the default avatar without any load. Picasso falls
        // back to the same avatar when a load fails and crops loaded images to a circle.
        if (TextUtils.isEmpty(reply.getHeadimg())) {
            holder.ivHead.setImageResource(R.mipmap.user_default);
        } else {
            Picasso.with(activity).load(reply.getHeadimg()).error(R.mipmap.user_default)
                    .transform(new CircleTransform()).into(holder.ivHead);
        }
        holder.tvName.setText(reply.getName());
        // For example, credit level 3 shows as Lv3.
        holder.tvLevel.setText("Lv" + reply.getCreditLevel());
        holder.tvContent.setText(reply.getContent());
        holder.tvTime.setText(sdf.format(new Date(reply.getCreateTime())));

        // Uses the same adopted rule as the demand list: the adopt id is non-null and above zero.
        boolean adopted = demand.getAdoptid() != null && demand.getAdoptid() > 0;
        // Only the reply whose id equals the adopt id shows the adopted mark.
        holder.tvAdopted.setVisibility(adopted && demand.getAdoptid() == reply.getId() ? View.VISIBLE : View.GONE);
        // Adopting is offered to the owner only while nothing is adopted; after a successful
        // adopt, the full redraw hides it on every row.
        holder.tvAdopt.setVisibility(isUser && !adopted ? View.VISIBLE : View.GONE);
        // Report is also hidden once a reply's reported flag is not 0, which is what a successful
        // report sets.
        holder.tvReport.setVisibility(isUser && !adopted && reply.getReported() == 0 ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind because holders are recycled; each new listener replaces
        // the old one and captures this row's reply.
        holder.tvAdopt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adopting asks for confirmation first, because by the dialog's own text it pays
                // the reward points to the replier; cancel closes the dialog and sends nothing.
                new AlertDialog.Builder(activity)
                        .setTitle("确定采纳该回复？")
                        .setMessage("采纳后悬赏积分将支付给回复者")
                        .setPositiveButton("采纳", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                send(RetrofitUtils.getService().satisfied(params(reply)), "采纳成功", reply, true);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        });
        holder.tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A report is sent at once, without a dialog, using the same parameters as adopt.
                send(RetrofitUtils.getService().report(params(reply)), "举报成功", reply, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null reply list counts as zero rows.
        return demand.getCommentMemberList() == null ? 0 : demand.getCommentMemberList().size();
    }

    /**
     * Request body shared by adopt and report: the demand id as id, the reply id as commentid and
     * the viewer as userid.
     */
    private HashMap<String, Object> params(Demand.CommentMember reply) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", demand.getId());
        map.put("commentid", reply.getId());
        map.put("userid", userId);
        return map;
    }

    /**
     * Sends an adopt or report request; on ok the rows are redrawn with the new state.
     */
    private void send(Observable<JsonElement> request, final String done,
                      final Demand.CommentMember reply, final boolean adopt) {
        // The call runs on the io scheduler and is observed on the main thread, which the toasts
        // and notifyDataSetChanged below require.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        // Each callback calls super first, so BaseObserver's own handling runs
                        // before this code.
                        super.onNext(value);
                        // Local state changes only when checkRequest accepts the answer for key
                        // type with value 1.
                        if (JsonUtils.checkRequest(value, "type", 1)) {
                            toast(done);
                            if (adopt) {
                                // Setting the adopt id on the shared Demand makes every row count
                                // as adopted, which hides all adopt and report actions and marks
                                // this reply.
                                demand.setAdoptid(reply.getId());
                            } else {
                                // Marks the reply as reported, so its report action stays hidden
                                // after the redraw.
                                reply.setReported(1);
                            }
                            // The whole list is redrawn because an adoption changes the buttons on
                            // every row, not only on the clicked one.
                            notifyDataSetChanged();
                        } else if (JsonUtils.isNotEmpty(value) && value.getAsJsonObject().has("message")) {
                            toast(value.getAsJsonObject().get("message").getAsString());
                        } else {
                            toast(activity.getString(R.string.data_error));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any error ends in the network error toast and leaves the demand and
                        // replies unchanged.
                        toast(activity.getString(R.string.network_error));
                    }
                });
    }

    private void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName, tvLevel, tvContent, tvTime, tvAdopted, tvAdopt, tvReport;

        ViewHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvLevel = (TextView) itemView.findViewById(R.id.tv_level);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvAdopted = (TextView) itemView.findViewById(R.id.tv_adopted);
            tvAdopt = (TextView) itemView.findViewById(R.id.tv_adopt);
            tvReport = (TextView) itemView.findViewById(R.id.tv_report);
        }
    }
}
