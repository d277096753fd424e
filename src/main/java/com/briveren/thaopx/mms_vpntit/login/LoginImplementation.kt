/*
 * Runs the login request on an IO thread with RxJava and delivers the result on the main thread to
 * the view. Every path hides the progress bar before reporting: codes 200 to 202 go to onSuccess,
 * other codes to onLoginFail, thrown errors to onError, and a missing network to validateError.
 * The subscription is kept so onStop can cancel it.
 */
package com.briveren.thaopx.mms_vpntit.login

import com.briveren.thaopx.vpointkotlin.network.ApiClient
import com.briveren.thaopx.vpointkotlin.objects.RqLogin
import com.briveren.thaopx.vpointkotlin.objects.rpLogin
import com.briveren.thaopx.vpointkotlin.view.ViewPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response

class LoginImplementation(var vLogin: ViewPresenter.LoginView?) :
    ViewPresenter.LoginPresenter {

    /**
     * Holds only the latest call; a second loadData overwrites the reference to the earlier one.
     */
    var disposable: Disposable? = null

    override fun loadData(rqLogin: RqLogin) {
        vLogin!!.showProgressbar()

        // Without a connection no request is made, and the view is told through validateError
        // instead.
        if (vLogin!!.checkInternet()) {
            disposable = ApiClient.getInstance().getUser(rqLogin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: Response<rpLogin> ->
                        vLogin!!.hideProgressbar()

                        // 200 to 202 reach onSuccess, and any other code onLoginFail.
                        when (response.code()) {
                            200, 201, 202 -> {
                                vLogin!!.onSuccess(response)
                            }
                            else -> {
                                vLogin!!.onLoginFail(response)
                            }
                        }
                    },

                    { error ->
                        vLogin!!.hideProgressbar()

                        if (error is HttpException) {
                            error.response().code()
                        }

                        vLogin!!.onError(error)
                    }
                )
        } else {
            vLogin!!.hideProgressbar()
            vLogin!!.validateError()
        }
    }

    override fun onStop() {
        // The safe call covers the case where loadData never ran and no subscription exists.
        disposable?.dispose()
    }

}
