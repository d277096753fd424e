/*
 * Presenter that runs a set of network requests through the shared ApiClient instance and reports
 * their results to a ManageView. Each request method follows the same path: it shows the progress
 * bar and asks the view whether the device is online. If online, it subscribes to the API call on
 * the io scheduler and delivers the result on the Android main thread, hiding the progress bar
 * before routing the response by status code to a success or failure callback. A thrown error goes
 * to onError; when offline, validateError is called instead. All subscriptions share one
 * CompositeDisposable, so onStop is meant to be the last call made on an instance.
 */
package com.briveren.thaopx.mms_vpntit.mamagePoint

import com.briveren.thaopx.vpointkotlin.network.ApiClient
import com.briveren.thaopx.vpointkotlin.objects.RqAccomplishmentsPoint
import com.briveren.thaopx.vpointkotlin.objects.RqGetOtp
import com.briveren.thaopx.vpointkotlin.objects.RqSendPoint
import com.briveren.thaopx.vpointkotlin.objects.responseAccomplishmentsPoint
import com.briveren.thaopx.vpointkotlin.objects.responseGetInfoUser
import com.briveren.thaopx.vpointkotlin.objects.responseInfoCustomer
import com.briveren.thaopx.vpointkotlin.objects.responseLitShopAdmin
import com.briveren.thaopx.vpointkotlin.objects.responseSendPoint
import com.briveren.thaopx.vpointkotlin.objects.responseSuccess
import com.briveren.thaopx.vpointkotlin.view.ViewPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response

class ManageImplementation : ViewPresenter.ManagePresenter {

    /**
     * Reassigned by every request method, so it refers to the subscription of the latest request
     * started. Each one is also kept in disposables, so onStop can end those still running.
     */
    private val disposables = CompositeDisposable()
    var disposable: Disposable? = null
        set(value) {
            field = value
            // A null assignment only updates the field and adds nothing. Subscriptions that have
            // finished stay in the composite until onStop disposes it.
            value?.let { disposables.add(it) }
        }
    /**
     * Every method dereferences this with !!, both when a request starts and inside its callbacks.
     * It must be non-null for the whole life of a request, or the call throws a
     * NullPointerException.
     */
    var vManage: ViewPresenter.ManageView? = null
    constructor(vManage: ViewPresenter.ManageView?) {
        this.vManage = vManage
    }

    /**
     * After this, RxJava's CompositeDisposable disposes anything added to it at once. Any request
     * started later is cancelled as soon as the setter stores it, and its callbacks, including
     * hideProgressbar, never run. Disposing also stops delivery to requests still in flight.
     */
    override fun onStop() {
        disposables.dispose()
    }

    override fun getInfoUser(
        contenttype: String,
        token: String,
        username: String
    ) {

        // The progress bar is shown before the connectivity check, so the offline branch below has
        // to hide it again.
        vManage!!.showProgressbar()
        if (vManage!!.checkInternet()) {
            // subscribeOn moves the network call off the caller's thread. observeOn makes every
            // view callback below run on the main thread, where UI changes are allowed.
            disposable = ApiClient
                .getInstance()
                .getInfoUser(contenttype, token, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<responseGetInfoUser>> { response ->
                    vManage!!.hideProgressbar()
                    // The stream emits a Retrofit Response, so an HTTP error status arrives here
                    // as a code, not in the error consumer. Codes 200 to 202 count as success and
                    // any other code goes to the fail callback.
                    when (response.code()) {
                        // The when statement matches single codes rather than the 2xx range. For
                        // example, 201 reaches onSuccessGetInfoUser, while 204 or 404 both reach
                        // onLoginFailGetInfoUser.
                        200,201,202 ->
                        {
                            vManage!!.onSuccessGetInfoUser(response)
                        }
                        else->{
                            vManage!!.onLoginFailGetInfoUser(response)
                        }

                    }
                }, Consumer { error ->
                    vManage!!.hideProgressbar()
                    if (error is HttpException) {
                        error.response().code()

                    }
                    // Whatever type the throwable has, the view always gets it through onError
                    // after the progress bar is hidden. This covers failures with no HTTP status,
                    // such as a lost connection or a timeout.
                    vManage!!.onError(error)
                })

        } else {
            // No request is made here and disposable keeps its previous value. The view only sees
            // the progress bar hidden and validateError, with none of the success, failure or
            // onError callbacks.
            vManage!!.hideProgressbar()
            vManage!!.validateError()
        }
    }

    /**
     * Same flow as getInfoUser. A failure code goes to onLogoutFailLogout, and the body type is the shared
     * responseSuccess.
     */
    override fun logout(contenttype: String, token: String, username: String) {
        vManage!!.showProgressbar()
        if (vManage!!.checkInternet()) {
            // A new assignment does not cancel the earlier subscription. For example, calling
            // getInfoUser and then logout lets both requests run, and disposable then refers only
            // to the logout one.
            disposable = ApiClient
                .getInstance()
                .getLogout(contenttype, token, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<responseSuccess>> { response ->
                    vManage!!.hideProgressbar()
                    // Status handling matches getInfoUser: 200 to 202 for success and any other
                    // code for failure.
                    when (response.code()) {
                        200,201,202 ->
                        {
                            vManage!!.onSuccessLogout(response)
                        }
                        else->{
                            vManage!!.onLogoutFailLogout(response)
                        }

                    }
                }, Consumer { error ->
                    vManage!!.hideProgressbar()
                    if (error is HttpException) {
                        error.response().code()

                    }
                    vManage!!.onError(error)
                })

        } else {
            vManage!!.hideProgressbar()
            vManage!!.validateError()
        }
    }



    /**
     * searchingText and shopId are passed to the API call unchanged, after the same three
     * header-style arguments the other requests use. The progress, connectivity and error handling
     * is the same as getInfoUser.
     */
    override fun getInfoCustomer(
        contenttype: String,
        token: String,
        username: String,
        searchingText: String,
        shopId: Int
    ) {
        vManage!!.showProgressbar()
        if (vManage!!.checkInternet()) {
            disposable = ApiClient
                .getInstance()
                .getInfoCustomer(
                    contenttype,
                    token, username, searchingText, shopId
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<responseInfoCustomer>> { response ->
                    vManage!!.hideProgressbar()
                    // Only 200, 201 or 202 reach onSuccessInfoCustomer, and every other status
                    // goes to onFailInfoCustomer with the full Response.
                    when (response.code()) {
                        200,201,202 ->
                        {
                            vManage!!.onSuccessInfoCustomer(response)
                        }
                        else->{
                            vManage!!.onFailInfoCustomer(response)
                        }

                    }
                }, Consumer { error ->
                    vManage!!.hideProgressbar()
                    if (error is HttpException) {
                        error.response().code()

                    }
                    vManage!!.onError(error)
                })

        } else {
            vManage!!.hideProgressbar()
            vManage!!.validateError()
        }
    }

    /**
     * This takes only the three common arguments and follows the same flow as getInfoUser. A 200
     * to 202 status reaches onSuccessLitShopAdmin, and any other status reaches
     * onFailLitShopAdmin.
     */
    override fun getListShopAdmin(contenttype: String, token: String, username: String) {
        vManage!!.showProgressbar()
        if (vManage!!.checkInternet()) {
            disposable = ApiClient
                .getInstance()
                .getListShopAdmin(contenttype, token, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<responseLitShopAdmin>> { response ->
                    vManage!!.hideProgressbar()
                    when (response.code()) {
                        200,201,202 ->
                        {
                            vManage!!.onSuccessLitShopAdmin(response)
                        }
                        else->{
                            vManage!!.onFailLitShopAdmin(response)
                        }

                    }
                }, Consumer { error ->
                    vManage!!.hideProgressbar()
                    if (error is HttpException) {
                        error.response().code()

                    }
                    vManage!!.onError(error)
                })

        } else {
            vManage!!.hideProgressbar()
            vManage!!.validateError()
        }
    }

    /**
     * rqSendPoint is sent as given. Success and failure responses go to the SendPoint callbacks.
     */
    override fun sendPoint(contenttype: String, token: String, username: String,rqSendPoint: RqSendPoint) {
        vManage!!.showProgressbar()
        if (vManage!!.checkInternet()) {
            // As with every request here, the previous subscription keeps running while this one
            // replaces it in the field. Both stay in disposables until onStop.
            disposable = ApiClient
                .getInstance()
                .sendPoint(contenttype, token, username,rqSendPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<responseSendPoint>> { response ->
                    vManage!!.hideProgressbar()
                    when (response.code()) {
                        200,201,202 ->
                        {
                            vManage!!.onSuccessSendPoint(response)
                        }
                        else->{
                            // Any status outside 200 to 202, including a 3xx redirect response
                            // passed through as is, goes here.
                            vManage!!.onFailSendpoint(response)
                        }

                    }
                }, Consumer { error ->
                    vManage!!.hideProgressbar()
                    if (error is HttpException) {
                        error.response().code()

                    }
                    vManage!!.onError(error)
                })

        } else {
            vManage!!.hideProgressbar()
            vManage!!.validateError()
        }
    }

    /**
     * Uses the same responseSuccess body type as logout. Success and failure responses go to the
     * GetOtp callbacks.
     */
    override fun getOtp(contenttype: String, token: String, username: String,rqGetOtp: RqGetOtp) {
        vManage!!.showProgressbar()
        if (vManage!!.checkInternet()) {
            disposable = ApiClient
                .getInstance()
                .getOtp(contenttype, token, username,rqGetOtp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<responseSuccess>> { response ->
                    vManage!!.hideProgressbar()
                    // A 200, 201 or 202 status reaches onSuccessGetOtp, and any other status
                    // reaches onFailGetOtp. Both receive the Response object itself, so the view
                    // reads the body or error body.
                    when (response.code()) {
                        200,201,202 ->
                        {
                            vManage!!.onSuccessGetOtp(response)
                        }
                        else->{
                            vManage!!.onFailGetOtp(response)
                        }
                    }
                }, Consumer { error ->
                    vManage!!.hideProgressbar()
                    if (error is HttpException) {
                        error.response().code()

                    }
                    vManage!!.onError(error)
                })

        } else {
            vManage!!.hideProgressbar()
            vManage!!.validateError()
        }
    }

    /**
     * rqAccomplishmentsPoint is passed to the API as given, after the three common arguments. The
     * progress, connectivity and error handling matches the other request methods.
     */
    override fun sendAccomplishmentsPoint(
        contenttype: String,
        token: String,
        username: String,
        rqAccomplishmentsPoint: RqAccomplishmentsPoint
    ) {
        vManage!!.showProgressbar()
        if (vManage!!.checkInternet()) {
            disposable = ApiClient
                .getInstance()
                .sendAccomplishmentsPoint(contenttype, token, username,rqAccomplishmentsPoint)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<responseAccomplishmentsPoint>> { response ->
                    vManage!!.hideProgressbar()
                    // The status check uses the same three codes as the other methods. For
                    // example, a 200 reaches onSuccessAccomplishmentsPoint, and a 400 reaches
                    // onFailAccomplishmentsPoint.
                    when (response.code()) {
                        200,201,202 ->
                        {
                            vManage!!.onSuccessAccomplishmentsPoint(response)
                        }
                        else->{
                            vManage!!.onFailAccomplishmentsPoint(response)
                        }

                    }
                }, Consumer { error ->
                    vManage!!.hideProgressbar()
                    if (error is HttpException) {
                        error.response().code()

                    }
                    // Only errors thrown by the stream arrive here. An HTTP failure status is
                    // handled in the response consumer above instead.
                    vManage!!.onError(error)
                })

        } else {
            // The offline path ends the same way as in every request method. The progress bar
            // shown at the start is hidden, and validateError tells the view no request was sent.
            vManage!!.hideProgressbar()
            vManage!!.validateError()
        }
    }
}
