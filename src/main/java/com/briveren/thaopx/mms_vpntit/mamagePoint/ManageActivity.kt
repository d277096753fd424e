package com.briveren.thaopx.mms_vpntit.mamagePoint

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.briveren.thaopx.mms_vpntit.R
import com.briveren.thaopx.mms_vpntit.adapter.ItemListShopAdapter
import com.briveren.thaopx.mms_vpntit.login.LoginActivity
import com.briveren.thaopx.mms_vpntit.objects.obj.Item
import com.briveren.thaopx.mms_vpntit.scan.BarcodeActivity
import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import com.briveren.thaopx.mms_vpntit.utils.hideKeyboard
import com.briveren.thaopx.mms_vpntit.utils.setFont
import com.briveren.thaopx.mms_vpntit.utils.setFont2
import com.briveren.thaopx.mms_vpntit.utils.showDialogToast
import com.briveren.thaopx.vpointkotlin.network.NetWorkConection
import com.briveren.thaopx.vpointkotlin.objects.RqAccomplishmentsPoint
import com.briveren.thaopx.vpointkotlin.objects.RqGetOtp
import com.briveren.thaopx.vpointkotlin.objects.RqSendPoint
import com.briveren.thaopx.vpointkotlin.objects.responseAccomplishmentsPoint
import com.briveren.thaopx.vpointkotlin.objects.responseGetInfoUser
import com.briveren.thaopx.vpointkotlin.objects.responseInfoCustomer
import com.briveren.thaopx.vpointkotlin.objects.responseLitShopAdmin
import com.briveren.thaopx.vpointkotlin.objects.responseSendPoint
import com.briveren.thaopx.vpointkotlin.objects.responseSuccess
import com.briveren.thaopx.vpointkotlin.utils.ADMIN
import com.briveren.thaopx.vpointkotlin.utils.ALL
import com.briveren.thaopx.vpointkotlin.utils.APP_JSON
import com.briveren.thaopx.vpointkotlin.utils.BARCODE
import com.briveren.thaopx.vpointkotlin.utils.DIRECT
import com.briveren.thaopx.vpointkotlin.utils.REQUEST_CAMERA
import com.briveren.thaopx.vpointkotlin.utils.REVENUE
import com.briveren.thaopx.vpointkotlin.utils.SELLER
import com.briveren.thaopx.vpointkotlin.utils.addFragment
import com.briveren.thaopx.vpointkotlin.utils.removeFragment
import com.briveren.thaopx.vpointkotlin.view.ViewPresenter

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_manage.*
import kotlinx.android.synthetic.main.custom_dialog_show_toast.view.*

import retrofit2.Response

/**
 * The activity is the view for ManageImplementation and also the (View, Item) -> Unit shop-row
 * callback. It passes itself as the last argument to ItemListShopAdapter, and picking a row lands
 * in invoke.
 */
class ManageActivity : AppCompatActivity(), View.OnClickListener, ViewPresenter.ManageView, (View, Item) -> Unit {

    var pointBalance = -1
    var usedPoint = -1

    /**
     * Runs once the accumulate request returns. On status 200 it shows the points added and the
     * new balance, then reloads the member. Any other status maps errorCode to a message. A null
     * body does nothing.
     */
    override fun onSuccessAccomplishmentsPoint(reposnseModel: Response<responseAccomplishmentsPoint>) { //xử lý khi tích điểm thành công
        if (reposnseModel.body() != null) {
            val getValues = reposnseModel.body()

            if (getValues!!.status == 200) {

                showDialogToast(this, "Tích điểm thành công !")
                ln_tich_diem_thanh_cong.visibility = View.VISIBLE
                tv_diem_tich_duoc.hint = getValues.allocatedPoint.toString()
                tv_diem_hien_tai.hint = getValues.pointBalance.toString()

                // Reloading the member with the same search text and shop refreshes the total
                // shown and totalPoint. The spend check in onClick bounds input by totalPoint, so
                // it must see the new balance.
                getInfoUserFromBarcode(txt_nhap_so_the.text.toString(), idShop)

            } else {
                // These four codes mean the login session is no longer accepted. The screen opens
                // LoginActivity and finishes so Back cannot return to a screen without a session.
                // The same block recurs in every handler.
                when (getValues.errorCode) {
                    "ERR_RELOADINFO_01", "ERR_AUTHEN_01", "ERR_AUTHEN_02", "ERR_NOT_HEADER" -> {//lỗi reload token
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }

                    "ERR_ALLOCATION_01" -> {
                        showDialogToast(this, "Doanh nghiệp bạn đang làm việc không tồn tại")
                    }

                    "ERR_ALLOCATION_02" -> {
                        showDialogToast(this, "Cửa hàng bạn đang làm việc không tồn tại")
                    }

                    "ERR_ALLOCATION_03" -> {
                        showDialogToast(this, "Cửa hàng được chọn không tồn tại")
                    }

                    "ERR_ALLOCATION_04" -> {
                        showDialogToast(this, "Cửa hàng được chọn không thuộc doanh nghiệp")
                    }

                    "ERR_ALLOCATION_05" -> {
                        showDialogToast(this, "Bạn chưa nhập số hội viên")
                    }

                    "ERR_ALLOCATION_06" -> {
                        showDialogToast(this, "Số đơn hàng nhập vào không đúng định dạng")
                    }

                    "ERR_ALLOCATION_08" -> {
                        showDialogToast(this, "Phải nhập ít nhất một trong hai trường số điểm hoặc giá trị đơn hàng")
                    }

                    "ERR_ALLOCATION_09" -> {
                        showDialogToast(this, "Số điểm nhập vào không quá 10 ký tự")

                    }
                    "ERR_ALLOCATION_10" -> {
                        showDialogToast(this, "Số tiền nhập vào không quá 10 ký tự")

                    }
                    "ERR_ALLOCATION_11" -> {
                        showDialogToast(this, "Bạn phải nhập số điểm")

                    }
                    "ERR_ALLOCATION_12" -> {
                        showDialogToast(this, "Bạn phải nhập giá trị đơn hàng")

                    }
                    "ERR_ALLOCATION_13" -> {
                        showDialogToast(this, "Hội viên không tồn tại hoặc trạng thái hội viên không hợp lệ")

                    }
                    "ERR_VPOINT_001" -> {//lỗi không lấy được thông tin hội viên
                        showDialogToast(this, "Không tìm thấy thông tin hội viên")
                        ln_tieu_diem.visibility = View.GONE
                        ln_tich_diem.visibility = View.GONE
                    }

                    "ERR_VPOINT_002" -> {
                        showDialogToast(this, "Lỗi xác thực hệ thống Vpoint")
                    }

                    "ERR_VPOINT_003" -> {
                        showDialogToast(this, "Lỗi hội viên không hợp lệ")
                    }

                    "ERR_VPOINT_005" -> {
                        showDialogToast(this, "Lỗi id G doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_006" -> {
                        showDialogToast(this, "Lỗi id shop chưa được đăng ký")
                    }

                    "ERR_VPOINT_011" -> {
                        showDialogToast(this, "Lỗi trùng số đơn hàng")
                    }

                    "ERR_VPOINT_016" -> {
                        showDialogToast(this, "Lỗi currency Id chưa được đăng ký")
                    }

                    "ERR_VPOINT_017" -> {
                        showDialogToast(this, "Lỗi id 3g doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_018" -> {
                        showDialogToast(this, "Lỗi id 2g doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_019" -> {
                        showDialogToast(this, "Số điểm tích vượt quá giới hạn")
                    }

                    "ERR_VPOINT_020" -> {
                        showDialogToast(this, "Số điểm trong tài khoản vượt quá giới hạn")
                    }

                    "ERR_VPOINT_021" -> {
                        showDialogToast(this, "Doanh nghiệp hiện không cho phép sử dụng điểm")
                    }

                    "ERR_VPOINT_029" -> {//lỗi số thẻ chưa được đăng ký
                        showDialogToast(this, "Lỗi số thẻ chưa được đăng ký")
                    }

                    "ERR_VPOINT_031" -> {
                        showDialogToast(this, "Số thẻ không hợp lệ ")
                    }

                    "ERR_VPOINT_032" -> {
                        showDialogToast(this, "Tài khoản không hợp lệ")
                    }

                    "ERR_VPOINT_033" -> {
                        showDialogToast(this, "Lỗi tài khoản chưa được đăng ký")
                    }

                    else -> showDialogToast(this, "Xảy ra lỗi, mã lỗi là : ${getValues.errorCode}")
                }
            }
        }
    }

    /**
     * Called when the request itself fails rather than returning an error status. Only a message
     * is shown and no state changes.
     */
    override fun onFailAccomplishmentsPoint(reposnseModel: Response<responseAccomplishmentsPoint>) { //xử lý khi tích điểm không thành công
        showDialogToast(this, "Kết nối bị gián đoạn: Không tích điểm được")
    }

    override fun onSuccessGetOtp(reposnseModel: Response<responseSuccess>) { //xử lý khi lấy thông tin OTP thành công
        if (reposnseModel.body() != null) {
            val getValues = reposnseModel.body()

            // On success only the OTP entry panel opens. The code goes to the member's device, and
            // the user types it into txt_nhap_ma_otp.
            if (getValues!!.status == 200) {
                ln_show_otp.visibility = View.VISIBLE
                bugOtp.visibility = View.GONE

            } else {
                // The inline label is made visible for every non-200 status. Mapped codes write
                // their text into it. Codes that fall through to else use a dialog and leave the
                // label's text as it was.
                bugOtp.visibility  = View.VISIBLE
                when (getValues.errorCode) {
                    "ERR_RELOADINFO_01", "ERR_AUTHEN_01", "ERR_AUTHEN_02", "ERR_NOT_HEADER" -> {//lỗi reload token
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }

                    "ERR_GENOTP_01" -> {
                        bugOtp.text = "Doanh nghiệp bạn đang làm việc không tồn tại"
                    }

                    "ERR_GENOTP_02" -> {
                        bugOtp.text = "Cửa hàng bạn đang làm việc không tồn tại"
                    }

                    "ERR_GENOTP_03" -> {
                        bugOtp.text = "Cửa hàng được chọn không tồn tại"
                    }

                    "ERR_GENOTP_04" -> {
                        bugOtp.text = "Cửa hàng được chọn không thuộc doanh nghiệp"
                    }

                    "ERR_GENOTP_05" -> {
                        bugOtp.text = "Cấu hình doanh nghiệp hiện tại không bắt buộc nhập OTP khi tiêu điểm"
                    }

                    "ERR_GENOTP_06" -> {
                        bugOtp.text = "Bạn chưa nhập số hội viên"
                    }

                    "ERR_GENOTP_07" -> {
                        bugOtp.text = "Hội viên không tồn tại hoặc trạng thái hiện tại của hội viên không hợp lệ"
                    }

                    "ERR_VPOINT_001" -> {//lỗi không lấy được thông tin hội viên
                        bugOtp.text = "Không tìm thấy thông tin hội viên"
                    }

                    "ERR_VPOINT_002" -> {
                        bugOtp.text = "Lỗi xác thực hệ thống Vpoint"
                    }

                    "ERR_VPOINT_005" -> {
                        bugOtp.text = "Lỗi id G doanh nghiệp chưa được đăng ký"
                    }

                    "ERR_VPOINT_006" -> {
                        bugOtp.text = "Lỗi id shop chưa được đăng ký"
                    }


                    "ERR_VPOINT_017" -> {
                        bugOtp.text = "Lỗi id 3g doanh nghiệp chưa được đăng ký"
                    }

                    "ERR_VPOINT_018" -> {
                        bugOtp.text = "Lỗi id 2g doanh nghiệp chưa được đăng ký"
                    }



                    "ERR_VPOINT_029" -> {//lỗi số thẻ chưa được đăng ký
                        bugOtp.text = "Lỗi số thẻ chưa được đăng ký"
                    }

                    "ERR_VPOINT_033" -> {
                        bugOtp.text = "Lỗi tài khoản chưa được đăng ký"
                    }

                    else -> showDialogToast(this, "Xảy ra lỗi, mã lỗi là : ${getValues.errorCode}")
                }
            }
        }
    }

    override fun onFailGetOtp(reposnseModel: Response<responseSuccess>) { //xử lý khi lấy thông cho OTP không thành công
        showDialogToast(this, "Kết nối bị gián đoạn: Không lấy được danh sách shop")
    }

    /**
     * Runs when the spend request returns. On status 200 it closes the confirm and OTP panels,
     * shows points used and remaining, then reloads the member so totalPoint matches the new
     * balance.
     */
    override fun onSuccessSendPoint(reposnseModel: Response<responseSendPoint>) { //xử lý khi tiêu điểm thành công
        if (reposnseModel.body() != null) {
            val getValues = reposnseModel.body()

            if (getValues!!.status == 200) {
                showDialogToast(this, "Tiêu điểm thành công.")

                ln_show_confirm_tieu_diem.visibility = View.GONE
                ln_show_otp.visibility = View.GONE
                ln_tieu_diem_thanh_cong.visibility = View.VISIBLE
                tv_diem_da_tieu.hint = getValues.usedPoint.toString()
                tv_diem_con_lai.hint = getValues.pointBalance.toString()

                getInfoUserFromBarcode(txt_nhap_so_the.text.toString(), idShop)

            } else {
                when (getValues.errorCode) {
                    "ERR_RELOADINFO_01", "ERR_AUTHEN_01", "ERR_AUTHEN_02", "ERR_NOT_HEADER" -> {//lỗi reload token
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }

                    "ERR_SPENTPOINT_01" -> {
                        showDialogToast(this, "Doanh nghiệp bạn đang làm việc không tồn tại")
                    }

                    "ERR_SPENTPOINT_02" -> {
                        showDialogToast(this, "Cửa hàng bạn đang làm việc không tồn tại")
                    }

                    "ERR_SPENTPOINT_03" -> {
                        showDialogToast(this, "Cửa hàng được chọn không tồn tại")
                    }

                    "ERR_SPENTPOINT_04" -> {
                        showDialogToast(this, "Cửa hàng được chọn không thuộc doanh nghiệp")
                    }

                    "ERR_SPENTPOINT_05" -> {
                        showDialogToast(this, "Bạn chưa nhập số hội viên")
                    }

                    "ERR_SPENTPOINT_06" -> {
                        showDialogToast(this, "Số đơn hàng nhập vào không đúng định dạng")
                    }

                    "ERR_SPENTPOINT_07" -> {
                        showDialogToast(this, "Số điểm nhập vào phải lớn hơn 0")
                    }

                    "ERR_SPENTPOINT_08" -> {
                        showDialogToast(this, "Số điểm nhập vào không được vượt quá số điểm hiện có")
                    }

                    "ERR_SPENTPOINT_09" -> {
                        showDialogToast(this, "Mã OTP nhập vào không đúng định dạng")
                    }

                    "ERR_SPENTPOINT_10" -> {
                        showDialogToast(this, "Mã OTP nhập vào không đúng hoặc hết hạn sử dụng")
                    }

                    "ERR_SPENTPOINT_11" -> {
                        showDialogToast(this, "Hội viên không tồn tại hoặc trạng thái hiện tại của hội viên không hợp lệ")
                    }

                    "ERR_VPOINT_001" -> {//lỗi không lấy được thông tin hội viên
                        showDialogToast(this, "Không tìm thấy thông tin hội viên")
                        ln_tieu_diem.visibility = View.GONE
                        ln_tich_diem.visibility = View.GONE
                    }

                    "ERR_VPOINT_002" -> {
                        showDialogToast(this, "Lỗi xác thực hệ thống Vpoint")
                    }

                    "ERR_VPOINT_003" -> {
                        showDialogToast(this, "Lỗi hội viên không hợp lệ")
                    }

                    "ERR_VPOINT_005" -> {
                        showDialogToast(this, "Lỗi id G doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_006" -> {
                        showDialogToast(this, "Lỗi id shop chưa được đăng ký")
                    }

                    "ERR_VPOINT_010" -> {
                        showDialogToast(this, "Lỗi số điểm trong tài khoản không đủ")
                    }

                    "ERR_VPOINT_011" -> {
                        showDialogToast(this, "Lỗi trùng số đơn hàng")
                    }

                    "ERR_VPOINT_016" -> {
                        showDialogToast(this, "Lỗi currency Id chưa được đăng ký")
                    }

                    "ERR_VPOINT_017" -> {
                        showDialogToast(this, "Lỗi id 3g doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_018" -> {
                        showDialogToast(this, "Lỗi id 2g doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_021" -> {
                        showDialogToast(this, "Doanh nghiệp hiện không cho phép sử dụng điểm")
                    }

                    "ERR_VPOINT_029" -> {//lỗi số thẻ chưa được đăng ký
                        showDialogToast(this, "Lỗi số thẻ chưa được đăng ký")
                    }

                    "ERR_VPOINT_031" -> {
                        showDialogToast(this, "Số thẻ không hợp lệ ")
                    }

                    "ERR_VPOINT_032" -> {
                        showDialogToast(this, "Tài khoản không hợp lệ")
                    }

                    else -> showDialogToast(this, "Xảy ra lỗi, mã lỗi là : ${getValues.errorCode}")
                }
            }
        }
    }

    override fun onFailSendpoint(reposnseModel: Response<responseSendPoint>) { //xử lý khi tiêu điểm không thành công
        showDialogToast(this, "Kết nối bị gián đoạn: Không lấy được danh sách shop")
    }

    /**
     * Shop-row callback. The chosen shop's id becomes idShop, which later member lookups, OTP
     * requests and admin spend or accumulate requests send. item.id must be non-null here.
     */
    override fun invoke(view: View, item: Item) {
        tv_choncuahang.text = item.name
        idShop = item.id!!
        ln_list_shop.visibility = View.GONE
    }

    /**
     * The body is asserted non-null. The first shop becomes the default selection, so on status
     * 200 data must hold at least one shop. The list is rebuilt from scratch on every call.
     */
    override fun onSuccessLitShopAdmin(reposnseModel: Response<responseLitShopAdmin>) { //xử lý khi lấy thông cho danh sách shop cho admin thành công
        val getValues = reposnseModel.body()!!
        if (getValues.status == 200) {
            itemList = ArrayList()
            for (line in getValues.data) {
                itemList!!.add(Item(line.name, line.id))
            }
            tv_choncuahang.text = itemList!![0].name
            idShop = itemList!![0].id!!
            val adapter = ItemListShopAdapter(this, itemList!!, this)
            rcvListShop.layoutManager = linearLayoutManager
            rcvListShop.itemAnimator = DefaultItemAnimator()
            rcvListShop.adapter = adapter

        } else {
            when (getValues.errorCode) {
                "ERR_RELOADINFO_01", "ERR_AUTHEN_01", "ERR_AUTHEN_02", "ERR_NOT_HEADER" -> {//lỗi reload token
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                "ERR_GETSHOPBYUSERMERCHANTID_01" -> {
                    showDialogToast(this, "Bạn không có quyền lấy danh sách cửa hàng")

                }
                else -> {
                    showDialogToast(this, "Xảy ra lỗi, mã lỗi là : ${getValues.errorCode}")
                }

            }
        }
    }

    override fun onFailLitShopAdmin(reposnseModel: Response<responseLitShopAdmin>) { //xử lý khi lấy thông cho danh sách shop cho admin không thành công
        showDialogToast(this, "Kết nối bị gián đoạn: Không lấy được danh sách shop")
    }

    /**
     * On status 200 this marks the member as loaded, so the spend and accumulate buttons stop
     * refusing. It shows the member details and saves memberNo for the later OTP, spend and
     * accumulate requests.
     */
    override fun onSuccessInfoCustomer(reposnseModel: Response<responseInfoCustomer>) { //xử lý khi lấy thông tin khách hàng thành công
        if (reposnseModel.body() != null) {
            val getValues = reposnseModel.body()

            if (getValues!!.status == 200) {

                // checkInfoCustomer goes from 0 to 1 only here. The btnTieuDiem and btnTichDiem
                // checks depend on it.
                checkInfoCustomer = 1

                ln_thongtin_hoivien.visibility = View.VISIBLE
                ln_tieu_diem.visibility = View.VISIBLE
                ln_tich_diem.visibility = View.VISIBLE

                val info = getValues.memberInfo!!

                tvSoHoiVien.text = info.memberNo
                tvHoTen.text = info.fullName
                // When the server sends no total, the points row is hidden and totalPoint is 0,
                // so every spend amount fails the range check.
                if (info.totalPoint == null) {
                    ln_diem.visibility = View.GONE
                    totalPoint = 0
                } else {
                    ln_diem.visibility = View.VISIBLE
                    tvTongDiem.text = info.totalPoint.toString()
                    totalPoint = info.totalPoint!!
                }

                // A memberStatus of 0 means valid, null shows nothing, and any other value is
                // shown as not valid.
                if (info.memberStatus == null) {
                    tvTrangThaiHoiVien.text = ""
                } else if (info.memberStatus == 0) {
                    tvTrangThaiHoiVien.text = "Hợp lệ"
                } else {
                    tvTrangThaiHoiVien.text = "Không hợp lệ"
                }
                // A cardStatus of 0 means valid. A null status hides both card-status views. Any
                // other value marks the card as expired and hides both transaction panels.
                if (info.cardStatus == null) {
                    tvTrangThaiThe.visibility = View.GONE
                    ln_trang_thai_the.visibility = View.GONE
                } else if (info.cardStatus == 0) {
                    tvTrangThaiThe.text = "Hợp lệ"
                } else {
                    tvTrangThaiThe.text = "Thẻ không còn hiệu lực"
                    ln_tieu_diem.visibility = View.GONE
                    ln_tich_diem.visibility = View.GONE
                }

                AppPreferences.memberNo = info.memberNo//lưu số hội viên cho các yêu cầu OTP, tích và tiêu điểm

            } else {
                when (getValues.errorCode) {
                    "ERR_RELOADINFO_01", "ERR_AUTHEN_01", "ERR_AUTHEN_02", "ERR_NOT_HEADER" -> {//lỗi reload token
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }

                    "ERR_GETMEMBERINFO_01" -> {
                        showDialogToast(this, "Số thẻ không được để trống")
                    }

                    "ERR_GETMEMBERINFO_02" -> {
                        showDialogToast(this, "Doanh nghiệp bạn đang làm việc không tồn tại")
                    }

                    "ERR_GETMEMBERINFO_03" -> {
                        showDialogToast(this, "Cửa hàng bạn đang làm việc không tồn tại")
                    }

                    "ERR_GETMEMBERINFO_04" -> {
                        showDialogToast(this, "Số điện thoại không được để trống")
                    }

                    "ERR_GETMEMBERINFO_05" -> {
                        showDialogToast(this, "Cửa hàng được chọn không tồn tại")
                    }

                    "ERR_GETMEMBERINFO_06" -> {
                        showDialogToast(this, "Cửa hàng được chọn không thuộc doanh nghiệp")
                    }

                    "ERR_VPOINT_001" -> {//lỗi không lấy được thông tin hội viên
                        // The member was not found. The result card and both panels are hidden,
                        // and the order, spend, accumulate and order-value fields are cleared so
                        // no stale input is sent for the next member.
                        showDialogToast(this, "Không tìm thấy thông tin hội viên")
                        ln_thongtin_hoivien.visibility = View.GONE
                        txt_nhap_so_don_hang.setText(null)
                        txt_nhap_diem_tieu.setText(null)
                        txt_nhap_diem_tich.setText(null)
                        txt_nhap_gia_tri_hang.setText(null)
                        ln_tieu_diem.visibility = View.GONE
                        ln_tich_diem.visibility = View.GONE
                    }

                    "ERR_VPOINT_002" -> {
                        showDialogToast(this, "Lỗi xác thực hệ thống Vpoint")
                    }

                    "ERR_VPOINT_005" -> {
                        showDialogToast(this, "Lỗi id G doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_006" -> {
                        showDialogToast(this, "Lỗi id shop chưa được đăng ký")
                    }

                    "ERR_VPOINT_016" -> {
                        showDialogToast(this, "Lỗi currency Id chưa được đăng ký")
                    }

                    "ERR_VPOINT_017" -> {
                        showDialogToast(this, "Lỗi id 3g doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_018" -> {
                        showDialogToast(this, "Lỗi id 2g doanh nghiệp chưa được đăng ký")
                    }

                    "ERR_VPOINT_029" -> {//lỗi số thẻ chưa được đăng ký
                        showDialogToast(this, "Lỗi số thẻ chưa được đăng ký")
                    }

                    "ERR_VPOINT_033" -> {
                        showDialogToast(this, "Lỗi tài khoản chưa được đăng ký")
                    }

                    else -> showDialogToast(this, "Xảy ra lỗi, mã lỗi là : ${getValues.errorCode}")
                }
            }
        }
    }

    override fun onFailInfoCustomer(reposnseModel: Response<responseInfoCustomer>) { //xử lý khi lấy thông tin khách hàng không thành công
        showDialogToast(this, "Kết nối bị gián đoạn: Không lấy được thông tin khách hàng")
    }

    /**
     * Clears every entry in the "MMSApplication" preferences file before returning to login, then
     * finishes this screen.
     */
    override fun onSuccessLogout(reposnseModel: Response<responseSuccess>) { //xử lý khi đăng xuất thành công
        val edit = getSharedPreferences(AppPreferences.NAME, Context.MODE_PRIVATE).edit()
        edit.clear().apply()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()

    }

    override fun onLogoutFailLogout(reposnseModel: Response<responseSuccess>) { //xử lý khi đăng xuất không thành công
        showDialogToast(this, "Kết nối bị gián đoạn")
    }

    /**
     * Stores the allocation type, OTP requirement and role in AppPreferences. onClick and the
     * request builders read them there rather than from this response.
     */
    override fun onSuccessGetInfoUser(reposnseModel: Response<responseGetInfoUser>) { //lấy thông tin user thành công
        if (reposnseModel.body() != null) {
            val getValues = reposnseModel.body()

            if (getValues!!.status == 200) {
                AppPreferences.allocationTypeCode = getValues.allocationTypeCode
                AppPreferences.isRequiredOtpWhenUse = getValues.isRequiredOtpWhenUse
                AppPreferences.roleCode = getValues.roleCode

                // Admins work across shops. The shop list is fetched so idShop can be chosen, and
                // QR scanning is hidden for them.
                if (AppPreferences.roleCode.equals(ADMIN)) {
                    manageImplementation!!.getListShopAdmin(APP_JSON, AppPreferences.tokenLogin, AppPreferences.userName)//gọi api lấy danh sách cửa hàng cho admin
                    btnQrCode.visibility = View.GONE
                }

                tvName.text = getValues.fullname
                // An ADMIN searches members by phone number and a SELLER by card number, so the
                // hint changes. Any other role leaves isAdmin at -1 and the layout unchanged.
                if (getValues.roleCode.equals(ADMIN)) {
                    isAdmin = 1
                    ln_chon_cua_hang.visibility = View.VISIBLE
                    txt_nhap_so_the.hint = "Nhập số điện thoại"
                } else if (getValues.roleCode.equals(SELLER)) {
                    isAdmin = 0
                    ln_chon_cua_hang.visibility = View.GONE
                    txt_nhap_so_the.hint = "Nhập số thẻ"

                }

                // ALL keeps both the points and order-value fields. DIRECT accepts points only, so
                // the order-value row is hidden. REVENUE accepts order value only, so the points
                // row is hidden. The btnTichDiem validation follows the same three modes.
                if (AppPreferences.allocationTypeCode.equals(ALL)) {

                } else if (AppPreferences.allocationTypeCode.equals(DIRECT)) {
                    ln_giatri_donhang.visibility = View.GONE
                    tv_ghi_chu.visibility = View.GONE

                } else if (AppPreferences.allocationTypeCode.equals(REVENUE)) {
                    ln_txt_diem.visibility = View.GONE
                    tv_ghi_chu.visibility = View.GONE
                }

            } else {
                when (getValues.errorCode) {
                    "ERR_RELOADINFO_01", "ERR_AUTHEN_01", "ERR_AUTHEN_02", "ERR_NOT_HEADER" -> {//lỗi reload token
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }

                    else -> showDialogToast(this, "Xảy ra lỗi, mã lỗi là : ${getValues.errorCode}")
                }
            }
        }
    }

    /**
     * 1 for ADMIN and 0 for SELLER. It stays -1 until user info arrives or when the role is
     * neither.
     */
    var isAdmin = -1
    override fun onLoginFailGetInfoUser(reposnseModel: Response<responseGetInfoUser>) { //lấy thông tin user không thành công
        showDialogToast(this, getString(R.string.str_loi_phan_hoi))
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while a request runs, so buttons cannot
     * start a second request. hideProgressbar must clear the flag, or the screen stays
     * unresponsive.
     */
    override fun showProgressbar() {
        progressBar.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideProgressbar() {
        progressBar.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun checkInternet(): Boolean {
        return NetWorkConection.isNEtworkConnected(this)
    }

    override fun validateError() {
    }

    override fun onError(throwable: Throwable) {
        showDialogToast(this, getString(R.string.str_loi_ket_noi))
    }

    private var savedInstanceState: Bundle? = null

    /**
     * manageImplementation must exist before the BARCODE branch below, because
     * getInfoUserFromBarcode asserts it non-null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.savedInstanceState = savedInstanceState
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage)

        setFontForActivity()
        setFont2ForActivity()

        //set onclick for views
        btnSetting.setOnClickListener(this)
        btnDoiMatKhau.setOnClickListener(this)
        btnDangXuat.setOnClickListener(this)
        ln_manage.setOnClickListener(this)

        btnQrCode.setOnClickListener(this)
        btnSearchText.setOnClickListener(this)
        ln_chon_cua_hang.setOnClickListener(this)
        btnResetForm.setOnClickListener(this)

        btnTieuDiem.setOnClickListener(this)
        btnXacNhanOtp.setOnClickListener(this)
        btnCancelOtp.setOnClickListener(this)
        btnXacNhanTieu.setOnClickListener(this)
        btnCancelTieu.setOnClickListener(this)

        btnTichDiem.setOnClickListener(this)
        btnCancelTichDiem.setOnClickListener(this)
        btnXacNhanTichDiem.setOnClickListener(this)


        manageImplementation = ManageImplementation(this)
        manageImplementation!!.getInfoUser(APP_JSON, AppPreferences.tokenLogin, AppPreferences.userName) //lấy thông tin user lúc mới vào

        // Set when this screen is started with a scanned code. The member lookup sends idShop as
        // it stands at creation, which is its initial -1 unless something has already set it.
        if (intent.getStringExtra(BARCODE) != null) {//lấy mã code được scan để truyền vào server thông qua api lấy thông tin KH bằng barcode
            getInfoUserFromBarcode(intent.getStringExtra(BARCODE), idShop)
            txt_nhap_so_the.setText(intent.getStringExtra(BARCODE))
        }
    }

    /**
     * The view is asserted non-null. Every registered listener passes its own view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.btnSetting -> showHideSetting()

            R.id.btnDoiMatKhau -> { //show fragment đổi mật khẩu
                addFragment(changePassFragment, R.id.ln_manage)
                showHideSetting()
            }

            R.id.btnDangXuat -> {//xử lý logout
                manageImplementation!!.logout(APP_JSON, AppPreferences.tokenLogin, AppPreferences.userName)
                showHideSetting()
            }

            R.id.btnQrCode -> {//chuyển sang màn hình scan barcode
                checkPermissonForImage()
            }
            R.id.btnSearchText -> {//lấy thông tin khách hàng

                // The blank check and its message follow the role, since admins enter a phone
                // number and sellers a card number.
                if (AppPreferences.roleCode.equals(ADMIN)) {
                    if (txt_nhap_so_the.text.toString().isBlank()) {
                        showDialogToast(this, "Bạn chưa nhập số điện thoại")
                        return
                    }
                } else {
                    if (txt_nhap_so_the.text.toString().isBlank()) {
                        showDialogToast(this, "Bạn chưa nhập số thẻ")
                        return
                    }
                }
                getInfoUserFromBarcode(txt_nhap_so_the.text.toString(), idShop)
                hideKeyboard()
            }

            R.id.ln_manage -> {//cho phép ẩn bàn phím hoặc popup setting
                ln_setting.visibility = View.GONE
                showSetting = false
            }

            R.id.ln_chon_cua_hang -> {//chọn cửa hàng
                ln_list_shop.visibility = View.VISIBLE
            }

            // Resetting restarts the activity, which drops all field state, including
            // checkInfoCustomer, totalPoint and idShop.
            R.id.btnResetForm -> {//tải lại màn hình
                startActivity(Intent(this, ManageActivity::class.java))
                finish()

            }
            // Spending requires a loaded member, an order number of letters and digits, and an
            // amount within the balance. The confirm panel is reached directly or after the OTP
            // step.
            R.id.btnTieuDiem -> {//tiêu điểm
                if (checkInfoCustomer == 0) {//chưa lấy thông tin khách hàng
                    showDialogToast(this, "Bạn chưa lấy thông tin hội viên")
                    return
                } else {
                    if (txt_nhap_so_don_hang.text.isNullOrBlank()) {
                        showDialogToast(this, "Bạn chưa nhập số đơn hàng")
                        return
                    }
                    if (!isDonHangValid(txt_nhap_so_don_hang.text.toString())) {
                        showDialogToast(this, "Số đơn hàng sai định dạng")
                        return
                    }
                    if (txt_nhap_diem_tieu.text.isNullOrBlank()) {
                        showDialogToast(this, "Bạn chưa nhập số điểm tiêu")
                        return
                    }

                    // Parsed as Double and bounded by totalPoint inclusive. With totalPoint 500,
                    // the values 1 and 500 pass while 0 and 501 are refused.
                    if (txt_nhap_diem_tieu.text.toString().toDouble() <= 0 || txt_nhap_diem_tieu.text.toString().toDouble() > totalPoint) {
                        showDialogToast(this, "Số điểm tiêu phải lớn hơn 0 và nhỏ hơn điểm hiện có")
                        return
                    }

                    // A value of 1 requests an OTP and shows the entry panel with the field
                    // cleared. A value of 0 goes straight to the confirm panel. Any other value
                    // opens neither panel.
                    if (AppPreferences.isRequiredOtpWhenUse == 1) {//yêu cầu phải có OTP
                        ln_show_otp.visibility = View.VISIBLE
                        val otp = RqGetOtp(AppPreferences.memberNo, "1", idShop)
                        manageImplementation!!.getOtp(APP_JSON, AppPreferences.tokenLogin, AppPreferences.userName, otp)//gọi API nhận OTP về máy khách hàng
                        txt_nhap_ma_otp.setText(null)
                        txt_nhap_ma_otp.requestFocus()


                    } else if (AppPreferences.isRequiredOtpWhenUse == 0) {//không có OTP

                        ln_show_otp.visibility = View.GONE
                        ln_show_confirm_tieu_diem.visibility = View.VISIBLE

                    }
                }
            }
            R.id.btnCancelOtp -> {//hủy OTP
                ln_show_otp.visibility = View.GONE
            }

            // Only a non-blank OTP is checked here. Format and correctness come back from the
            // server as ERR_SPENTPOINT_09 or ERR_SPENTPOINT_10.
            R.id.btnXacNhanOtp -> {//xác nhận OTP

                if (txt_nhap_ma_otp.text.isNullOrBlank()) {
                    showDialogToast(this, "Bạn chưa nhập mã OTP")
                    return
                } else {
                    ln_show_confirm_tieu_diem.visibility = View.VISIBLE
                }

            }
            R.id.btnCancelTieu -> {//hủy tiêu điểm
                ln_show_confirm_tieu_diem.visibility = View.GONE
                ln_show_otp.visibility = View.GONE
            }
            // The request is built from the field contents at the moment of confirming.
            R.id.btnXacNhanTieu -> {
                sendSpentPoint()//gọi API xác nhận tiêu điểm
            }

            // Accumulating requires a loaded member and a valid order number. What else is
            // required depends on allocationTypeCode: ALL needs either field, DIRECT needs points,
            // and REVENUE needs order value.
            R.id.btnTichDiem -> {
                if (checkInfoCustomer == 0) {
                    showDialogToast(this, "Bạn chưa lấy thông tin hội viên")
                    return
                } else {
                    if (txt_nhap_so_don_hang.text.isNullOrBlank()) {
                        showDialogToast(this, "Bạn chưa nhập số đơn hàng")
                        return
                    }
                    if (!isDonHangValid(txt_nhap_so_don_hang.text.toString())) {
                        showDialogToast(this, "Số đơn hàng sai định dạng")
                        return
                    }

                    if (AppPreferences.allocationTypeCode.equals(ALL)) {
                        if (txt_nhap_diem_tich.text.isNullOrBlank() && txt_nhap_gia_tri_hang.text.isNullOrBlank()) {
                            showDialogToast(this, "Bạn phải nhập ít nhất một trường điểm hoặc giá trị đơn hàng")
                            return
                        }
                    }
                    if (AppPreferences.allocationTypeCode.equals(DIRECT)) {
                        if (txt_nhap_diem_tich.text.isNullOrBlank()) {
                            showDialogToast(this, "Bạn chưa nhập số điểm")
                            return
                        }
                    }
                    if (AppPreferences.allocationTypeCode.equals(REVENUE)) {
                        if (txt_nhap_gia_tri_hang.text.isNullOrBlank()) {
                            showDialogToast(this, "Bạn chưa nhập giá trị đơn hàng")
                            return
                        }
                    }

                    // After the check above, at least one field is non-blank, so exactly one of
                    // these three branches sets diem and giaTriDonHang. For example, points "20"
                    // with a blank value gives diem 20 and giaTriDonHang null. Filling both sends
                    // both, and the prompt mentions only the points.
                    if (AppPreferences.allocationTypeCode.equals(ALL)) {
                        if (txt_nhap_diem_tich.text.toString().isNotBlank() && txt_nhap_gia_tri_hang.text.toString().isBlank()) {
                            diem = txt_nhap_diem_tich.text.toString().toInt()
                            giaTriDonHang = null
                            viewPopup = "Bạn có chắc chắn muốn tích ${txt_nhap_diem_tich.text} điểm cho khách hàng ${tvHoTen.text} với số giao dịch ${txt_nhap_so_don_hang.text} hay không?"
                        }
                        if (txt_nhap_diem_tich.text.toString().isBlank() && txt_nhap_gia_tri_hang.text.toString().isNotBlank()) {
                            giaTriDonHang = txt_nhap_gia_tri_hang.text.toString().toInt()
                            diem = null
                            viewPopup = "Bạn có chắc chắn muốn tích điểm dựa trên giá trị đơn hàng ${txt_nhap_gia_tri_hang.text} cho khách hàng ${tvHoTen.text} với số giao dịch ${txt_nhap_so_don_hang.text} hay không?"
                        }
                        if (txt_nhap_diem_tich.text.toString().isNotBlank() && txt_nhap_gia_tri_hang.text.toString().isNotBlank()) {
                            diem = txt_nhap_diem_tich.text.toString().toInt()
                            giaTriDonHang = txt_nhap_gia_tri_hang.text.toString().toInt()
                            viewPopup = "Bạn có chắc chắn muốn tích ${txt_nhap_diem_tich.text} điểm cho khách hàng ${tvHoTen.text} với số giao dịch ${txt_nhap_so_don_hang.text} hay không?"
                        }

                    } else if (AppPreferences.allocationTypeCode.equals(DIRECT)) {
                        diem = txt_nhap_diem_tich.text.toString().toInt()
                        giaTriDonHang = null
                        viewPopup = "Bạn có chắc chắn muốn tích ${txt_nhap_diem_tich.text} điểm cho khách hàng ${tvHoTen.text} với số giao dịch ${txt_nhap_so_don_hang.text} hay không?"

                    } else if (AppPreferences.allocationTypeCode.equals(REVENUE)) {
                        diem = null
                        giaTriDonHang = txt_nhap_gia_tri_hang.text.toString().toInt()
                        viewPopup = "Bạn có chắc chắn muốn tích điểm dựa trên giá trị đơn hàng ${txt_nhap_gia_tri_hang.text} cho khách hàng ${tvHoTen.text} với số giao dịch ${txt_nhap_so_don_hang.text} hay không?"

                    }

                    // For an allocationTypeCode outside the three modes, diem, giaTriDonHang and
                    // the prompt keep whatever they last held.
                    ln_show_confirm_tich_diem.visibility = View.VISIBLE
                    tv_thong_bao_tich_diem.text = viewPopup
                }


            }
            R.id.btnCancelTichDiem -> {
                ln_show_confirm_tich_diem.visibility = View.GONE
            }
            // The panel closes before sending. The shop id goes only with an admin request, and
            // sellers send null. The order number is sent as text.
            R.id.btnXacNhanTichDiem -> {

                ln_show_confirm_tich_diem.visibility = View.GONE
                val rq = RqAccomplishmentsPoint(
                        AppPreferences.memberNo,
                        if (AppPreferences.roleCode.equals(ADMIN)) idShop else null,
                        diem,
                        giaTriDonHang,
                        "${txt_nhap_so_don_hang.text}")

                manageImplementation!!.sendAccomplishmentsPoint(APP_JSON, AppPreferences.tokenLogin,
                        AppPreferences.userName, rq)

            }

        }


    }

    /**
     * Toggles the settings popup. showSetting must stay in step with ln_setting's visibility,
     * which the ln_manage tap also resets.
     */
    private fun showHideSetting() {
        if (!showSetting) {
            ln_setting.visibility = View.VISIBLE
            showSetting=true
        } else {
            ln_setting.visibility = View.GONE
            showSetting=false

        }
    }

    private var showSetting = false
    private var totalPoint = 0
    private val linearLayoutManager = LinearLayoutManager(this)

    private var idShop = -1
    private val changePassFragment = ChangePassFragment()
    private var itemList: ArrayList<Item>? = null
    private var manageImplementation: ManageImplementation? = null
    private var checkInfoCustomer =0

    //hàm set font choh Activity
    private fun setFontForActivity() {
        titleQuanly.typeface = setFont(this)
        tvName.typeface = setFont(this)
        tv_choncuahang.typeface = setFont(this)
        txt_nhap_so_the.typeface = setFont(this)
        tv_so_hoi_vien.typeface = setFont(this)
        tv_ho_ten.typeface = setFont(this)
        tv_tong_diem.typeface = setFont(this)
        tv_trang_thai_hoi_vien.typeface = setFont(this)
        tv_trang_thai_the.typeface = setFont(this)

        txt_nhap_so_don_hang.typeface = setFont(this)

        tv_tieu_diem.typeface = setFont(this)
        txt_nhap_diem_tieu.typeface = setFont(this)

        tv_ghi_chu.typeface = setFont(this)
        tv_diem_tich.typeface = setFont(this)
        txt_nhap_diem_tich.typeface = setFont(this)
        tv_gia_tri_hang.typeface = setFont(this)
        txt_nhap_gia_tri_hang.typeface = setFont(this)

        tv_doi_mat_khau.typeface = setFont(this)
        tv_dang_xuat.typeface = setFont(this)

        tv_nhap_otp.typeface = setFont(this)
        txt_nhap_ma_otp.typeface = setFont(this)

        tv_thong_bao_tieu_diem.typeface = setFont(this)
        tv_sodiem_datieu.typeface = setFont(this)
        tv_diemsau_1.typeface = setFont(this)
        tv_sodiem_conlai.typeface = setFont(this)
        tv_diemsau_2.typeface = setFont(this)
        tv_diemsau_3.typeface = setFont(this)
        tv_diemsau_4.typeface = setFont(this)

        tv_quanly_tieudiem.typeface = setFont(this)
        tv_quanly_tichdiem.typeface = setFont(this)
        tv_thong_bao_tich_diem.typeface = setFont(this)

        btnResetForm.typeface = setFont(this)
        btnResetForm.paintFlags = btnResetForm.paintFlags or Paint.UNDERLINE_TEXT_FLAG


    }

    //hàm set font choh Activity
    private fun setFont2ForActivity() {
        tv_so_don_hang.typeface = setFont2(this)
        tvTimkiemThongTin.typeface = setFont2(this)
        tvSoHoiVien.typeface = setFont2(this)
        tvHoTen.typeface = setFont2(this)
        tvTongDiem.typeface = setFont2(this)
        tvTrangThaiHoiVien.typeface = setFont2(this)
        tvTrangThaiThe.typeface = setFont2(this)

        tv_diem.typeface = setFont2(this)

        titleOtp.typeface = setFont2(this)

        tv_sodiem_tichduoc.typeface = setFont2(this)
        tv_sodiem_hientai.typeface = setFont2(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        manageImplementation?.onStop()
    }

    // onBackPressed
    override fun onBackPressed() {
        // Back first closes an open change-password fragment and leaves the activity only when
        // none is showing.
        if (changePassFragment.isVisible) {
            removeFragment(changePassFragment)

        } else {
            super.onBackPressed()

        }
    }

    //hàm lấy thông tin user từ barcode
    private fun getInfoUserFromBarcode(searchText: String, idShop: Int) {
        manageImplementation!!.getInfoCustomer(APP_JSON, AppPreferences.tokenLogin, AppPreferences.userName, searchText, idShop)
    }

    // check permisson của camera
    private fun checkPermissonForImage() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            requestCameraPermission()

        } else {
            // This activity finishes when the scanner opens. onCreate handles a BARCODE extra when
            // the activity is started with one.
            startActivity(Intent(this, BarcodeActivity::class.java))
            finish()

        }
    }

    //request permison
    private fun requestCameraPermission() {

        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), REQUEST_CAMERA)
        } else {
            // request all permissions.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), REQUEST_CAMERA)
        }

    }

    /**
     * The request code REQUEST_CAMERA matches requestCameraPermission. Any refused permission of the three
     * counts. An empty result, which the platform returns when the request is cancelled, counts as
     * denied.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                gotoSettingCamera("App cần được cấp quyền camera")
            }
        }
    }

    // show layout dialog
    private fun gotoSettingCamera(strText: String) {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_show_toast, null)

        val yesDialog = android.app.AlertDialog.Builder(this).create()
        yesDialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 64))
        yesDialog.setView(mDialogView)

        mDialogView.text_message.typeface = setFont(this)
        mDialogView.text_message.text = strText

        mDialogView.btnYes.setOnClickListener {
            yesDialog.dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            // The settings screen is started in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)

        }
        // The dialog is shown only while the activity is not finishing, because a dialog needs a
        // live window to attach to.
        if (!isFinishing)
            yesDialog.show()
    }

    /**
     * The OTP is included only when the setting requires it, and the shop id only for admins. The
     * amount is read again here, where it can since have been cleared or be a decimal that the
     * btnTieuDiem check passed, so anything but a whole number is refused.
     */
    private fun sendSpentPoint() {
        val point = "${txt_nhap_diem_tieu.text}".toIntOrNull()
        if (point == null) {
            showDialogToast(this, "Số điểm tiêu phải lớn hơn 0 và nhỏ hơn điểm hiện có")
            return
        }
        val model = RqSendPoint(

                AppPreferences.memberNo,
                if (AppPreferences.isRequiredOtpWhenUse == 1) "${txt_nhap_ma_otp.text}" else null,
                if (AppPreferences.roleCode.equals(ADMIN)) idShop else null,
                point,
                "${txt_nhap_so_don_hang.text}")

        manageImplementation!!.sendPoint(APP_JSON, AppPreferences.tokenLogin, AppPreferences.userName, model)
    }
    /**
     * null means the current allocation mode does not use that value. Both start at 0 until
     * btnTichDiem sets them.
     */
    private var diem: Int? = 0
    private var giaTriDonHang: Int? = 0

    private var viewPopup = ""

    /**
     * Accepts one or more ASCII letters or digits and nothing else. "AB123" passes, while
     * "AB-123", "AB 123" and "" fail. The escaped dollar sign is the regex end anchor.
     */
    fun isDonHangValid(str: String): Boolean {
        val ptrn = Pattern.compile("^[A-Za-z0-9]+\$")
        val match = ptrn.matcher(str)
        return match.matches()
    }
}
