/*
 * Declares the HTTP endpoints that Retrofit turns into calls, each returning an RxJava Observable
 * that emits the parsed JSON response. Paths start with a slash, so they replace any path in the
 * base URL and keep only its scheme and host. Every route begins with /WMHand/ except the weather
 * lookup under /FileUpload/. Arguments travel in one of three ways: form bodies built from
 * @FieldMap, query strings from @QueryMap or @Query, and one multipart upload.
 */
package com.callezo.fta.util.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RetrofitService {
    /**
     * Interface fields are implicitly public static final, so this is a shared constant equal to
     * the leading segment of most routes.
     */
    String prefix = "/WMHand/";

    /**
     * The part name embeds quotes, so Retrofit writes the header as form-data; name="file";
     * filename="file", and the server then treats the body as an uploaded file named file.
     */
    @Multipart
    @POST("/WMHand/app/common/fileUpload.do")
    Observable<JsonObject> uploadImage(@Part("file\"; filename=\"file") RequestBody requestBody);

    /**
     * Map entries become form fields of the body, so no password is part of the URL; each value is
     * sent through its toString().
     */
    @FormUrlEncoded
    @POST("/WMHand/app/common/login.do")
    Observable<JsonElement> login(@FieldMap Map<String, Object> options);

    /**
     * As with login, entries are form fields in the body; Retrofit rejects a null key or value in
     * the map by throwing.
     */
    @FormUrlEncoded
    @POST("/WMHand/app/common/register.do")
    Observable<JsonElement> register(@FieldMap Map<String, Object> options);

    @FormUrlEncoded
    @POST("/WMHand/app/common/updatePasswd.do")
    Observable<JsonElement> updatePasswd(@FieldMap Map<String, Object> options);

    @POST("/WMHand/app/common/edit.do")
    Observable<JsonElement> edit(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/queryRequirement.do")
    Observable<JsonElement> queryRequirement(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/addRequirement.do")
    Observable<JsonElement> addRequirement(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/queryRequirementDetail.do")
    Observable<JsonElement> queryRequirementDetail(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/addComment.do")
    Observable<JsonElement> addComment(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/queryMyRequirement.do")
    Observable<JsonElement> queryMyRequirement(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/queryMyRequirementComment.do")
    Observable<JsonElement> queryMyRequirementComment(@QueryMap Map<String, Object> options);

    /**
     * The ints become the userid and page query parameters.
     */
    @POST("/WMHand/app/requirement/queryCollection.do")
    Observable<JsonElement> queryCollection(@Query("userid") int id, @Query("page") int page);

    /**
     * All the ids travel as one query value; a null string omits the parameter.
     */
    @POST("/WMHand/app/requirement/delCollection.do")
    Observable<JsonElement> delCollection(@Query("ids") String ids);

    @POST("/WMHand/app/requirement/addCollection.do")
    Observable<JsonElement> addCollection(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/report.do")
    Observable<JsonElement> report(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/satisfied.do")
    Observable<JsonElement> satisfied(@QueryMap Map<String, Object> options);

    /**
     * A primitive int cannot be null, so userid is always sent.
     */
    @POST("/WMHand/app/requirement/queryUserMes.do")
    Observable<JsonElement> queryUserMes(@Query("userid") int id);

    @POST("/WMHand/app/payment/paymentId.do")
    Observable<JsonElement> paymentId(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/common/parities.do")
    Observable<JsonElement> exchangeRate(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/payment/score.do")
    Observable<JsonElement> score(@QueryMap Map<String, Object> options);

    /**
     * Takes no arguments, so the request carries neither a query string nor body content.
     */
    @POST("/WMHand/app/indtype/queryIndTypeList.do")
    Observable<JsonElement> queryIndTypeList();

    @POST("/WMHand/app/area/queryAreaTypeList.do")
    Observable<JsonElement> queryAreaTypeList();

    @POST("/WMHand/app/reqtype/queryReqTypeList.do")
    Observable<JsonElement> queryReqTypeList();

    /**
     * The path is spelled eidtState and must match the server's route exactly.
     */
    @POST("/WMHand/app/payment/eidtState.do")
    Observable<JsonElement> eidtState(@Query("paymentId") String paymentId);

    @POST("/WMHand/app/common/feedback.do")
    Observable<JsonElement> feedback(@QueryMap Map<String, Object> options);

    /**
     * Form-encoded like login, so the phone and new-password fields stay out of the URL.
     */
    @FormUrlEncoded
    @POST("/WMHand/app/common/forgetPasswdByPhone.do")
    Observable<JsonElement> forgetPasswdByPhone(@FieldMap Map<String, Object> options);

    @POST("/WMHand/app/common/isRead.do")
    Observable<JsonElement> isRead(@Query("id") int id);

    @POST("/WMHand/app/common/queryIsReply.do")
    Observable<JsonElement> queryIsReply(@Query("userid") int id);

    @POST("/WMHand/app/common/deleteMes.do")
    Observable<JsonElement> deleteMes(@Query("id") int id);

    @POST("/WMHand/app/common/share.do")
    Observable<JsonElement> share(@Query("id") int id);

    @POST("/WMHand/app/common/queryMyMessage.do")
    Observable<JsonElement> queryMyMessage(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/requirement/queryMyRequirementCommentDetail.do")
    Observable<JsonElement> queryMyRequirementCommentDetail(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/signLog/sign.do")
    Observable<JsonElement> sign(@QueryMap Map<String, Object> options);

    @POST("/WMHand/app/signLog/selectSignLogList.do")
    Observable<JsonElement> selectSignLogList(@QueryMap Map<String, Object> options);

    /**
     * The only route under /FileUpload/, on the same host; Retrofit URL-encodes the city name into
     * the location parameter.
     */
    @POST("/FileUpload/app/weather/getWeatherByCity.do")
    Observable<JsonElement> getWeatherByCity(@Query("location") String cityName);
}
