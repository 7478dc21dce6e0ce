/*
 * Loads the image with Picasso, which shows ic_error if the load fails, and finishes the activity
 * on a tap.
 */
package com.callezo.fta.module.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.callezo.fta.R;
import com.callezo.library.module.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * Shows the image whose URL is the "image" extra; a tap closes it.
 */
public class ImageActivity extends BaseActivity {

    @BindView(R.id.iv_image)
    ImageView ivImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("image");
        // A null or empty URL skips Picasso and shows ic_error at once.
        if (TextUtils.isEmpty(url)) {
            ivImage.setImageResource(R.mipmap.ic_error);
        } else {
            Picasso.with(context).load(url).error(R.mipmap.ic_error).into(ivImage);
        }
    }

    @OnClick(R.id.iv_image)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }
}
