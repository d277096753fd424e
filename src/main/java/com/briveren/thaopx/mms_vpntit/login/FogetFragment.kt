/*
 * Lets a user request a password reset by phone number with a captcha. When the view is created,
 * it loads a captcha image, wires the cancel, refresh and submit buttons, and creates a
 * FogetPassImplementation that takes this fragment as its view. Submitting checks that both fields
 * are filled, then passes an RqFogetPass to the presenter, which calls back into the progress,
 * success, failure and error methods here. A reply whose own status is not 200 reloads the captcha
 * and shows a message chosen by its error code.
 */
package com.briveren.thaopx.mms_vpntit.login

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.briveren.thaopx.mms_vpntit.R
import com.briveren.thaopx.mms_vpntit.utils.saveCookie
import com.briveren.thaopx.mms_vpntit.utils.requireView
import com.briveren.thaopx.mms_vpntit.utils.setFont
import com.briveren.thaopx.mms_vpntit.utils.showDialogToast
import com.briveren.thaopx.vpointkotlin.network.ApiClient
import com.briveren.thaopx.vpointkotlin.network.NetWorkConection
import com.briveren.thaopx.vpointkotlin.objects.RqFogetPass
import com.briveren.thaopx.vpointkotlin.objects.responseFogetPass
import com.briveren.thaopx.vpointkotlin.view.ViewPresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException
import retrofit2.Response

/**
 * Bundle keys shared by newInstance, which stores the two strings, and onCreate, which reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FogetFragment : Fragment(), ViewPresenter.FogetPassView {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Called by the presenter's sendData before the connectivity check; the success, failure and
     * no-network paths there each hide the bar again.
     */
    override fun showProgressbar() {
        requireView().findViewById<ProgressBar>(R.id.prBarForget).visibility = View.VISIBLE
    }

    override fun hideProgressbar() {
        requireView().findViewById<ProgressBar>(R.id.prBarForget).visibility = View.GONE
    }

    /**
     * Reached for HTTP codes 200–202, after which the body's own status field decides. A null body
     * shows nothing. Any status other than 200 fetches a fresh captcha before the message, so the
     * next attempt uses a new image. For example, errorCode "ERR_WRONG_CAPTCHA" shows the captcha
     * message, while an unlisted code such as "X" is shown inside the generic error text.
     */
    override fun onSuccess(reposnseModel: Response<responseFogetPass>) {
        reposnseModel.body()?.let {
            if (it.status == 200) {
                activity!!.showDialogToast("Lấy lại mật khẩu thành công. Xin vui lòng kiểm tra tin nhắn điện thoại!")
            } else {
                getCaptcha()
                when (reposnseModel.body()!!.errorCode) {
                    "ERR_FORGETPASSWORD_01" -> {
                        activity!!.showDialogToast("Bạn chưa nhập số điện thoại")

                    }
                    "ERR_FORGETPASSWORD_02" -> {
                        activity!!.showDialogToast("Số điện thoại sai định dạng")
                    }
                    "ERR_FORGETPASSWORD_03" -> {
                        activity!!.showDialogToast("Người dùng không tồn tại")

                    }
                    "ERR_WRONG_CAPTCHA" -> {
                        activity!!.showDialogToast("Captcha nhập vào không chính xác hoặc hết hạn")
                    }
                    else -> {
                        activity!!.showDialogToast("Xảy ra mã lỗi : ${reposnseModel.body()!!.errorCode}")
                    }
                }
            }
        }
    }

    /**
     * Consulted by sendData before any request; false sends the flow to validateError instead.
     */
    override fun checkInternet(): Boolean = NetWorkConection.isNEtworkConnected(activity!!)

    /**
     * Reached for HTTP codes outside 200–202; only a fixed string resource is shown and the body
     * is not read.
     */
    override fun onLoginFail(reposnseModel: Response<responseFogetPass>) {
        activity!!.showDialogToast(getString(R.string.str_loi_phan_hoi))
    }

    /**
     * Called by sendData when checkInternet returns false, after the progress bar is hidden; it
     * shows nothing.
     */
    override fun validateError() {

    }

    /**
     * Reached from the presenter's error callback, after the progress bar is hidden.
     */
    override fun onError(throwable: Throwable) {
        activity!!.showDialogToast(getString(R.string.str_loi_ket_noi))
    }


    /**
     * Created in onViewCreated, with its subscription disposed in onDestroyView; null until the
     * view exists.
     */
    private var fogetPassImplementation: FogetPassImplementation? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a bundle, when the fragment is not built through newInstance, both params stay
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_foget, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFontForActivity()
        // Built before the submit listener is set, so the !! in getPassWord finds it once a click
        // can happen.
        fogetPassImplementation = FogetPassImplementation(this)
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel removes this fragment from its manager, which also runs onDestroyView and
                // onDetach.
                fragmentManager!!.beginTransaction().remove(this@FogetFragment).commit()
            }
        })
        // The first image loads as soon as the view exists; the refresh button below repeats the
        // same request.
        getCaptcha()
        requireView().findViewById<ImageView>(R.id.btnGenCaptcha).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getCaptcha()
            }
        })

        requireView().findViewById<TextView>(R.id.btnGetPassWord).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getPassWord()
            }
        })


    }

    /**
     * Applies the typeface from the activity's setFont to the three labels and two input fields.
     */
    private fun setFontForActivity() {
        requireView().findViewById<TextView>(R.id.tvPhone).typeface = activity!!.setFont()
        requireView().findViewById<TextView>(R.id.tvCaptcha).typeface = activity!!.setFont()
        requireView().findViewById<TextView>(R.id.tvReCaptcha).typeface = activity!!.setFont()
        requireView().findViewById<EditText>(R.id.txtPhone).typeface = activity!!.setFont()
        requireView().findViewById<EditText>(R.id.txtReCaptcha).typeface = activity!!.setFont()

    }

    /**
     * Requests the image on the io scheduler and handles it on the main thread. The reply's cookie
     * is saved first, then its body stream is decoded; if the bytes are not an image, decodeStream
     * gives null and the image view is cleared.
     */
    private fun getCaptcha() {
        ApiClient.getInstance().getCaptcha().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ responseBodyResponse ->
            saveCookie(responseBodyResponse)
            val bMap =
                BitmapFactory.decodeStream(responseBodyResponse.body()!!.byteStream())
            requireView().findViewById<ImageView>(R.id.captcha).setImageBitmap(bMap)
        }, { error ->
            when (error) {
                is HttpException -> {
                    error.response().code()
                }
            }
            // Also reached when the view is gone before the image arrives; the screen is then
            // detached and says nothing.
            activity?.run { showDialogToast(getString(R.string.str_loi_ket_noi)) }
        })
    }

     /**
      * Checks the phone first, then the captcha. isBlank treats empty or whitespace-only text as
      * missing, so a phone of "  " shows the phone message and the captcha is not checked.
      * Accepted values are sent as typed, untrimmed.
      */
     fun getPassWord() {
        if (requireView().findViewById<EditText>(R.id.txtPhone).text.isBlank()) {
            activity!!.showDialogToast("Số điện thoại không được để trống")
        } else if (requireView().findViewById<EditText>(R.id.txtReCaptcha).text.isBlank()) {
            activity!!.showDialogToast("Captcha không được để trống")
        } else {
            val user =
                RqFogetPass(requireView().findViewById<EditText>(R.id.txtPhone).text.toString(),requireView().findViewById<EditText>(R.id.txtReCaptcha).text.toString())
            fogetPassImplementation!!.sendData(user)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Disposes the pending password request so its callbacks no longer reach this view once it is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fogetPassImplementation?.onStop()
    }

    /**
     * Clears the listener and removes the fragment from its manager.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        // The activity may already have saved its state, as it has when it is re-created.
        fragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    /**
     * Forwards to the listener; nothing happens while it is null, as it is after onDetach.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        /**
         * Builds the fragment with both strings stored under ARG_PARAM1 and ARG_PARAM2 for
         * onCreate to read.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FogetFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
