/*
 * Tests the login screen against the stub server. A good sign-in must store the user name, full
 * name and token in AppPreferences and open ManageActivity. Server error codes, blank fields, a
 * lost connection and an HTTP 500 each show their own message in a dialog.
 */
package com.briveren.thaopx.mms_vpntit

import com.briveren.thaopx.mms_vpntit.login.LoginActivity
import com.briveren.thaopx.mms_vpntit.mamagePoint.ManageActivity
import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var login: LoginActivity

    @Before
    fun open() {
        Stub.fresh()
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * Fills both fields, taps login, and returns the text of the dialog that follows.
     */
    private fun submit(name: String, password: String): String = dialogAfter {
        login.txtName.type(name)
        login.txtPass.type(password)
        login.btnLogin.tap()
    }

    /** J2: good credentials keep the session and open the manage screen. */
    @Test
    fun goodCredentialsOpenManageScreen() {
        val manage = signIn("seller1")
        assertEquals("seller1", AppPreferences.userName)
        assertEquals("Nguyễn Văn An", AppPreferences.fullName)
        // Only the token's length is fixed, at 32 characters, not its value.
        assertEquals(32, AppPreferences.tokenLogin.length)
        assertEquals(ManageActivity::class.java, manage.javaClass)
    }

    @Test
    fun serverCodesShowTheirMessages() {
        assertEquals("Đăng nhập không thành công, vui lòng kiểm tra lại thông tin", submit("seller1", "wrong"))
        assertEquals("Tài khoản này đã bị khóa. Xin vui lòng thử lại trong ít phút nữa", submit("locked1", "Matkhau@1"))
        // After two refused logins no token is stored and the login screen stays open.
        assertEquals("", AppPreferences.tokenLogin)
        assertFalse(login.isFinishing)
    }

    @Test
    fun blankFieldsAreRefusedBeforeAnyRequest() {
        // A name made only of spaces counts as blank.
        login.txtName.type(" ")
        login.btnLogin.tap()
        assertEquals("Tên đăng nhập không được để trống", dialogText())
        login.txtName.type("seller1")
        login.btnLogin.tap()
        assertEquals("Mật khẩu không được để trống", dialogText())
        // No activity was started, so the blank checks stopped the login before anything else.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun failedConnectionAndServerErrorShowTheirMessages() {
        Stub.whileDown {
            assertEquals(login.getString(R.string.str_loi_ket_noi), submit("seller1", "Matkhau@1"))
        }
        // With the stub failing with status 500, the screen shows the response-error string, not
        // the connection one.
        Stub.whileFailing(500) {
            assertEquals(login.getString(R.string.str_loi_phan_hoi), submit("seller1", "Matkhau@1"))
        }
    }
}
