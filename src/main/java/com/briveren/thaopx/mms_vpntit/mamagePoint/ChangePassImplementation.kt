/*
 * Runs the change-password request with RxJava and routes the outcome to the view it was given. It
 * shows progress, asks the view whether the network is up, subscribes on the io scheduler and
 * observes on the main thread, then dispatches by HTTP code. The Disposable it keeps lets onStop
 * cancel the call that is in flight.
 */
package com.briveren.thaopx.mms_vpntit.mamagePoint

import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import com.briveren.thaopx.vpointkotlin.network.ApiClient
import com.briveren.thaopx.vpointkotlin.objects.RqChangePass
import com.briveren.thaopx.vpointkotlin.objects.responseSuccess
import com.briveren.thaopx.vpointkotlin.utils.APP_JSON
import com.briveren.thaopx.vpointkotlin.view.ViewPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response

class ChangePassImplementation(var vChangePass: ViewPresenter.ChangeView?) : ViewPresenter.ChangePassPresenter{


    /**
     * Holds the latest subscription. Each sendChangePass call overwrites it, so onStop disposes
     * only the most recent one.
     */
    @NonNull
    var disposable: Disposable?=null

    override fun sendChangePass(contenttype:String,token:String,username:String,rqChangePass: RqChangePass) {
        // Progress is shown before the connectivity check, and every path below hides it again.
        vChangePass!!.showProgressbar()
        if (vChangePass!!.checkInternet())
        {
            // The request's header values are taken from APP_JSON and AppPreferences when the call
            // is built.
            disposable  = ApiClient.getInstance().sendDataChangePass(APP_JSON, AppPreferences.tokenLogin,
                AppPreferences.userName,rqChangePass)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response: Response<responseSuccess> ->
                    vChangePass!!.hideProgressbar()
                    // A Response-typed call delivers non-2xx replies here rather than to the error
                    // consumer. 200–202 reach onSuccessChangePass, and any other code
                    // onLoginFailChangepass.
                    when (response.code()) {

                        200, 201, 202 -> {
                            vChangePass!!.onSuccessChangePass(response)
                        }
                        else -> {
                            vChangePass!!.onLoginFailChangepass(response)
                        }
                    }
                } , Consumer { throwable ->
                    vChangePass!!.hideProgressbar()
                    if (throwable is HttpException) {
                        throwable.response().code()
                    }
                    // Any throwable, such as a network or parsing failure, ends up in the view's
                    // onError.
                    vChangePass!!.onError(throwable)

                })
        }
        else
        {
            // Without a connection no request is made. Progress is hidden and validateError is
            // called instead.
            vChangePass!!.hideProgressbar()
            vChangePass!!.validateError()
        }

    }

    override fun onStop() {
        // Cancels the pending call so that neither consumer runs afterwards. It does nothing if no
        // request was ever made.
        disposable?.dispose()
    }
}
