/*
 * Shows a login form, checks that both fields are non-blank, then hands a request to
 * LoginImplementation, which calls back into the view methods defined here. While a request runs,
 * a progress bar is shown and the window ignores touches; hideProgressbar undoes both. A body with
 * status 200 stores the user name, full name and token in AppPreferences and replaces this screen
 * with ManageActivity, while other statuses turn the body's error code into a dialog. The
 * forgot-password fragment is added on demand, and Back removes it before leaving the activity.
 */
package com.briveren.thaopx.mms_vpntit.login

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import com.briveren.thaopx.mms_vpntit.R
import com.briveren.thaopx.mms_vpntit.mamagePoint.ManageActivity
import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import com.briveren.thaopx.mms_vpntit.utils.setFont
import com.briveren.thaopx.mms_vpntit.utils.showDialogToast
import com.briveren.thaopx.vpointkotlin.network.NetWorkConection
import com.briveren.thaopx.vpointkotlin.objects.RqLogin
import com.briveren.thaopx.vpointkotlin.objects.rpLogin
import com.briveren.thaopx.vpointkotlin.utils.addFragment
import com.briveren.thaopx.vpointkotlin.utils.removeFragment
import com.briveren.thaopx.vpointkotlin.view.ViewPresenter
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Response

class LoginActivity : AppCompatActivity(), ViewPresenter.LoginView {

    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE blocks taps so the login button cannot be pressed again while a
        // request is pending; the window stays unresponsive until hideProgressbar clears the flag.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * The presenter calls this when no network is found, after it has already hidden the progress
     * bar; nothing further is shown.
     */
    override fun validateError() {
    }

    /**
     * Assigned in onCreate and stopped in onDestroy, so it is only null before setContentView has
     * run.
     */
    private var loginImplementation: LoginImplementation? = null

    /**
     * Reached only for HTTP codes 200 to 202. The HTTP code and the body's own status are separate
     * checks: an HTTP 200 whose body status is, say, 401 takes the error-code branch. A null body
     * shows nothing at all.
     */
    override fun onSuccess(reposnseModel: Response<rpLogin>) {
        if (reposnseModel.body() != null) {
            if (reposnseModel.body()!!.status == 200) {
                AppPreferences.userName = reposnseModel.body()!!.username
                AppPreferences.fullName = reposnseModel.body()!!.fullname
                AppPreferences.tokenLogin = reposnseModel.body()!!.token
                startActivity(Intent(this, ManageActivity::class.java))
                // Finishing removes the login screen from the back stack, so Back from
                // ManageActivity does not return here.
                finish()
            } else {
                when {
                    // Each known error code shows its own fixed message; codes 01 and 02 reuse the
                    // same texts as the blank-field checks in the click handler.
                    reposnseModel.body()!!.errorCode.equals("ERR_LOGIN_01") -> {
                        showDialogToast(
                            this,
                            "Tên đăng nhập không được để trống"
                        )
                        return
                    }
                    reposnseModel.body()!!.errorCode.equals("ERR_LOGIN_02") -> {
                        showDialogToast(
                            this,
                            "Mật khẩu không được để trống"
                        )
                        return
                    }
                    reposnseModel.body()!!.errorCode.equals("ERR_LOGIN_03") -> {
                        showDialogToast(
                            this,
                            "Đăng nhập không thành công, vui lòng kiểm tra lại thông tin"
                        )
                        return
                    }
                    reposnseModel.body()!!.errorCode.equals("ERR_LOGIN_04") -> {
                        showDialogToast(
                            this,
                            "Tài khoản này đã bị khóa. Xin vui lòng thử lại trong ít phút nữa"
                        )
                        return
                    }
                    else -> {
                        // Any unrecognised code is shown to the user as it arrived in the body.
                        showDialogToast(
                            this,
                            "Xảy ra lỗi, mã lỗi là : ${reposnseModel.body()!!.errorCode}"
                        )
                    }
                }

            }
        }
    }

    /**
     * Used for HTTP codes outside 200 to 202; the body is not read, only a generic response-error
     * string is shown.
     */
    override fun onLoginFail(reposnseModel: Response<rpLogin>) {
        showDialogToast(this, getString(R.string.str_loi_phan_hoi))
    }

    /**
     * Receives failures from the Rx error path, such as a failed connection, and shows a generic
     * connection-error string.
     */
    override fun onError(throwable: Throwable) {
        showDialogToast(this, getString(R.string.str_loi_ket_noi))
    }

    /**
     * The presenter asks this before every request and makes no call when it returns false.
     */
    override fun checkInternet(): Boolean {
        return NetWorkConection.isNEtworkConnected(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setFontForActivity()
        loginImplementation = LoginImplementation(this)

        // event click button
        btnLogin.setOnClickListener {
            // isBlank treats whitespace-only input as empty, so such input is rejected here
            // without reaching the server.
            if (txtName.text.isBlank()) {
                showDialogToast(
                    this,
                    "Tên đăng nhập không được để trống"
                )
                return@setOnClickListener
            }
            if (txtPass.text.isBlank()) {
                showDialogToast(
                    this,
                    "Mật khẩu không được để trống"
                )
                return@setOnClickListener
            }
            val rqLogin = RqLogin(
                txtName.text.toString(), txtPass.text.toString()
            )
            // loadData shows the progress bar and later reports through onSuccess, onLoginFail,
            // onError or validateError.
            loginImplementation!!.loadData(rqLogin)
        }

        btnForgetPass.setOnClickListener {
            // Places the single forgetFragmnet instance into the main_activity container.
            addFragment(forgetFragmnet, R.id.main_activity)
        }
    }

    private fun setFontForActivity() {
        txtName.typeface = setFont(this)
        txtPass.typeface = setFont(this)
        titlebar.typeface = setFont(this)
        btnLogin.typeface = setFont(this)
        btnForgetPass.typeface = setFont(this)
        // OR-ing keeps the existing paint flags and only adds the underline.
        btnForgetPass.paintFlags =
            btnForgetPass.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the subscription stops callbacks from reaching this activity after it is
        // destroyed.
        loginImplementation?.onStop()
    }

    /**
     * One instance is kept so onBackPressed checks visibility on the same fragment that
     * addFragment added.
     */
    private val forgetFragmnet = FogetFragment()
    override fun onBackPressed() {
        if (forgetFragmnet.isVisible) {
            removeFragment(forgetFragmnet)
        } else {
            super.onBackPressed()
        }
    }
}
