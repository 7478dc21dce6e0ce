/*
 * Shows one message passed in as JSON through the launching intent, then tells the server it has
 * been read. onCreate parses the extra into a Message, fills the title, time, content, experience
 * and points views, and calls messageRead with the message id. With a missing or empty extra the
 * views stay blank and no read request goes out. The back arrow only finishes the screen.
 */
package com.callezo.fta.module.right.user.message.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.callezo.fta.R;
import com.callezo.fta.module.right.user.message.Message;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageDetailActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_exp)
    TextView tvExp;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The message arrives as a JSON string under the intent extra key messageData; malformed
        // JSON makes Gson throw here, before any view is filled.
        String messageData = getIntent().getStringExtra("messageData");

        if (!TextUtils.isEmpty(messageData)) {

            Message message = new Gson().fromJson(messageData, Message.class);

            tvTitle.setText(message.getTitle());

            // The "HH" pattern gives a 24-hour clock, so 14:05 and 02:05 stay apart.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // createTime is taken as milliseconds since the epoch, the unit java.util.Date
            // expects, and is printed in the device's default locale and time zone.
            tvDate.setText(sdf.format(new Date(message.getCreateTime())));
            tvContent.setText(message.getContent());
            // Experience gets a leading plus sign, so an exp of 5 shows as "+5" followed by the
            // index label.
            tvExp.setText("+" + message.getExp() + "诚信指数");
            tvIntegral.setText(message.getScore() + "积分");

            messageRead(message.getId());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    private void messageRead(final int id) {
        // The read flag is sent on the io scheduler and the reply comes back on the main thread;
        // nothing beyond BaseObserver's own handling is done with the reply.
        RetrofitUtils.getService().isRead(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement element) {
                        super.onNext(element);
                    }
                });
    }

    @OnClick(R.id.iv_left)
    public void onViewClicked() {
        finish();
    }
}
