/*
 * Declares the driver app's HTTP endpoints for Retrofit, and each call returns an RxJava
 * Observable of a Gson-parsed model. With Retrofit's RxJava adapter, a request runs only when its
 * Observable is subscribed. Login, signup, password recovery and phone or OTP verification send no
 * token. The other calls send an Accept-Language header and an x-access-token header that the
 * caller supplies. Form-encoded calls send named fields or a FieldMap, and multipart calls send
 * text parts as a RequestBody map plus one optional file part.
 */
package com.bridabex.driver.ApiCentre

import com.bridabex.driver.model.DateModel
import com.bridabex.driver.model.DocumentsModel
import com.bridabex.driver.model.ForgotPasswordModel
import com.bridabex.driver.model.NewOrdersModel
import com.bridabex.driver.model.OrdersModel
import com.bridabex.driver.model.RegisterModel
import com.bridabex.driver.model.VerifyNumberModel
import com.bridabex.driver.model.VerifyOtpModel

import io.reactivex.Observable

import java.util.HashMap

import kotlin.jvm.JvmSuppressWildcards

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap

interface ApiClient {

    /**
     * The caller chooses the key names in the map, and each entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("driverlogin")
    fun DriverLogin(@FieldMap map : Map<String,String>) : Observable<RegisterModel>

    /**
     * Signup posts to "driver", the same path that DriverDetails reads with GET and ProfileEdit
     * updates with PUT, so the HTTP method selects the action.
     */
    @FormUrlEncoded
    @POST("driver")
    fun SignupDriver(@FieldMap map : Map<String,String>) : Observable<RegisterModel>
    @FormUrlEncoded
    @PUT("driverpwd")
    fun ChangePassword(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @FieldMap datas: Map<String, String>): Observable<ForgotPasswordModel>

    @GET("driver")
    fun DriverDetails(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String): Observable<RegisterModel>

    @Multipart
    @PUT("driver")
    fun ProfileEdit(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @PartMap datas: @JvmSuppressWildcards Map<String, RequestBody>, @Part filePart: MultipartBody.Part?): Observable<RegisterModel>


    /**
     * Editdocs (PUT) and Uploaddocs (POST) share the same path and body shape and both parse a
     * DocumentsModel.
     */
    @Multipart
    @PUT("product/uploadDocs")
    fun Editdocs(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @PartMap datas: @JvmSuppressWildcards Map<String, RequestBody>, @Part filePart: MultipartBody.Part?): Observable<DocumentsModel>

    @Multipart
    @POST("product/uploadDocs")
    fun Uploaddocs(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @PartMap datas: @JvmSuppressWildcards Map<String, RequestBody>, @Part filePart: MultipartBody.Part?): Observable<DocumentsModel>

    /**
     * A GET on the upload path parses the response as RegisterModel, not DocumentsModel.
     */
    @GET("product/uploadDocs")
    fun getdocs(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String): Observable<RegisterModel>



        /**
         * The location values come from the caller's map and are sent as form fields.
         */
        @FormUrlEncoded
    @PUT("DriverLocation")
    fun LocationUpdate(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String,  @FieldMap datas: Map<String, String>): Observable<ForgotPasswordModel>

    /**
     * Only the email is sent, and there is no token because the driver is not logged in.
     */
    @FormUrlEncoded
    @POST("driverForgotPassword")
    fun ForgotPassword(@Field("email") email : String) : Observable<ForgotPasswordModel>

    /**
     * This PATCH uses the same path as ForgotPassword, and the caller's map carries whatever the
     * server needs to set the new password.
     */
    @FormUrlEncoded
    @PATCH("driverForgotPassword")
    fun UpdatePassword(@FieldMap datas: Map<String, String>): Observable<ForgotPasswordModel>

    @FormUrlEncoded
    @PUT("product/driverFeedback")
    fun Reviews(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String,  @FieldMap datas: Map<String, String>): Observable<DateModel>

    @GET("product/datesForFiltering")
    fun getDate(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String): Observable<DateModel>

    /**
     * Retrofit sends the Int status as its decimal text in the form body.
     */
    @FormUrlEncoded
    @PUT("setOnlineStatus")
    fun checkonlinestatus(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @Field("status")  status: Int): Observable<DateModel>

    /**
     * NewOrders, AcceptNewRequest and DeclineRequest each identify the order only by its orderId
     * form field.
     */
    @FormUrlEncoded
    @POST("product/newRequest")
    fun NewOrders(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @Field("orderId") orderId: String): Observable<NewOrdersModel>

    @FormUrlEncoded
    @POST("product/acceptRequest")
    fun AcceptNewRequest(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @Field("orderId") orderId: String): Observable<DateModel>

    @FormUrlEncoded
    @POST("product/declineRequest")
    fun DeclineRequest(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @Field("orderId") orderId: String): Observable<DateModel>

    /**
     * Unlike checkonlinestatus, status here is sent as a String.
     */
    @FormUrlEncoded
    @POST("product/updateDeliveryStatus")
    fun Updatestatus(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String, @Field("orderId") orderId: String,@Field("status") status: String): Observable<DateModel>


    /**
     * Order history parses as NewOrdersModel, while accepted orders below parse as OrdersModel.
     */
    @GET("product/OrderHistoryOfDriver")
    fun OrdersHistory(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String): Observable<NewOrdersModel>


    @GET("product/acceptedOrders")
    fun Orders(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String): Observable<OrdersModel>



    @GET("logout")
    fun Logout(@Header("Accept-Language") lang: String, @Header("x-access-token") token: String): Observable<ForgotPasswordModel>

    /**
     * verifyNumber and verifyOtp take HashMaps that become form fields, with no auth headers.
     */
    @FormUrlEncoded
    @POST("verifyNumberDriver")
    fun verifyNumber(@FieldMap number: HashMap<String, String>): Observable<VerifyNumberModel>

    @FormUrlEncoded
    @POST("verifyDriverOTP")
    fun verifyOtp(@FieldMap otp: HashMap<String, String>): Observable<VerifyOtpModel>





}
