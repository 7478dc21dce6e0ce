/*
 * Shows the logged-in member's profile, read as JSON from the "userData" preference, and lets the
 * user edit the nickname, email, address, province, city and avatar. The isEdit flag switches
 * between view and edit mode. The first tap on the edit button enables the fields. The second tap
 * sends the profile to the edit endpoint and, on success, writes the user back to the preference
 * and returns to view mode. A picked or captured image is compressed into a cache file, shown and
 * uploaded. The returned URL is only stored on the shared user object until the next successful
 * save sends and persists it.
 */
package com.callezo.fta.module.right.user.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.callezo.fta.R;
import com.callezo.fta.module.right.user.User;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.utils.CircleTransform;
import com.callezo.library.utils.ImageUtils;
import com.callezo.library.utils.KeyboardUtils;
import com.callezo.library.widget.SimpleDialog;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.tv_province)
    TextView tvProvince;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.tv_name)
    TextView tvName;

    /**
     * Picker indices. initArea sets them from the stored user's province and city, so the picker
     * opens on the current values.
     */
    private int province = 0;
    private int city = 0;
    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private OptionsPickerView pvOptions;

    /**
     * While false, the three text fields are disabled and avatar taps are ignored.
     */
    private boolean isEdit;
    /**
     * Cache file holding the last picked avatar. It is rewritten for each pick and deleted in
     * onDestroy.
     */
    private File file;
    /**
     * Built from the stored JSON in onCreate. The picker callback, uploadImage and
     * updateInformation all change this one object.
     */
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userData = getSpf("userData", "");
        if (!TextUtils.isEmpty(userData)) {
            Log.i(TAG, userData);
            user = new Gson().fromJson(userData, User.class);
            // Loads the avatar only when the stored URL is non-empty. A failed load shows
            // user_default, and the image goes through CircleTransform.
            if (!TextUtils.isEmpty(user.getHeadimg()))
                Picasso.with(context).load(user.getHeadimg())
                        .error(R.mipmap.user_default)
                        .transform(new CircleTransform()).into(ivHead);
            tvName.setText(user.getLoginName());
            etNickname.setText(user.getName());
            etEmail.setText(user.getEmail());
            tvProvince.setText(user.getProvince());
            tvCity.setText(user.getCity());
            etAddress.setText(user.getArea());
        } else {
            // Without a stored member there is no profile to show or edit.
            shortToast("请先登录");
            finish();
            // Returning here keeps onCreate from reaching initArea, which reads user.
            return;
        }
        // isEdit is still false here, so the fields start disabled.
        changeEdit();
        initArea();
        initPicker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (file != null && file.exists())
            file.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick leaves the avatar and file unchanged.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case SimpleDialog.REQUEST_ALBUM:
                    // Both branches write to the same "temp" cache file and delete any old copy
                    // first.
                    file = new File(getCacheDir(), "temp");
                    if (file.exists()) file.delete();
                    try {
                        // The album result gives a content URI decoded through the
                        // ContentResolver. The camera branch instead reads a Bitmap from the
                        // "data" extra.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        bitmap = ImageUtils.imageScaleCompress(bitmap);
                        ImageUtils.bmToFile(bitmap, file);
                        if (file != null && file.exists())
                            Picasso.with(context).load(file).error(R.mipmap.user_default).transform(new CircleTransform()).into(ivHead);
                        // Upload happens only when the written file is non-empty.
                        if (file.exists() && file.length() > 0)
                            uploadImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SimpleDialog.REQUEST_CAMERA:
                    file = new File(getCacheDir(), "temp");
                    if (file.exists()) file.delete();
                    try {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        bitmap = ImageUtils.imageScaleCompress(bitmap);
                        ImageUtils.bmToFile(bitmap, file);
                        if (file != null && file.exists())
                            Picasso.with(context).load(file).error(R.mipmap.user_default).transform(new CircleTransform()).into(ivHead);
                        if (file.exists() && file.length() > 0)
                            uploadImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    @OnClick({R.id.iv_left, R.id.tv_edit, R.id.iv_head, R.id.rl_province, R.id.rl_city})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // The first tap enters edit mode and relabels the button. The second tap saves. isEdit
            // flips back only when the save succeeds, so after a failed save the screen stays in
            // edit mode.
            case R.id.tv_edit:
                if (!isEdit) {
                    isEdit = !isEdit;
                    ((TextView) view).setText("保存");
                    changeEdit();
                } else {
                    KeyboardUtils.closeKeyboard(this);
                    updateInformation((TextView) view);
                }
                break;
            case R.id.iv_head:
                // Choosing a new avatar is allowed only in edit mode.
                if (!isEdit) return;
                SimpleDialog.pickImageDialog(this).show();
                break;
            case R.id.rl_province:
            case R.id.rl_city:
                if (pvOptions != null) {
                    pvOptions.setSelectOptions(province, city);
                    pvOptions.show();
                }
                break;
        }
    }

    /**
     * Toggles only the three text fields. The avatar is gated in onViewClicked, and the picker is
     * not gated by isEdit.
     */
    private void changeEdit() {
        etNickname.setEnabled(isEdit);
        etEmail.setEnabled(isEdit);
        etAddress.setEnabled(isEdit);
    }

    /**
     * Parses the array the same way as the registration screen. A province that indexOf cannot
     * find gives -1, which falls back to 0. The city is then searched only within that province's
     * list. For example, an unknown city under province 3 gives city 0, the first city of province
     * 3.
     */
    private void initArea() {
        String[] provinces = getResources().getStringArray(R.array.province);
        options1Items = new ArrayList<>();
        options2Items = new ArrayList<>();
        for (String s : provinces)
            if (s.contains(";")) {
                options1Items.add(s.split(";")[0]);
                String cities = s.split(";")[1];
                if (cities.contains(",")) {
                    ArrayList<String> temp = new ArrayList<>(Arrays.asList(cities.split(",")));
                    options2Items.add(temp);
                } else {
                    ArrayList<String> temp = new ArrayList<>();
                    temp.add(cities);
                    options2Items.add(temp);
                }
            } else {
                options1Items.add(s);
                ArrayList<String> temp = new ArrayList<>();
                temp.add(s);
                options2Items.add(temp);
            }
        // Fall back to the first entry when the stored province or city is not in the list
        province = options1Items.indexOf(user.getProvince());
        if (province < 0) province = 0;
        city = options2Items.get(province).indexOf(user.getCity());
        if (city < 0) city = 0;
    }

    /**
     * Besides storing the indices and updating the labels, the callback writes the names into
     * user. They reach the server and the preference only on the next successful save.
     */
    private void initPicker() {
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                province = options1;
                city = options2;
                tvProvince.setText(options1Items.get(options1));
                tvCity.setText(options2Items.get(options1).get(options2));
                user.setProvince(options1Items.get(options1));
                user.setCity(options2Items.get(options1).get(options2));
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(options1Items, options2Items);
    }

    /**
     * Sends the cache file as an image/jpeg body. When "type" is 1, result.uploadUrl is stored as
     * user's headimg. It is not saved to the profile or the preference here; that waits for
     * updateInformation.
     */
    private void uploadImage() {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        RetrofitUtils.getService().uploadImage(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (value != null && !value.isJsonNull()) {
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                JsonObject jsonObject = value.getAsJsonObject().get("result").getAsJsonObject();
                                if (!jsonObject.isJsonNull() && !jsonObject.get("uploadUrl").isJsonNull())
                                    user.setHeadimg(jsonObject.get("uploadUrl").getAsString());
                            } else if (JsonUtils.isNotEmpty(value.getAsJsonObject().get("message")))
                                shortToast(value.getAsJsonObject().get("message").getAsString());
                            else shortToast(R.string.data_error);
                        } else shortToast(R.string.data_error);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        shortToast(R.string.network_error);
                    }
                });
    }

    /**
     * Copies the three text fields into user. The request always sends id, province, city, area,
     * level and the three exp values, all taken from user. Name, email and headimg are sent only
     * when non-empty.
     */
    private void updateInformation(final TextView tvEdit) {
        String name = etNickname.getText().toString();
        if (TextUtils.isEmpty(name))
            user.setName("");
        else user.setName(name);
        String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email))
            user.setEmail("");
        else user.setEmail(email);
        String address = etAddress.getText().toString();
        if (TextUtils.isEmpty(address))
            user.setArea("");
        else user.setArea(address);
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", user.getId());
        if (!TextUtils.isEmpty(user.getName()))
            map.put("name", user.getName());
        if (!TextUtils.isEmpty(user.getEmail()))
            map.put("email", user.getEmail());
        map.put("province", user.getProvince());
        map.put("city", user.getCity());
        map.put("area", user.getArea());
        if (!TextUtils.isEmpty(user.getHeadimg()))
            map.put("headimg", user.getHeadimg());
        // level, maxexp, minexp and nowexp are not edited on this screen. They are sent back with
        // the values from the stored user.
        map.put("level", user.getLevel());
        map.put("maxexp", user.getMaxexp());
        map.put("minexp", user.getMinexp());
        map.put("nowexp", user.getNowexp());
        RetrofitUtils.getService().edit(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value))
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                // The preference is rewritten only after the server accepts the
                                // change. On failure the in-memory user keeps its edits, but the
                                // stored JSON does not.
                                setSpf("userData", new Gson().toJson(user));
                                isEdit = !isEdit;
                                changeEdit();
                                tvEdit.setText("编辑");
                                shortToast("修改成功");
                            } else if (JsonUtils.isNotEmpty(value.getAsJsonObject().get("message")))
                                shortToast(value.getAsJsonObject().get("message").getAsString());
                            else shortToast(R.string.data_error);
                        else shortToast(R.string.data_error);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any failure shows the network_error toast and leaves the screen in edit
                        // mode.
                        shortToast(R.string.network_error);
                    }
                });
    }
}
