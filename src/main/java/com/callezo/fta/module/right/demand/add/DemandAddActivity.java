/*
 * Screen for composing and submitting a demand: the user types a title and content, picks a
 * publish type and an industry from lists fetched from the server, a province and city from a
 * bundled string array, and a reward and a validity period from fixed lists, and may attach up to
 * four images. onCreate starts the two type-list requests, parses the area array and builds the
 * local pickers; each picker's callback writes its choice into the shared demand object and the
 * matching TextView. A picked photo is compressed into one cache file, previewed in the next free
 * slot, uploaded, and its returned URL appended to images, whose size therefore indexes the next
 * slot. demandAdd checks the required fields, flattens demand and the area indices into a form map
 * and posts it, closing the screen on success.
 */
package com.callezo.fta.module.right.demand.add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.callezo.fta.R;
import com.callezo.fta.module.main.ImageActivity;
import com.callezo.fta.module.main.RuleActivity;
import com.callezo.fta.module.right.demand.Category;
import com.callezo.fta.module.right.demand.Demand;
import com.callezo.fta.util.network.BaseObserver;
import com.callezo.fta.util.network.JsonUtils;
import com.callezo.fta.util.network.RetrofitUtils;
import com.callezo.library.module.BaseActivity;
import com.callezo.library.utils.ImageUtils;
import com.callezo.library.widget.SimpleDialog;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Extends BaseActivity, which supplies the inherited helpers used below but not defined here:
 * context, shortToast and the getSpf and setSpf preference calls; the layout comes from
 * getLayoutId.
 */
public class DemandAddActivity extends BaseActivity {
    @BindView(R.id.et_title) EditText etTitle;
    @BindView(R.id.tv_type) TextView tvType;
    @BindView(R.id.tv_category) TextView tvCategory;
    @BindView(R.id.tv_area) TextView tvArea;
    @BindView(R.id.et_content) EditText etContent;
    /**
     * The four preview slots, filled in order; slot images.size() is where the next picked image
     * is drawn, so ivImgs bounds how many images can be attached.
     */
    @BindViews({R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3}) List<ImageView> ivImgs;
    @BindView(R.id.tv_integral) TextView tvIntegral;
    @BindView(R.id.tv_validity_date) TextView tvValidityDate;

    /**
     * Collects the picker choices (type, industry, reward, validity); demandAdd reads a null field
     * as "not chosen yet".
     */
    private Demand demand;
    /**
     * opvType and opvCategory stay null until their server lists arrive, which is why
     * onViewClicked checks them for null; pvOptions, opvIntegral and opvValidity are built in
     * onCreate.
     */
    private OptionsPickerView opvType, opvCategory, pvOptions, opvArea, opvIntegral, opvValidity;
    private List<Category> requirements, industries, areas;// 需求类型，行业分类，所在地区
    /**
     * options1Items holds province names and options2Items the city list at the same index, so
     * options2Items.get(p).get(c) is the city for picker indices p and c.
     */
    private ArrayList<String> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    /**
     * Indices last chosen in the city picker; both start at 0, so with no choice demandAdd sends
     * the first province and its first city.
     */
    private int province = 0, city = 0;
    /**
     * Cache file holding the latest compressed photo; every pick overwrites it, uploadImage
     * streams it and onDestroy deletes it.
     */
    private File file;
    /**
     * Server URLs of uploaded images in slot order; its size doubles as the index of the next
     * empty preview slot.
     */
    private List<String> images;
    /**
     * True while an upload is under way. No other image is picked until it answers, so its preview
     * slot and the temp file it streams stay its own.
     */
    private boolean uploading;

    @OnClick({R.id.iv_left, R.id.rl_type, R.id.rl_category, R.id.rl_area, R.id.rl_integral,
            R.id.rl_validity_date, R.id.iv_help, R.id.iv_add, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_type:
                if (opvType != null) {
                    opvType.show();
                }
                break;
            case R.id.rl_category:
                if (opvCategory != null) {
                    opvCategory.show();
                }
                break;
            case R.id.rl_area:
                if (pvOptions != null) {
                    pvOptions.show();
                }
                break;
            // The reward and validity pickers are built in onCreate, so unlike the type pickers
            // they need no null check.
            case R.id.rl_integral:
                opvIntegral.show();
                break;
            case R.id.rl_validity_date:
                opvValidity.show();
                break;
            case R.id.iv_help:
                startActivity(new Intent(getApplication(), RuleActivity.class).putExtra("from", 0));
                break;
            case R.id.iv_add:
                if (uploading) {
                    shortToast("图片上传中，请稍候");
                } else if (images.size() < 4) {
                    SimpleDialog.pickImageDialog(this).show();
                } else {
                    shortToast("最多上传4张图片");
                }
                break;
            case R.id.tv_submit:
                demandAdd();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // demand and the lists must exist before the requests start, because their callbacks add
        // into them.
        super.onCreate(savedInstanceState);
        demand = new Demand();
        requirements = new ArrayList<>();
        industries = new ArrayList<>();
        areas = new ArrayList<>();
        images = new ArrayList<>();
        // Both requests answer asynchronously; until they do, tapping the type or industry row
        // does nothing.
        reqTypeList();
        indTypeList();
        // initArea must run before initPickerView, which hands options1Items and options2Items to
        // the city picker.
        initArea();
        initPickerView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the shared temp image so the last photo does not stay in the cache after the
        // screen closes.
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or album results come back with a non-OK code and are ignored, leaving
        // earlier images as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SimpleDialog.REQUEST_CAMERA: // 拍照上传
                // Both branches reuse one cache file name, deleting the previous copy first so
                // bmToFile writes fresh content.
                file = new File(getCacheDir(), "temp");
                if (file.exists()) {
                    file.delete();
                }
                try {
                    // The camera result is read as a Bitmap from the intent's data extra rather
                    // than from a file.
                    Bitmap bm = data.getParcelableExtra("data");
                    Bitmap result = ImageUtils.imageScaleCompress(bm);
                    ImageUtils.bmToFile(result, file);
                    if (file != null && file.exists()) {
                        // Picasso caches by file, and every photo uses the same path, so the
                        // cached entry is dropped first or the previous image would be shown
                        // again.
                        Picasso.with(this).invalidate(file);
                        Picasso.with(context).load(file).error(R.mipmap.ic_error)
                                .into(ivImgs.get(images.size()));
                    }
                    // Uploads only when compression actually produced a non-empty file.
                    if (file.exists() && file.length() > 0) {
                        uploadImage();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case SimpleDialog.REQUEST_ALBUM: // 相册上传
                file = new File(getCacheDir(), "temp");
                if (file.exists()) {
                    file.delete();
                }
                try {
                    // Decodes the full picked image through the content resolver before it is
                    // scaled and compressed.
                    Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    Bitmap result = ImageUtils.imageScaleCompress(bm);
                    ImageUtils.bmToFile(result, file);
                    if (file != null && file.exists()) {
                        Picasso.with(this).invalidate(file);
                    }
                    Picasso.with(context).load(file).error(R.mipmap.ic_error)
                            .into(ivImgs.get(images.size()));
                    if (file.exists() && file.length() > 0) {
                        uploadImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    shortToast("图片读取失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_demand_add;
    }


    /**
     * 获取省市区信息
     */
    private void initArea() {
        // Each entry is "Province;city1,city2,...", "Province;city" with a single city, or a bare
        // name without ";" that becomes both the province and its only city; e.g. "A;x,y" yields
        // "A" with [x, y], and "B" yields "B" with [B].
        String[] province = getResources().getStringArray(R.array.province);
        options1Items = new ArrayList<>();
        options2Items = new ArrayList<>();
        for (String s : province) {
            if (s.contains(";")) {
                options1Items.add(s.split(";")[0]);
                String cities = s.split(";")[1];
                if (cities.contains(",")) {
                    // Wrapped in a new ArrayList because options2Items takes ArrayList elements
                    // and Arrays.asList returns a fixed-size list.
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
        }
    }

    /**
     * 初始化Picker
     */
    private void initPickerView() {
        // Label order must match the switch below: row 0 is 5 points, rising to row 5 at 100.
        final List<String> integrals = new ArrayList<>(Arrays.asList(
                "5积分", "10积分", "20积分", "30积分", "50积分", "100积分"));
        opvIntegral = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Maps the chosen row to the reward amount, e.g. row 3 stores 30.0; demandAdd
                // later sends it as an int.
                switch (options1) {
                    case 0:
                        demand.setMoney(5.0);
                        break;
                    case 1:
                        demand.setMoney(10.0);
                        break;
                    case 2:
                        demand.setMoney(20.0);
                        break;
                    case 3:
                        demand.setMoney(30.0);
                        break;
                    case 4:
                        demand.setMoney(50.0);
                        break;
                    case 5:
                        demand.setMoney(100.0);
                        break;
                    default:
                        break;
                }
                tvIntegral.setText(integrals.get(options1));
            }
        })
                .setTitleText("悬赏金额")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build();
        opvIntegral.setPicker(integrals);

        final List<String> dates = new ArrayList<>(Arrays.asList(
                "5天", "10天", "15天", "20天", "25天", "30天"));// 有效期
        opvValidity = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Validity rows are 5, 10, ... 30 days, so the day count is (row + 1) * 5; e.g.
                // row 2 gives "15", stored as a String.
                demand.setValid(String.valueOf((options1 + 1) * 5));
                tvValidityDate.setText(demand.getValid() + "天");
            }
        })
                .setTitleText("有效期")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build();
        opvValidity.setPicker(dates);

        // Linked two-column picker: when province i is selected, the second column shows
        // options2Items.get(i).
        pvOptions = new OptionsPickerView.Builder(this,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // 返回的分别是三个级别的选中位置
                        province = options1;
                        // Only indices are kept; demandAdd turns them back into names, and the
                        // label shows just the city.
                        city = options2;
                        tvArea.setText(options2Items.get(options1).get(options2));
                    }
                })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(true)
                .build();
        pvOptions.setPicker(options1Items, options2Items);
    }

    /**
     * 需求类型
     */
    private void reqTypeList() {
        // Cleared first so a repeat call does not append duplicates to the list.
        requirements.clear();
        RetrofitUtils.getService().queryReqTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        // An empty response leaves opvType null, so the type row stays inert.
                        if (JsonUtils.isNotEmpty(value)) {
                            // Parses the reqtypeList array into Category objects; each one's name
                            // becomes a picker row, and its id and name go into demand when
                            // chosen.
                            List<Category> temp = new Gson().fromJson(JsonUtils.getArray(value, "reqtypeList"),
                                    new TypeToken<List<Category>>() {
                                    }.getType());
                            requirements.addAll(temp);
                            final List<String> sa = new ArrayList<>();
                            for (int i = 0; i < requirements.size(); i++) {
                                sa.add(requirements.get(i).getName());
                            }
                            // Built only after data arrives, because its rows come from the
                            // response.
                            opvType = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    //返回的分别是三个级别的选中位置
                                    tvType.setText(requirements.get(options1).getName());
                                    // options1 indexes requirements directly because sa was filled
                                    // in the same order.
                                    demand.setPubid(requirements.get(options1).getId());
                                    demand.setPubname(requirements.get(options1).getName());
                                }
                            })
                                    .setTitleText("发布类型")
                                    .setDividerColor(Color.BLACK)
                                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                                    .setContentTextSize(20)
                                    .setOutSideCancelable(true)
                                    .build();
                            opvType.setPicker(sa);
                        }
                    }
                });
    }

    /**
     * 行业分类
     */
    private void indTypeList() {
        // Same pattern as reqTypeList, but for industries: an empty response leaves opvCategory
        // null and the industry row inert.
        industries.clear();
        RetrofitUtils.getService().queryIndTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            // Reads the indtypeList array; each chosen Category supplies indtypeid
                            // and indtypename to demand.
                            List<Category> temp = new Gson().fromJson(JsonUtils.getArray(value, "indtypeList"),
                                    new TypeToken<List<Category>>() {
                                    }.getType());
                            industries.addAll(temp);
                            final List<String> sa = new ArrayList<>();
                            for (int i = 0; i < industries.size(); i++) {
                                sa.add(industries.get(i).getName());
                            }
                            opvCategory = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    //返回的分别是三个级别的选中位置
                                    tvCategory.setText(industries.get(options1).getName());
                                    // options1 indexes industries directly because sa was filled
                                    // in the same order.
                                    demand.setIndtypeid(industries.get(options1).getId());
                                    demand.setIndtypename(industries.get(options1).getName());
                                }
                            })
                                    .setTitleText("行业分类")
                                    .setDividerColor(Color.BLACK)
                                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                                    .setContentTextSize(20)
                                    .setOutSideCancelable(true)
                                    .build();
                            opvCategory.setPicker(sa);
                        }
                    }
                });
    }

    /**
     * 所在地区
     */
    private void areaTypeList() {
        // Same pattern again for a flat area list read from areaList; a choice sets tvArea and
        // demand's areaid and areaname.
        areas.clear();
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
                            final List<String> sa = new ArrayList<>();
                            for (int i = 0; i < areas.size(); i++) {
                                sa.add(areas.get(i).getName());
                            }
                            opvArea = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    //返回的分别是三个级别的选中位置
                                    tvArea.setText(areas.get(options1).getName());
                                    demand.setAreaid(areas.get(options1).getId());
                                    demand.setAreaname(areas.get(options1).getName());
                                }
                            })
                                    .setTitleText("所在地区")
                                    .setDividerColor(Color.BLACK)
                                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                                    .setContentTextSize(20)
                                    .setOutSideCancelable(true)
                                    .build();
                            opvArea.setPicker(sa);
                        }
                    }
                });
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        // Set before the request so iv_add refuses further picks until onNext or onError clears
        // it.
        uploading = true;
        // The body is the temp file itself, so the file has to keep its content until the request
        // has read it.
        RequestBody rb = RequestBody.create(MediaType.parse("image/jpeg"), file);
        RetrofitUtils.getService().uploadImage(rb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        // Cleared on any response, successful or not, so the user can pick again.
                        uploading = false;
                        if (value == null || value.isJsonNull()) {
                            shortToast(R.string.data_error);
                        } else {
                            // Success is judged by JsonUtils.checkRequest on type 1; then
                            // result.uploadUrl carries the stored image's URL.
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                JsonObject jo = value.getAsJsonObject().get("result").getAsJsonObject();
                                if (!jo.isJsonNull() && !jo.get("uploadUrl").isJsonNull()) {
                                    final String url = jo.get("uploadUrl").getAsString();
                                    // The click listener goes on slot images.size() before the URL
                                    // is appended, which is the slot the preview was drawn in;
                                    // with one URL stored it lands on iv_1 and images then grows
                                    // to 2.
                                    ivImgs.get(images.size()).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplication(), ImageActivity.class);
                                            intent.putExtra("image", url);
                                            startActivity(intent);
                                        }
                                    });
                                    images.add(url);
                                }
                            } else if (JsonUtils.isNotEmpty(value.getAsJsonObject().get("message"))) {
                                shortToast(value.getAsJsonObject().get("message").getAsString());
                            } else {
                                shortToast(R.string.data_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After a network failure the preview stays but no URL is added, so the
                        // next pick draws over the same slot.
                        uploading = false;
                        shortToast(R.string.network_error);
                    }
                });
    }

    /**
     * 提交上传
     */
    private void demandAdd() {
        // Fields are checked in screen order, and only the first missing one is reported.
        String title = etTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            shortToast("请输入需求标题");
            return;
        }
        String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            shortToast("请输入需求内容");
            return;
        }
        // A null id means the matching picker was never used, or its list never loaded.
        if (demand.getPubid() == null) {
            shortToast("请选择发布类型");
            return;
        }
        if (demand.getIndtypeid() == null) {
            shortToast("请选择行业分类");
            return;
        }
        if (demand.getMoney() == null) {
            shortToast("请选择悬赏金额");
            return;
        }
        if (demand.getValid() == null) {
            shortToast("请选择有效期");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // createrid comes from saved preferences, with -1 passed as the default when no userId is
        // stored.
        map.put("createrid", getSpf("userId", -1));
        map.put("requirement.pubid", demand.getPubid());
        map.put("requirement.pubname", demand.getPubname());
        map.put("requirement.indtypeid", demand.getIndtypeid());
        map.put("requirement.indtypename", demand.getIndtypename());
        // Province and city are looked up from the stored indices; with no pick both are 0, the
        // first entry of the area array.
        map.put("requirement.province", options1Items.get(province));
        map.put("requirement.city", options2Items.get(province).get(city));
        // Sent as an int, so 30.0 becomes 30.
        map.put("requirement.money", demand.getMoney().intValue());
        map.put("requirement.valid", demand.getValid());
        map.put("requirement.title", title);
        map.put("requirement.content", content);
        // Joins the URLs with commas and drops the trailing one; [a, b] builds "a,b," and sends
        // "a,b". The field is left out when no image was uploaded.
        if (images.size() > 0) {
            String temp = "";
            for (String s : images) {
                temp += (s + ",");
            }
            map.put("requirement.imgs", temp.substring(0, temp.length() - 1));
        }
        RetrofitUtils.getService().addRequirement(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement value) {
                        super.onNext(value);
                        if (JsonUtils.isNotEmpty(value)) {
                            // On success the returned member object is saved as userData in JSON
                            // text form before the screen closes.
                            if (JsonUtils.checkRequest(value, "type", 1)) {
                                setSpf("userData", value.getAsJsonObject().get("result").getAsJsonObject().get("member").toString());
                                shortToast("发布成功，请等待审核");
                                finish();
                            } else if (JsonUtils.isNotEmpty(value.getAsJsonObject().get("message"))) {
                                shortToast(value.getAsJsonObject().get("message").getAsString());
                            } else {
                                shortToast(R.string.data_error);
                            }
                        } else {
                            // A null or empty response is reported as a data error and the screen
                            // stays open for another try.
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
}
