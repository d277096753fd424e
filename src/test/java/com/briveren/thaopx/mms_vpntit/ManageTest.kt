/*
 * Tests ManageActivity as each seeded role sees it. Tests cover what a seller or admin screen
 * shows after sign-in and how the allocation type hides a row. They also cover member lookup with
 * its role and status rules, picking a shop, logout, the settings popup and reset. Most tests sign
 * in, act through the views, and read back text or visibility. waitFor covers the steps that
 * finish only when a reply arrives.
 */
package com.briveren.thaopx.mms_vpntit

import android.view.View
import com.briveren.thaopx.mms_vpntit.login.LoginActivity
import com.briveren.thaopx.mms_vpntit.mamagePoint.ManageActivity
import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import com.briveren.thaopx.vpointkotlin.network.ApiClient
import kotlinx.android.synthetic.main.activity_manage.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManageTest {
    @Before
    fun seed() {
        Stub.fresh()
    }

    /**
     * Types into the card or phone field and taps search, without waiting for the reply. Tests
     * that need the member shown use lookUp.
     */
    private fun ManageActivity.search(text: String) {
        txt_nhap_so_the.type(text)
        btnSearchText.tap()
    }

    /**
     * The tests treat a set adapter on the shop list as the sign that the admin's shops have
     * loaded.
     */
    private fun ManageActivity.awaitShops() = waitFor { rcvListShop.adapter != null }

    /** J4: a seller's screen shows the name, keeps the role and rules, and asks for a card number. */
    @Test
    fun sellerScreenOpens() {
        val manage = signIn("seller1")
        assertEquals("Nguyễn Văn An", manage.tvName.text.toString())
        assertEquals("SELLER", AppPreferences.roleCode)
        assertEquals("ALL", AppPreferences.allocationTypeCode)
        assertEquals(1, AppPreferences.isRequiredOtpWhenUse)
        assertEquals("Nhập số thẻ", manage.txt_nhap_so_the.hint.toString())
        // A seller gets the QR scan button and no shop picker. The admin test below expects the
        // reverse and a phone-number prompt.
        assertEquals(View.GONE, manage.ln_chon_cua_hang.visibility)
        assertEquals(View.VISIBLE, manage.btnQrCode.visibility)
    }

    @Test
    fun adminScreenLoadsShopsAndAsksForPhone() {
        val manage = signIn("admin1")
        manage.awaitShops()
        // Two shops are listed, and one is already named in the picker before any tap.
        assertEquals(2, manage.rcvListShop.adapter!!.itemCount)
        assertEquals("Chi nhánh Hoàn Kiếm", manage.tv_choncuahang.text.toString())
        assertEquals(View.VISIBLE, manage.ln_chon_cua_hang.visibility)
        assertEquals(View.GONE, manage.btnQrCode.visibility)
        assertEquals("Nhập số điện thoại", manage.txt_nhap_so_the.hint.toString())
    }

    @Test
    fun allocationTypeHidesTheUnusedRow() {
        // seller2 hides the order-value row and shows the points row. seller3 does the opposite.
        val direct = signIn("seller2")
        assertEquals(View.GONE, direct.ln_giatri_donhang.visibility)
        assertEquals(View.VISIBLE, direct.ln_txt_diem.visibility)
        val revenue = signIn("seller3")
        assertEquals(View.GONE, revenue.ln_txt_diem.visibility)
        assertEquals(View.VISIBLE, revenue.ln_giatri_donhang.visibility)
    }

    @Test
    fun sessionErrorGoesBackToLogin() {
        // A user name and an invalid token are put straight into preferences, so the screen's
        // first request meets a session error.
        AppPreferences.userName = "seller1"
        AppPreferences.tokenLogin = "expired"
        val manage = Robolectric.buildActivity(ManageActivity::class.java).setup().get()
        // On the session error the activity finishes itself, and the next activity must be
        // LoginActivity.
        waitFor { manage.isFinishing }
        next(manage, LoginActivity::class.java)
    }

    /** J5: a tapped shop is named and its id is what the next lookup sends. */
    @Test
    fun adminPicksShop() {
        val manage = signIn("admin1")
        manage.awaitShops()
        // Before a shop is picked this phone number is not found. After picking the shop at
        // position 1, the same number finds a member, so the lookup depends on the chosen shop.
        assertEquals("Không tìm thấy thông tin hội viên", dialogAfter { manage.search("0988000002") })
        manage.ln_chon_cua_hang.tap()
        assertEquals(View.VISIBLE, manage.ln_list_shop.visibility)
        // Measuring and laying out the RecyclerView by hand makes it create the view holders the
        // next line looks up.
        manage.rcvListShop.measure(0, 0)
        manage.rcvListShop.layout(0, 0, 480, 800)
        // Tapping position 1 must name that shop in the picker and close the list.
        manage.rcvListShop.findViewHolderForAdapterPosition(1)!!.itemView.tap()
        assertEquals("Chi nhánh Cầu Giấy", manage.tv_choncuahang.text.toString())
        assertEquals(View.GONE, manage.ln_list_shop.visibility)
        manage.lookUp("0988000002")
        assertEquals("Vũ Thu Hà", manage.tvHoTen.text.toString())
    }

    /** J6: a card number shows the member and opens spending and accumulating. */
    @Test
    fun sellerLooksMemberUp() {
        val manage = signIn("seller1")
        manage.lookUp("1000000001")
        assertEquals("Đỗ Minh Khoa", manage.tvHoTen.text.toString())
        assertEquals("500", manage.tvTongDiem.text.toString())
        assertEquals("Hợp lệ", manage.tvTrangThaiHoiVien.text.toString())
        assertEquals("Hợp lệ", manage.tvTrangThaiThe.text.toString())
        assertEquals(View.VISIBLE, manage.ln_tieu_diem.visibility)
        assertEquals(View.VISIBLE, manage.ln_tich_diem.visibility)
        assertEquals("1000000001", AppPreferences.memberNo)
    }

    @Test
    fun lookupRulesFollowRoleAndStatus() {
        val manage = signIn("seller1")
        // A seller's blank-only entry is refused locally with the card-number message.
        manage.search(" ")
        assertEquals("Bạn chưa nhập số thẻ", dialogText())
        // A card with an invalid status still shows its member, but spending and accumulating stay
        // hidden.
        manage.lookUp("1000000003")
        assertEquals("Thẻ không còn hiệu lực", manage.tvTrangThaiThe.text.toString())
        assertEquals(View.GONE, manage.ln_tieu_diem.visibility)
        assertEquals(View.GONE, manage.ln_tich_diem.visibility)
        manage.tvSoHoiVien.text = ""
        manage.lookUp("1000000004")
        assertEquals("Không hợp lệ", manage.tvTrangThaiHoiVien.text.toString())
        // A 401 on the customer lookup shows the interrupted-connection message, not the not-found
        // one.
        Stub.whileFailing(401) {
            assertEquals("Kết nối bị gián đoạn: Không lấy được thông tin khách hàng", dialogAfter { manage.search("1000000001") })
        }
        val admin = signIn("admin1")
        // An admin with an empty field is asked for a phone number instead of a card number.
        admin.search("")
        assertEquals("Bạn chưa nhập số điện thoại", dialogText())
    }

    @Test
    fun unknownMemberClearsTheForm() {
        val manage = signIn("seller1")
        manage.lookUp("1000000001")
        // All four entry fields are filled so the test can check that an unknown member empties
        // each of them.
        listOf(manage.txt_nhap_so_don_hang, manage.txt_nhap_diem_tieu, manage.txt_nhap_diem_tich, manage.txt_nhap_gia_tri_hang)
            .forEach { it.type("12") }
        assertEquals("Không tìm thấy thông tin hội viên", dialogAfter { manage.search("1999999999") })
        assertEquals(View.GONE, manage.ln_thongtin_hoivien.visibility)
        assertEquals(View.GONE, manage.ln_tieu_diem.visibility)
        assertEquals(View.GONE, manage.ln_tich_diem.visibility)
        // Joining the four texts lets one assertion prove every field is empty.
        assertEquals("", manage.txt_nhap_so_don_hang.text.toString() + manage.txt_nhap_diem_tieu.text +
            manage.txt_nhap_diem_tich.text + manage.txt_nhap_gia_tri_hang.text)
    }

    /** J10: logout ends the session on the server, clears the preferences and shows login. */
    @Test
    fun logoutEndsSession() {
        val manage = signIn("seller1")
        // The token is saved before logout so the server can be asked with it afterwards.
        val token = AppPreferences.tokenLogin
        manage.btnSetting.tap()
        manage.btnDangXuat.tap()
        waitFor { manage.isFinishing }
        next(manage, LoginActivity::class.java)
        assertEquals("", AppPreferences.tokenLogin)
        assertEquals("", AppPreferences.userName)
        // Calling the API with the old token shows that the session ended on the server, not only
        // on the device.
        val reply = ApiClient.getInstance().getInfoUser("application/json", token, "seller1").blockingFirst()
        assertEquals("ERR_AUTHEN_01", reply.body()!!.errorCode)
    }

    /** J11: the settings popup toggles, a tap on the screen hides it, and reset reloads the screen. */
    @Test
    fun settingsPopupAndReset() {
        val manage = signIn("seller1")
        manage.btnSetting.tap()
        assertEquals(View.VISIBLE, manage.ln_setting.visibility)
        manage.btnSetting.tap()
        assertEquals(View.GONE, manage.ln_setting.visibility)
        manage.btnSetting.tap()
        // Tapping the main area outside the popup also closes it.
        manage.ln_manage.tap()
        assertEquals(View.GONE, manage.ln_setting.visibility)
        manage.lookUp("1000000001")
        // Reset finishes this screen and starts a new ManageActivity, so nothing from the lookup
        // carries over.
        manage.btnResetForm.tap()
        assertTrue(manage.isFinishing)
        val reloaded = next(manage, ManageActivity::class.java)
        // The reloaded screen counts as ready once the user's name shows.
        waitFor { reloaded.tvName.text.isNotEmpty() }
        assertEquals(View.GONE, reloaded.ln_thongtin_hoivien.visibility)
        assertEquals("", reloaded.txt_nhap_so_the.text.toString())
    }
}
