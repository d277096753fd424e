/*
 * Runs the password-reset request on behalf of a FogetPassView. sendData shows progress and asks
 * the view whether a network is available. If one is, it sends the request with
 * AppPreferences.jSessionId, hides progress, and routes the reply by HTTP code to onSuccess or
 * onLoginFail, or a failure to onError. Without a network it calls validateError. The Disposable
 * from the request is kept so that onStop, called from the view's onDestroyView, can cancel it.
 */
package com.briveren.thaopx.mms_vpntit.login

import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import com.briveren.thaopx.vpointkotlin.network.ApiClient
import com.briveren.thaopx.vpointkotlin.objects.RqFogetPass
import com.briveren.thaopx.vpointkotlin.view.ViewPresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

class FogetPassImplementation(var vFogetPass: ViewPresenter.FogetPassView?) :
    ViewPresenter.FogetPassPresenter {
    override fun onStop() {
        disposable?.dispose()
    }

    @NonNull
    var disposable: Disposable? = null
    override fun sendData(rqFogetPass: RqFogetPass) {
        vFogetPass!!.showProgressbar()
        if (vFogetPass!!.checkInternet()) {
            // Network work runs on the io scheduler and the callbacks on the main thread, where
            // the view can touch its widgets.
            disposable = ApiClient.getInstance().sendDataFogetPass(AppPreferences.jSessionId, rqFogetPass)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    vFogetPass!!.hideProgressbar()
                    // With a Response result, HTTP error codes arrive here, not in the error
                    // callback. Codes other than 200–202 go to onLoginFail.
                    when (it.code()) {
                        // For example, 201 still counts as success, so onSuccess then decides by
                        // the body's status field.
                        200, 201, 202 -> {
                            vFogetPass!!.onSuccess(it)
                        }
                        else -> {
                            vFogetPass!!.onLoginFail(it)
                        }
                    }
                }, {
                    // Failures arrive here; progress is hidden before the view is told, as on the
                    // success path.
                    vFogetPass!!.hideProgressbar()
                    when (it) {
                        is HttpException -> {
                            it.response().code()
                        }
                        else -> {
                        }
                    }
                    vFogetPass!!.onError(it)
                })
        } else {
            vFogetPass!!.hideProgressbar()
            vFogetPass!!.validateError()
        }
    }
}
