/*
 * Declares the backend's endpoints as suspending Retrofit calls, each returning a parsed answer
 * bean whose code tells success. The photo flow gets an upload address and image key, PUTs the
 * picture to that address, starts a making task with the key, then waits for or polls the task by
 * its id. Orders are then created, paid, queried and deleted by order id. Object values in fields,
 * such as FairLevel and CustomPrarms, are turned into JSON strings by the client's field
 * converter.
 */
package com.cymezo.quannengphoto.network

import com.braviro.FairLevel
import com.cymezo.quannengphoto.model.bean.apiV2.AliPayBean
import com.cymezo.quannengphoto.model.bean.apiV2.AppSwitchBean
import com.cymezo.quannengphoto.model.bean.apiV2.BaseBean
import com.cymezo.quannengphoto.model.bean.apiV2.ClothesBean
import com.cymezo.quannengphoto.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.quannengphoto.model.bean.apiV2.CustomPrarms
import com.cymezo.quannengphoto.model.bean.apiV2.InfoOrderEle
import com.cymezo.quannengphoto.model.bean.apiV2.LoginCheckBean
import com.cymezo.quannengphoto.model.bean.apiV2.LoginInfoBean
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureBean
import com.cymezo.quannengphoto.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.quannengphoto.model.bean.apiV2.OrderStateEleBean
import com.cymezo.quannengphoto.model.bean.apiV2.ResultBean
import com.cymezo.quannengphoto.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.quannengphoto.model.bean.apiV2.SpecsGroupResponse
import com.cymezo.quannengphoto.model.bean.apiV2.UpOriginalBean
import com.cymezo.quannengphoto.model.bean.apiV2.WechatPayBean
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

interface ApiService {

    @GET("spec/groups")
    suspend fun getSpecsGroup(): SpecsGroupResponse

    @GET("spec/{specId}")
    suspend fun getSpecById(@Path("specId") specId: Int): SearchSpecIdBean

    @GET("app/switch")
    suspend fun getAppSwitch(): AppSwitchBean

    @GET("upload/address")
    suspend fun getOriginalOssUrl(): UpOriginalBean

    @PUT
    suspend fun putFile(@Url url: String, @Body body: RequestBody): Response<ResponseBody>

    /**
     * Retrofit leaves out null form fields, so a null specId, fairLevel or customParams is not
     * sent at all. A Boolean such as needResize goes as true or false.
     */
    @FormUrlEncoded
    @POST("photo/manufacture")
    suspend fun manufacture(
        @Field("image_key") imageKey: String, @Field("spec_id") specId: Int?,
        @Field("fair_level") fairLevel: FairLevel?, @Field("need_resize") needResize: Boolean,
        @Field("custom_params") customParams: CustomPrarms?, @Field("clothes_id") clothId: String
    ): ManufactureBean

    /**
     * Answers once the task is done.
     */
    @GET("photo/task/{taskId}/result")
    suspend fun getManufactureTaskResult(@Path("taskId") taskId: String): ManufactureBean

    /**
     * Answers at once: 482 while the task is not done.
     */
    @GET("photo/task/{taskId}")
    suspend fun getCutoutAsyncTask(@Path("taskId") taskId: String): ManufactureBean

    /**
     * The caller builds the raw body, including its content type.
     */
    @POST("photo/serial")
    suspend fun createCutoutSerialNumber(@Body body: RequestBody): ManufactureDoneBean

    @FormUrlEncoded
    @POST("photo/print")
    suspend fun printManufacture(@Field("image_url") imageUrl: String, @Field("spec_id") specId: Int?): ManufactureBean

    @GET("clothes")
    suspend fun getClothesList(): ClothesBean

    /**
     * The pay_fee and order_id in the answer match the arguments that PayActivity.start takes.
     */
    @POST("order/electronic")
    suspend fun confirmElectronicOrder(@Body body: RequestBody): ConfirmElectronicOrderBean

    /**
     * All orders come in one list inside result, which is null when the answer has none.
     */
    @GET("orders")
    suspend fun getEleOrderList(): ResultBean<List<InfoOrderEle>>

    @GET("order/{orderId}")
    suspend fun getOrderInfo(@Path("orderId") orderId: String): ResultBean<InfoOrderEle>

    @DELETE("order/{orderId}")
    suspend fun deleteOrder(@Path("orderId") orderId: String): BaseBean

    @GET("order/{orderId}/state")
    suspend fun getOrderState(@Path("orderId") orderId: String): OrderStateEleBean

    @GET("order/{orderId}/alipay")
    suspend fun getAlipay(@Path("orderId") orderId: String): AliPayBean

    @GET("order/{orderId}/wechat")
    suspend fun getWechatPay(@Path("orderId") orderId: String): WechatPayBean

    @FormUrlEncoded
    @POST("order/{orderId}/email")
    suspend fun sendEmail(
        @Path("orderId") orderId: String, @Field("address") address: String, @Field("title") title: String,
        @Field("file_name") fileName: String, @Field("content") content: String
    ): BaseBean

    @GET("user/info")
    suspend fun getLoginInfo(): LoginInfoBean

    /**
     * The interceptor reads the stored account for each request, so these calls carry the user_id
     * of whatever account is saved at that moment.
     */
    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(@Field("platform") platform: String, @Field("identity") identity: String): LoginCheckBean

    @FormUrlEncoded
    @POST("user/bind")
    suspend fun bindAccount(@Field("credential") credential: String): LoginCheckBean
}
