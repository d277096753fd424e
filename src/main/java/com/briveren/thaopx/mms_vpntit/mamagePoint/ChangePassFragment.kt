/*
 * Shows a change-password form, checks the three fields locally, and hands a request to
 * ChangePassImplementation, which reports back through the ViewPresenter.ChangeView methods
 * implemented here. Control runs from the Yes button through changePass to the presenter, then
 * returns as progress calls followed by onSuccessChangePass, onLoginFailChangepass or onError,
 * each showing a dialog toast. The presenter field is the shared state: onViewCreated must create
 * it before any click, and onDestroyView disposes its pending call.
 */
package com.briveren.thaopx.mms_vpntit.mamagePoint

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.briveren.thaopx.mms_vpntit.R
import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import com.briveren.thaopx.mms_vpntit.utils.requireView
import com.briveren.thaopx.mms_vpntit.utils.setFont
import com.briveren.thaopx.mms_vpntit.utils.showDialogToast
import com.briveren.thaopx.vpointkotlin.network.NetWorkConection
import com.briveren.thaopx.vpointkotlin.objects.RqChangePass
import com.briveren.thaopx.vpointkotlin.objects.responseSuccess
import com.briveren.thaopx.vpointkotlin.utils.APP_JSON
import com.briveren.thaopx.vpointkotlin.view.ViewPresenter
import retrofit2.Response

/**
 * Argument keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
class ChangePassFragment : Fragment(), ViewPresenter.ChangeView {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Created in onViewCreated and dereferenced with !! on each Yes click, so clicks depend on
     * onViewCreated having run first.
     */
    private var changePassImplementation: ChangePassImplementation? = null
    /**
     * Replies with an HTTP code other than 200–202 are routed here.
     */
    override fun onLoginFailChangepass(reposnseModel: Response<responseSuccess>) {
        requireActivity().showDialogToast(getString(R.string.str_loi_phan_hoi))
    }

    /**
     * Only HTTP 200–202 arrive here, and the body's own status then decides the outcome. A null
     * body shows nothing. For example, HTTP 200 with a body status other than 200 and errorCode
     * ERR_CHANGEPASSWORD_04 shows the wrong-old-password message and returns.
     */
    override fun onSuccessChangePass(reposnseModel: Response<responseSuccess>) {
        reposnseModel.body()?.let {
            if (reposnseModel.body()!!.status == 200) {
                requireActivity().showDialogToast("Đổi mật khẩu thành công")
            }
            else
            {
                // Each known code shows its own message and returns early, so only an unmatched
                // code reaches the generic message below.
                when (reposnseModel.body()!!.errorCode)
                {
                    "ERR_CHANGEPASSWORD_01" ->{
                        requireActivity().showDialogToast("Mật khẩu cũ không được để trống")
                        return
                    }
                    "ERR_CHANGEPASSWORD_02" ->{
                        requireActivity().showDialogToast("Mật khẩu mới không được để trống")
                        return
                    }
                    "ERR_CHANGEPASSWORD_03" ->{
                        requireActivity().showDialogToast("Sai định dạng mật khẩu")
                        return
                    }
                    "ERR_CHANGEPASSWORD_04" ->{
                        requireActivity().showDialogToast("Mật khẩu cũ không chính xác")
                        return
                    }
                    "ERR_CHANGEPASSWORD_05" ->{
                        requireActivity().showDialogToast("Mật khẩu mới không được trùng với mật khẩu cũ")
                        return
                    }
                    "ERR_CHANGEPASSWORD_06" ->{
                        requireActivity().showDialogToast("Mật khẩu nhập lại không chính xác")
                        return
                    }
                }

                // The unmatched code is put into the text as it is, so a null errorCode shows as
                // "null".
                requireActivity().showDialogToast("Xảy ra mã lỗi : ${reposnseModel.body()!!.errorCode}")
            }
        }
    }

    override fun showProgressbar() {
        // The presenter calls this before its connectivity check. requireView throws if the view
        // is already gone.
        requireView().findViewById<ProgressBar>(R.id.prBarChangePass).visibility=View.VISIBLE
    }

    override fun hideProgressbar() {
        requireView().findViewById<ProgressBar>(R.id.prBarChangePass).visibility=View.GONE
    }

    override fun onError(throwable: Throwable) {
        requireActivity().showDialogToast(getString(R.string.str_loi_ket_noi))
    }

    override fun checkInternet(): Boolean {
        // A false result makes the presenter skip the network call entirely.
        return NetWorkConection.isNEtworkConnected(requireActivity())
    }

    override fun validateError() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_pass, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fonts and the field reset come first, and the presenter is created before the click
        // listeners that need it.
        setFontForActivity()
        setInput()
        changePassImplementation= ChangePassImplementation(this)
        requireView().findViewById<TextView>(R.id.btnCancelPass).setOnClickListener {
            // Removing the fragment leads to onDestroyView, which disposes any request still
            // running.
            fragmentManager!!.beginTransaction().remove(this).commit()

        }

        requireView().findViewById<TextView>(R.id.btnYes).setOnClickListener {
            changePass()
        }


    }


    private fun setFontForActivity() {
        requireView().findViewById<TextView>(R.id.tvPassOld).typeface=requireActivity().setFont()
        requireView().findViewById<TextView>(R.id.tvPassNew).typeface=requireActivity().setFont()
        requireView().findViewById<TextView>(R.id.tvRePassNew).typeface=requireActivity().setFont()
    }

    private fun setInput() {
        // Focuses the old-password field and empties all three fields, so the form starts blank
        // each time the view is created.
        requireView().findViewById<EditText>(R.id.txtPassOld).requestFocus()
        requireView().findViewById<EditText>(R.id.txtPassOld).setText(null)
        requireView().findViewById<EditText>(R.id.txtPassNew).setText(null)
        requireView().findViewById<EditText>(R.id.txtRepassNew).setText(null)
    }


    /**
     * Checks run in a fixed order and stop at the first failure: old password blank, new password
     * blank, new length outside 8–15, retype blank, new password not equal to retype.
     */
    private fun changePass() {
        if (requireView().findViewById<EditText>(R.id.txtPassOld).text.isBlank())
        {
            requireActivity().showDialogToast("Mật khẩu cũ không được để trống")
            return

        }
        if (requireView().findViewById<EditText>(R.id.txtPassNew).text.isBlank())
        {
            requireActivity().showDialogToast("Mật khẩu mới không được để trống")
            return
        }

        // Length counts every character, including spaces. "abc12345" (8) passes, "abc" (3) and a
        // 16-character text fail. A text of only spaces never gets here, because isBlank stops it
        // above.
        if ( requireView().findViewById<EditText>(R.id.txtPassNew).text.toString().length<8 || requireView().findViewById<EditText>(R.id.txtPassNew).text.toString().length>15)
        {
            requireActivity().showDialogToast("Mật khẩu là dãy hỗn hợp từ 8 đến 15 ký tự")
            return

        }
        if (requireView().findViewById<EditText>(R.id.txtRepassNew).text.isBlank())
        {
            requireActivity().showDialogToast("Nhập lại mật khẩu mới không được để trống")
            return
        }

        // Exact string comparison, so case and surrounding spaces both count.
        if (requireView().findViewById<EditText>(R.id.txtPassNew).text.toString() != requireView().findViewById<EditText>(R.id.txtRepassNew).text.toString())
        {
            requireActivity().showDialogToast("Nhập lại mật khẩu không đúng")
            return
        }



         // The request carries the old, new and retyped passwords in that order.
         var pass:RqChangePass  = RqChangePass(requireView().findViewById<EditText>(R.id.txtPassOld).text.toString(),requireView().findViewById<EditText>(R.id.txtPassNew).text.toString(),requireView().findViewById<EditText>(R.id.txtRepassNew).text.toString())

        // Sends the saved login token and user name. The presenter shows progress and handles the
        // reply through the callbacks above.
        changePassImplementation!!.sendChangePass(APP_JSON, AppPreferences.tokenLogin,
            AppPreferences.userName,pass)



}


    /**
     * Forwards to the host listener when one is set, and does nothing otherwise.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops a late reply from calling requireView-based callbacks after the
        // view is gone, where they would throw.
        changePassImplementation?.onStop()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        // The activity may already have saved its state, as it has when it is re-created.
        fragmentManager!!.beginTransaction().remove(this).commitAllowingStateLoss()

    }



    /**
     * Callback contract through which onButtonPressed passes a URI to the host.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }


    companion object {



        /**
         * Factory that stores both strings in the arguments Bundle, so onCreate can read them back
         * after the fragment is re-created.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ChangePassFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
