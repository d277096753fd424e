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
 * Retrofit API. Because each call returns Observable<Response<T>>, non-2xx HTTP replies still
 * arrive in onNext, so callers must check the status code. Only transport failures reach onError.
 * Paths with a leading slash resolve from the host root and drop any path in the base URL.
 * getInfoUser's path has no slash, so it resolves relative to the base URL. getNews targets
 * mypage.api instead of mmsClient.api. Login, captcha, forgot-password and news calls send no
 * Token or Username headers.
 */
interface GetDataServices {
    //login
    @POST("/mmsClient.api/rest/authen/login")
    fun getLogin(@Body rqLogin: RqLogin): Observable<Response<rpLogin>>

    //getServiceLogOut
    @GET("/mmsClient.api/rest/authen/logout")
    fun getLogout(
        @Header("Content-Type") Content_Type: String,
        @Header("Token") Token: String,
        @Header("Username") Username: String
    ): Observable<Response<responseSuccess>>

    //getCaptcha
    @GET("/mmsClient.api/jcaptcha?t=1493800041")
    fun getCaptcha(): Observable<Response<ResponseBody>>

    //sendFogetPass
    @POST("/mmsClient.api/rest/authen/forgotPassword")
    fun sendFogetPass(
        @Header("Cookie") JSESSIONID: String,
        @Body rqFogetPass: RqFogetPass
    ): Observable<Response<responseFogetPass>>

    //sendChangePass
    @PUT("/mmsClient.api/rest/mmsUser/changePassword")
    fun sendChangePass(
        @Header("Content-Type") Content_Type: String,
        @Header("Token") Token: String,
        @Header("Username") Username: String,
        @Body rqChangePass: RqChangePass
    ): Observable<Response<responseSuccess>>


    //getListShopAdmin
    @GET("/mmsClient.api/rest/mmsUser/getShopByUserMerchantId")
    fun getListShopAdmin(
        @Header("Content-Type") Content_Type: String,
        @Header("Token") Token: String,
        @Header("Username") Username: String
    ): Observable<Response<responseLitShopAdmin>>

    //get Infor User
    @GET("mmsClient.api/rest/validation/reloadInfo")
    fun getInfoUser(
        @Header("Content-Type") Content_Type: String,
        @Header("Token") Token: String,
        @Header("Username") Username: String
    ): Observable<Response<responseGetInfoUser>>

    //sendAccomplishmentsPoint
    @POST("/mmsClient.api/rest/member/allocationPoint")
    fun sendAccomplishmentsPoint(
        @Header("Content-Type") Content_Type: String,
        @Header("Token") Token: String,
        @Header("Username") Username: String,
        @Body rqAccomplishmentsPoint: RqAccomplishmentsPoint
    ): Observable<Response<responseAccomplishmentsPoint>>

    /**
     * searchingText and shopId go in the query string, which Retrofit URL-encodes. A search term
     * with spaces or symbols needs no manual escaping.
     */
    @GET("/mmsClient.api/rest/member/getMemberInfor")
    fun getInfoCustomer(
        @Header("Content-Type") Content_Type: String,
        @Header("Token") Token: String,
        @Header("Username") Username: String,
        @Query("searchingText") searchingText: String,
        @Query("shopId") shopId: Int
    ): Observable<Response<responseInfoCustomer>>

    /**
     * Sends RqSendPoint as the JSON body. The header set matches the other authenticated calls, so
     * the same Token and Username must be passed.
     */
    @POST("/mmsClient.api/rest/member/spendPoint")
    fun sendPoint(
        @Header("Content-Type") Content_Type: String,
        @Header("Token") Token: String,
        @Header("Username") Username: String,
        @Body rSendPoint: RqSendPoint
    ): Observable<Response<responseSendPoint>>

    // sendOtp
    @POST("/mmsClient.api/rest/otp/genOtpFromMerchantRequest")
    fun getOtp(
        @Header("Content-Type") Content_Type: String,
        @Header("Token") Token: String,
        @Header("Username") Username: String,
        @Body rqGetOtp: RqGetOtp
    ): Observable<Response<responseSuccess>>

    // getKhyenMai
    @GET("/mypage.api/rest/news")
    fun getNews(
        @Query("category") category: Int,
        @Query("merchantId") merchantId: Int,
        @Query("locationId") locationId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("newsTypeId") newsTypeId: Int
    ): Observable<Response<RspNews>>
}
