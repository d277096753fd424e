/*
 * Declares the app's HTTP API as a Retrofit interface, so each method only describes a request:
 * verb, relative URL constant, headers, query parameters and JSON body. Every call returns an
 * RxJava Observable wrapping a Retrofit Response, so non-2xx replies arrive as normal emissions
 * whose status code and error body the caller must check. Transport failures arrive as onError.
 * Nearly every authenticated call takes the content type, token and username as explicit header
 * arguments, so callers must pass all three on each request. getLogin, getCaptcha, sendFogetPass
 * and getNews take no token.
 */
package com.briveren.thaopx.vpointkotlin.network

import com.briveren.thaopx.vpointkotlin.objects.RqAccomplishmentsPoint
import com.briveren.thaopx.vpointkotlin.objects.RqChangePass
import com.briveren.thaopx.vpointkotlin.objects.RqFogetPass
import com.briveren.thaopx.vpointkotlin.objects.RqGetOtp
import com.briveren.thaopx.vpointkotlin.objects.RqLogin
import com.briveren.thaopx.vpointkotlin.objects.RqSendPoint
import com.briveren.thaopx.vpointkotlin.objects.RspNews
import com.briveren.thaopx.vpointkotlin.objects.responseAccomplishmentsPoint
import com.briveren.thaopx.vpointkotlin.objects.responseFogetPass
import com.briveren.thaopx.vpointkotlin.objects.responseGetInfoUser
import com.briveren.thaopx.vpointkotlin.objects.responseInfoCustomer
import com.briveren.thaopx.vpointkotlin.objects.responseLitShopAdmin
import com.briveren.thaopx.vpointkotlin.objects.responseSendPoint
import com.briveren.thaopx.vpointkotlin.objects.responseSuccess
import com.briveren.thaopx.vpointkotlin.objects.rpLogin

import com.briveren.thaopx.vpointkotlin.utils.ALLOCATIONPOINT_POINT_URL
import com.briveren.thaopx.vpointkotlin.utils.CAPTCHA_URL
import com.briveren.thaopx.vpointkotlin.utils.CHANGE_PASS_URL
import com.briveren.thaopx.vpointkotlin.utils.CONTENT_TYPE
import com.briveren.thaopx.vpointkotlin.utils.FOGET_PASS_URL
import com.briveren.thaopx.vpointkotlin.utils.GET_INFO_USER_URL
import com.briveren.thaopx.vpointkotlin.utils.GET_LIST_SHOP_URL
import com.briveren.thaopx.vpointkotlin.utils.GET_OTP_URL
import com.briveren.thaopx.vpointkotlin.utils.INFO_CUSTOMER_URL
import com.briveren.thaopx.vpointkotlin.utils.LOGIN_URL
import com.briveren.thaopx.vpointkotlin.utils.LOG_OUT_URL
import com.briveren.thaopx.vpointkotlin.utils.NEWS_URL
import com.briveren.thaopx.vpointkotlin.utils.SEND_POINT_URL
import com.briveren.thaopx.vpointkotlin.utils.TOKEN
import com.briveren.thaopx.vpointkotlin.utils.USERNAME

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Instances come from Retrofit.create, and the URL constants resolve against that Retrofit
 * instance's base URL. With the RxJava call adapter, each Observable is cold: nothing is sent
 * until subscription, and every new subscription sends the request again.
 */
interface GetDataServices {
    //login
    @POST(LOGIN_URL)
    fun getLogin(@Body rqLogin: RqLogin): Observable<Response<rpLogin>>

    //getServiceLogOut
    @GET(LOG_OUT_URL)
    fun getLogout(
        @Header(CONTENT_TYPE) Content_Type: String,
        @Header(TOKEN) Token: String,
        @Header(USERNAME) Username: String
    ): Observable<Response<responseSuccess>>

    //getCaptcha
    @GET(CAPTCHA_URL)
    fun getCaptcha(): Observable<Response<ResponseBody>>

    //sendFogetPass
    @POST(FOGET_PASS_URL)
    fun sendFogetPass(
        @Header("Cookie") JSESSIONID: String,
        @Body rqFogetPass: RqFogetPass
    ): Observable<Response<responseFogetPass>>

    //sendChangePass
    @PUT(CHANGE_PASS_URL)
    fun sendChangePass(
        @Header(CONTENT_TYPE) Content_Type: String,
        @Header(TOKEN) Token: String,
        @Header(USERNAME) Username: String,
        @Body rqChangePass: RqChangePass
    ): Observable<Response<responseSuccess>>


    //getListShopAdmin
    @GET(GET_LIST_SHOP_URL)
    fun getListShopAdmin(
        @Header(CONTENT_TYPE) Content_Type: String,
        @Header(TOKEN) Token: String,
        @Header(USERNAME) Username: String
    ): Observable<Response<responseLitShopAdmin>>

    //get Infor User
    @GET(GET_INFO_USER_URL)
    fun getInfoUser(
        @Header(CONTENT_TYPE) Content_Type: String,
        @Header(TOKEN) Token: String,
        @Header(USERNAME) Username: String
    ): Observable<Response<responseGetInfoUser>>

    //sendAccomplishmentsPoint
    @POST(ALLOCATIONPOINT_POINT_URL)
    fun sendAccomplishmentsPoint(
        @Header(CONTENT_TYPE) Content_Type: String,
        @Header(TOKEN) Token: String,
        @Header(USERNAME) Username: String,
        @Body rqAccomplishmentsPoint: RqAccomplishmentsPoint
    ): Observable<Response<responseAccomplishmentsPoint>>

    @GET(INFO_CUSTOMER_URL)
    fun getInfoCustomer(
        @Header(CONTENT_TYPE) Content_Type: String,
        @Header(TOKEN) Token: String,
        @Header(USERNAME) Username: String,
        @Query("searchingText") searchingText: String,
        @Query("shopId") shopId: Int
    ): Observable<Response<responseInfoCustomer>>

    /**
     * The RqSendPoint body is serialized by whichever converter the Retrofit instance registers.
     * The same content-type, token and username header triple is required here. The reply is
     * parsed into responseSendPoint only for successful status codes; otherwise the body must be
     * read from the Response's errorBody.
     */
    @POST(SEND_POINT_URL)
    fun sendPoint(
        @Header(CONTENT_TYPE) Content_Type: String,
        @Header(TOKEN) Token: String,
        @Header(USERNAME) Username: String,
        @Body rSendPoint: RqSendPoint
    ): Observable<Response<responseSendPoint>>

    // sendOtp
    @POST(GET_OTP_URL)
    fun getOtp(
        @Header(CONTENT_TYPE) Content_Type: String,
        @Header(TOKEN) Token: String,
        @Header(USERNAME) Username: String,
        @Body rqGetOtp: RqGetOtp
    ): Observable<Response<responseSuccess>>

    // getKhyenMai
    @GET(NEWS_URL)
    fun getNews(
        @Query("category") category: Int,
        @Query("merchantId") merchantId: Int,
        @Query("locationId") locationId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("newsTypeId") newsTypeId: Int
    ): Observable<Response<RspNews>>
}
