/*
 * Defines the contracts between screens and the objects that call the server, grouped by feature
 * inside one outer interface. Each feature pairs a presenter, which the screen calls with request
 * data, with a view, which the presenter calls back. Results reach the view as a whole retrofit
 * Response, so the view reads the status code and body itself. Thrown exceptions go to onError
 * instead.
 */
package com.briveren.thaopx.vpointkotlin.view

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

import retrofit2.Response

/**
 * The outer interface holds no members of its own and only groups the nested interfaces.
 */
interface ViewPresenter {
    interface LoginView {
        fun validateError()
        /**
         * Returns a Boolean that a presenter can query before starting a request.
         */
        fun checkInternet(): Boolean
        /**
         * Gets the full Response, not just its body, so HTTP status and headers stay available to
         * the screen.
         */
        fun onSuccess(reposnseModel: Response<rpLogin>)
        fun onError(throwable: Throwable)
        fun showProgressbar()
        fun hideProgressbar()
        /**
         * A second callback with the same Response type as onSuccess; an implementer must choose
         * which of the two a given response goes to.
         */
        fun onLoginFail(reposnseModel: Response<rpLogin>)
    }
    interface LoginPresenter {
        fun loadData(rqLogin: RqLogin)
        /**
         * Every presenter interface declares onStop, giving the screen one call to make when it
         * stops.
         */
        fun onStop()
    }


    interface ChangePassPresenter {
        /**
         * The content type, token and username are passed by the caller on each call rather than
         * held by the presenter.
         */
        fun sendChangePass(contenttype: String, token: String, username: String, rqChangePass: RqChangePass)
        fun onStop()
    }

    interface ChangeView {
        fun validateError()
        fun checkInternet(): Boolean
        fun onSuccessChangePass(reposnseModel: Response<responseSuccess>)
        fun onError(throwable: Throwable)
        fun showProgressbar()
        fun hideProgressbar()
        fun onLoginFailChangepass(reposnseModel: Response<responseSuccess>)
    }

    /**
     * Every method except onStop starts with the same three values: content type, token and
     * username.
     */
    interface ManagePresenter {
        fun getInfoUser(contenttype: String,token: String,username: String)
        fun sendPoint(contenttype: String,token: String,username: String, rqSendPoint: RqSendPoint)
        fun getOtp(contenttype: String,token: String,username: String, rqGetOtp: RqGetOtp)
        fun sendAccomplishmentsPoint(contenttype: String,token: String,username: String, rqAccomplishmentsPoint: RqAccomplishmentsPoint)
        /**
         * Unlike the other calls, this one also takes a search text and a shop id.
         */
        fun getInfoCustomer(contenttype: String,token: String,username: String,searchingText: String,shopId: Int)
        fun getListShopAdmin(contenttype: String,token: String,username: String)
        fun onStop()
        fun logout(contenttype: String,token: String,username: String)
    }

    /**
     * Each ManagePresenter request has its own success and failure callback pair here, so one view
     * can handle several kinds of reply.
     */
    interface ManageView {
        fun validateError()
        fun checkInternet(): Boolean
        fun onSuccessGetInfoUser(reposnseModel: Response<responseGetInfoUser>)
        fun onSuccessSendPoint(reposnseModel: Response<responseSendPoint>)
        fun onSuccessGetOtp(reposnseModel: Response<responseSuccess>)
        fun onSuccessAccomplishmentsPoint(reposnseModel: Response<responseAccomplishmentsPoint>)
        fun onSuccessInfoCustomer(reposnseModel: Response<responseInfoCustomer>)
        fun onSuccessLitShopAdmin(reposnseModel: Response<responseLitShopAdmin>)
        fun onError(throwable: Throwable)
        fun showProgressbar()
        fun hideProgressbar()
        fun onLoginFailGetInfoUser(reposnseModel: Response<responseGetInfoUser>)
        fun onFailSendpoint(reposnseModel: Response<responseSendPoint>)
        fun onFailGetOtp(reposnseModel: Response<responseSuccess>)
        fun onFailAccomplishmentsPoint(reposnseModel: Response<responseAccomplishmentsPoint>)
        fun onFailInfoCustomer(reposnseModel: Response<responseInfoCustomer>)
        fun onFailLitShopAdmin(reposnseModel: Response<responseLitShopAdmin>)
        /**
         * Logout results arrive as a responseSuccess, the same body type that the getOtp callbacks
         * receive.
         */
        fun onSuccessLogout(reposnseModel: Response<responseSuccess>)
        fun onLogoutFailLogout(reposnseModel: Response<responseSuccess>)
    }

    interface NewsPresenter {
        fun loadData(category: Int,merchantId: Int,locationId: Int,page: Int,limit: Int,newsTypeId: Int)
        fun onStop()
    }


    /**
     * NewsView declares no failure callback, so a Response with any status can only be delivered
     * through onSuccess.
     */
    interface NewsView {
        fun validateError()
        fun checkInternet(): Boolean
        fun onSuccess(reposnseModel: Response<RspNews>)
        fun onError(throwable: Throwable)
        fun showProgressbar()
        fun hideProgressbar()
    }

    interface FogetPassPresenter {
        /**
         * Takes only the request object, with no token or username, as does
         * LoginPresenter.loadData.
         */
        fun sendData(rqFogetPass: RqFogetPass)
        fun onStop()
    }

    interface FogetPassView {
        fun validateError()
        fun checkInternet(): Boolean
        fun onSuccess(reposnseModel: Response<responseFogetPass>)
        fun onError(throwable: Throwable)
        fun showProgressbar()
        fun hideProgressbar()
        fun onLoginFail(reposnseModel: Response<responseFogetPass>)
    }
}
