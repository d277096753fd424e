/*
 * Tests spending and accumulating points on ManageActivity against the stub server. Spending runs
 * the order-number and points checks first. For users with the OTP rule it then shows an OTP
 * panel, whose code the stub puts in its outbox, and finally a confirm panel. Accumulating checks
 * the fields according to the allocation type and shows a confirm text before sending. Successes
 * are checked through the result hints and the member total that reloads afterwards. A repeated
 * order number is refused.
 */
package com.briveren.thaopx.mms_vpntit

import android.view.View
import com.briveren.thaopx.mms_vpntit.mamagePoint.ManageActivity
import kotlinx.android.synthetic.main.activity_manage.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PointsTest {
    /**
     * Read when the test class is built, before seed runs; the outbox checks below all read this
     * object.
     */
    private val stub = Stub.server

    @Before
    fun seed() {
        Stub.fresh()
    }

    /**
     * Fills order number and points, then taps spend, without waiting. Callers read whichever
     * dialog or panel follows.
     */
    private fun ManageActivity.spend(order: String, points: String) {
        txt_nhap_so_don_hang.type(order)
        txt_nhap_diem_tieu.type(points)
        btnTieuDiem.tap()
    }

    /** Spends so that the stub sends an OTP, and returns the code the member received. */
    private fun ManageActivity.spendWithOtp(order: String, points: String): String {
        spend(order, points)
        // The code reaches the outbox before the app has the answer; the screen takes taps again once it has.
        waitFor { stub.outbox.isNotEmpty() && progressBar.visibility == View.GONE }
        assertEquals(View.VISIBLE, ln_show_otp.visibility)
        // The OTP is the text after the last colon and space of the newest message.
        return stub.outbox.last().substringAfterLast(": ")
    }

    /**
     * Waits for the member's reloaded total, which arrives after the success dialog.
     */
    private fun ManageActivity.awaitTotal(total: String) = waitFor { tvTongDiem.text.toString() == total }

    /** J7: a seller spends with the OTP the member received; the member is reloaded with the new balance. */
    @Test
    fun spendWithOtp() {
        val manage = signIn("seller1")
        manage.lookUp("1000000001")
        manage.txt_nhap_ma_otp.type(manage.spendWithOtp("HD001", "100"))
        manage.btnXacNhanOtp.tap()
        assertEquals(View.VISIBLE, manage.ln_show_confirm_tieu_diem.visibility)
        assertEquals("Tiêu điểm thành công.", dialogAfter { manage.btnXacNhanTieu.tap() })
        assertEquals(View.GONE, manage.ln_show_otp.visibility)
        assertEquals(View.GONE, manage.ln_show_confirm_tieu_diem.visibility)
        // From 500 points, spending 100 leaves 400. The hints show 100 spent and 400 left, and the
        // total reloads to 400.
        assertEquals("100", manage.tv_diem_da_tieu.hint.toString())
        assertEquals("400", manage.tv_diem_con_lai.hint.toString())
        manage.awaitTotal("400")
    }

    @Test
    fun spendChecksRunInOrder() {
        val manage = signIn("seller1")
        assertEquals("Bạn chưa lấy thông tin hội viên", dialogAfter { manage.spend("HD1", "10") })
        manage.lookUp("1000000001")
        // After a member is loaded, the checks run in order. The order number must be present and
        // have no symbol such as a hyphen. The points must be present, above 0 and within the
        // balance. With 500 points, both 0 and 501 are refused.
        assertEquals("Bạn chưa nhập số đơn hàng", dialogAfter { manage.spend(" ", "10") })
        assertEquals("Số đơn hàng sai định dạng", dialogAfter { manage.spend("HD-1", "10") })
        assertEquals("Bạn chưa nhập số điểm tiêu", dialogAfter { manage.spend("HD1", "") })
        val range = "Số điểm tiêu phải lớn hơn 0 và nhỏ hơn điểm hiện có"
        assertEquals(range, dialogAfter { manage.spend("HD1", "0") })
        assertEquals(range, dialogAfter { manage.spend("HD1", "501") })
        assertEquals(View.GONE, manage.ln_show_otp.visibility)
        // Spending the whole balance of 500 passes the range check and reaches the OTP step.
        manage.spendWithOtp("HD1", "500")
        // Confirming the OTP step with an empty code is refused, and the confirm panel stays
        // closed.
        assertEquals("Bạn chưa nhập mã OTP", dialogAfter { manage.btnXacNhanOtp.tap() })
        assertEquals(View.GONE, manage.ln_show_confirm_tieu_diem.visibility)
        manage.btnCancelOtp.tap()
        assertEquals(View.GONE, manage.ln_show_otp.visibility)
    }

    @Test
    fun wrongOtpIsRefused() {
        val manage = signIn("seller1")
        manage.lookUp("1000000001")
        val otp = manage.spendWithOtp("HD002", "100")
        // Shifts each digit up by one, with 9 wrapping to 0, so 129 becomes 230 and every digit
        // differs from the real code.
        manage.txt_nhap_ma_otp.type(otp.map { if (it == '9') '0' else it + 1 }.joinToString(""))
        manage.btnXacNhanOtp.tap()
        // The wrong code gets past the OTP step and is refused only when the spend is confirmed
        // with the server.
        assertEquals("Mã OTP nhập vào không đúng hoặc hết hạn sử dụng", dialogAfter { manage.btnXacNhanTieu.tap() })
        manage.btnCancelTieu.tap()
        assertEquals(View.GONE, manage.ln_show_confirm_tieu_diem.visibility)
        assertEquals(View.GONE, manage.ln_show_otp.visibility)
        // After cancelling, the same code is still accepted, so a failed attempt did not use it
        // up.
        manage.txt_nhap_ma_otp.type(otp)
        manage.btnXacNhanOtp.tap()
        assertEquals("Tiêu điểm thành công.", dialogAfter { manage.btnXacNhanTieu.tap() })
        assertEquals("400", manage.tv_diem_con_lai.hint.toString())
    }

    /** Without the OTP rule the confirm panel opens at once; a transaction number counts once. */
    @Test
    fun spendWithoutOtpAndRepeatedOrder() {
        // For seller2, spend goes straight to the confirm panel and no OTP text is sent.
        val manage = signIn("seller2")
        manage.lookUp("2000000001")
        manage.spend("A1", "50")
        assertEquals(View.GONE, manage.ln_show_otp.visibility)
        assertEquals(View.VISIBLE, manage.ln_show_confirm_tieu_diem.visibility)
        assertEquals("Tiêu điểm thành công.", dialogAfter { manage.btnXacNhanTieu.tap() })
        // 250 left after spending 50 means this member began with 300.
        manage.awaitTotal("250")
        manage.spend("A1", "10")
        // Reusing order A1 is refused as a duplicate when the spend is confirmed.
        assertEquals("Lỗi trùng số đơn hàng", dialogAfter { manage.btnXacNhanTieu.tap() })
        manage.spend("A2", "10")
        // Clearing the points after the confirm panel opened shows that confirming checks the
        // range again before sending.
        manage.txt_nhap_diem_tieu.type("")
        assertEquals("Số điểm tiêu phải lớn hơn 0 và nhỏ hơn điểm hiện có", dialogAfter { manage.btnXacNhanTieu.tap() })
        // No spend by this user caused a text to be sent.
        assertEquals(0, stub.outbox.size)
    }

    /**
     * Fills order number, points and order value, then taps accumulate; an empty string leaves
     * that field blank.
     */
    private fun ManageActivity.accumulate(order: String, points: String, value: String) {
        txt_nhap_so_don_hang.type(order)
        txt_nhap_diem_tich.type(points)
        txt_nhap_gia_tri_hang.type(value)
        btnTichDiem.tap()
    }

    /** J8: points are added to the member, the result shows and the member is reloaded. */
    @Test
    fun accumulatePoints() {
        val manage = signIn("seller1")
        manage.lookUp("1000000001")
        manage.accumulate("T1", "20", "")
        assertEquals(View.VISIBLE, manage.ln_show_confirm_tich_diem.visibility)
        assertEquals("Bạn có chắc chắn muốn tích 20 điểm cho khách hàng Đỗ Minh Khoa với số giao dịch T1 hay không?",
            manage.tv_thong_bao_tich_diem.text.toString())
        assertEquals("Tích điểm thành công !", dialogAfter { manage.btnXacNhanTichDiem.tap() })
        assertEquals(View.GONE, manage.ln_show_confirm_tich_diem.visibility)
        assertEquals("20", manage.tv_diem_tich_duoc.hint.toString())
        // 500 plus the 20 added gives the 520 shown as current points.
        assertEquals("520", manage.tv_diem_hien_tai.hint.toString())
        manage.awaitTotal("520")
    }

    /** ALL takes either field; an admin's request names the chosen shop. */
    @Test
    fun accumulateChecksForAllAndAdmin() {
        val manage = signIn("admin1")
        // The admin is refused before any member is loaded, then waits for the shop list before
        // looking up.
        assertEquals("Bạn chưa lấy thông tin hội viên", dialogAfter { manage.accumulate("T2", "5", "") })
        waitFor { manage.rcvListShop.adapter != null }
        manage.lookUp("0988000001")
        assertEquals("Bạn chưa nhập số đơn hàng", dialogAfter { manage.accumulate("", "5", "") })
        // A space in the order number is a format error, like the hyphen in the spend checks.
        assertEquals("Số đơn hàng sai định dạng", dialogAfter { manage.accumulate("T 2", "5", "") })
        assertEquals("Bạn phải nhập ít nhất một trường điểm hoặc giá trị đơn hàng", dialogAfter { manage.accumulate("T2", "", "") })
        // Under ALL, the order value alone is enough, and the confirm text names the value instead
        // of points.
        manage.accumulate("T2", "", "50000")
        assertEquals("Bạn có chắc chắn muốn tích điểm dựa trên giá trị đơn hàng 50000 cho khách hàng Đỗ Minh Khoa với số giao dịch T2 hay không?",
            manage.tv_thong_bao_tich_diem.text.toString())
        // Cancelling closes the confirm panel without sending, so order T2 can still be
        // accumulated next.
        manage.btnCancelTichDiem.tap()
        assertEquals(View.GONE, manage.ln_show_confirm_tich_diem.visibility)
        manage.accumulate("T2", "", "50000")
        assertEquals("Tích điểm thành công !", dialogAfter { manage.btnXacNhanTichDiem.tap() })
        manage.awaitTotal("505")
        manage.accumulate("T2", "1", "")
        // Reusing T2 is refused as a duplicate even with a different amount.
        assertEquals("Lỗi trùng số đơn hàng", dialogAfter { manage.btnXacNhanTichDiem.tap() })
    }

    /** DIRECT needs points, REVENUE needs the order value, which the merchant turns into points. */
    @Test
    fun accumulateByDirectAndRevenue() {
        val direct = signIn("seller2")
        direct.lookUp("2000000001")
        // Under DIRECT, an order value alone is refused; points are required.
        assertEquals("Bạn chưa nhập số điểm", dialogAfter { direct.accumulate("D1", "", "90000") })
        direct.accumulate("D1", "15", "")
        assertEquals("Tích điểm thành công !", dialogAfter { direct.btnXacNhanTichDiem.tap() })
        // From this member's 300 points, adding 15 gives 315.
        direct.awaitTotal("315")

        val revenue = signIn("seller3")
        revenue.lookUp("3000000001")
        // Under REVENUE, points alone are refused; the order value is required.
        assertEquals("Bạn chưa nhập giá trị đơn hàng", dialogAfter { revenue.accumulate("R1", "7", "") })
        revenue.accumulate("R1", "", "12000")
        assertEquals("Bạn có chắc chắn muốn tích điểm dựa trên giá trị đơn hàng 12000 cho khách hàng Đặng Hải Nam với số giao dịch R1 hay không?",
            revenue.tv_thong_bao_tich_diem.text.toString())
        assertEquals("Tích điểm thành công !", dialogAfter { revenue.btnXacNhanTichDiem.tap() })
        // The 12000 order value became 12 points, so the total of 62 means the member had 50
        // before.
        assertEquals("12", revenue.tv_diem_tich_duoc.hint.toString())
        revenue.awaitTotal("62")
    }
}
