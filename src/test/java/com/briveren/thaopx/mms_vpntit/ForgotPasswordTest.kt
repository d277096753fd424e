/*
 * Tests the forgot-password screen opened from the login screen. Each test waits for a captcha
 * tied to a new session cookie in AppPreferences.jSessionId. The stub server gives the captcha
 * answer for a cookie and keeps the SMS texts it would send in its outbox, so a test can read the
 * new password and log in with it. Failures must show their message and load a new captcha.
 * Closing, reopening and recreating the screen must keep working.
 */
package com.briveren.thaopx.mms_vpntit

import com.briveren.thaopx.mms_vpntit.login.LoginActivity
import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.fragment_foget.*
import loyaltystub.LoyaltyServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    private lateinit var stub: LoyaltyServer
    private lateinit var screen: ActivityController<LoginActivity>
    private lateinit var login: LoginActivity

    @Before
    fun openForgotPassword() {
        stub = Stub.fresh()
        screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login = screen.get()
        login.btnForgetPass.tap()
        awaitCaptcha("")
    }

    /** Waits for a captcha of a new session to show, and returns that session's cookie. */
    private fun awaitCaptcha(oldCookie: String): String {
        // Both conditions are needed. A new cookie can exist before its image is drawn, and a
        // drawn image may still belong to the previous session.
        waitFor { AppPreferences.jSessionId != oldCookie && login.captcha?.drawable != null }
        return AppPreferences.jSessionId
    }

    /**
     * Types phone and captcha, taps send, and returns the dialog text. The captcha must match the
     * current cookie for the stub to accept it.
     */
    private fun send(phone: String, captcha: String): String = dialogAfter {
        login.txtPhone.type(phone)
        login.txtReCaptcha.type(captcha)
        login.btnGetPassWord.tap()
    }

    /** J3: the session's captcha with a seed phone sends a new password, which then logs in. */
    @Test
    fun captchaAndPhoneSendNewPassword() {
        val cookie = AppPreferences.jSessionId
        assertEquals("Lấy lại mật khẩu thành công. Xin vui lòng kiểm tra tin nhắn điện thoại!",
            send("0912000001", stub.captchaFor(cookie)!!))
        // Exactly one text is expected. It starts with the phone number before a colon and ends
        // with the new password after the last colon and space.
        val message = stub.outbox.single()
        assertEquals("0912000001", message.substringBefore(":"))
        // The screen is closed, and its fields gone, before signing in with the texted password.
        login.btnCancel.tap()
        waitFor { login.txtPhone == null }
        signIn("seller1", message.substringAfterLast(": "))
    }

    @Test
    fun failuresShowTheirMessageAndLoadNewCaptcha() {
        var cookie = AppPreferences.jSessionId
        // Every failed send starts a new session, so each later attempt asks the stub for the
        // captcha of the latest cookie.
        assertEquals("Captcha nhập vào không chính xác hoặc hết hạn", send("0912000001", "WRONG"))
        cookie = awaitCaptcha(cookie)
        assertEquals("Người dùng không tồn tại", send("0912999999", stub.captchaFor(cookie)!!))
        cookie = awaitCaptcha(cookie)
        assertEquals("Số điện thoại sai định dạng", send("12345", stub.captchaFor(cookie)!!))
        awaitCaptcha(cookie)
        // None of the failures may cause a password to be texted.
        assertEquals(0, stub.outbox.size)
        Stub.whileDown {
            // While the stub is down the captcha never reaches a check, so any text gives the
            // connection-error message.
            assertEquals(login.getString(R.string.str_loi_ket_noi), send("0912000001", "WRONG"))
        }
    }

    @Test
    fun blankFieldsAreRefused() {
        // The blank checks run in order, phone first and then captcha.
        login.btnGetPassWord.tap()
        assertEquals("Số điện thoại không được để trống", dialogText())
        login.txtPhone.type("0912000001")
        login.btnGetPassWord.tap()
        assertEquals("Captcha không được để trống", dialogText())
    }

    @Test
    fun captchaReloadsAndTheScreenClosesAndReopens() {
        val cookie = AppPreferences.jSessionId
        // The reload button must start a new session, not just redraw the image.
        login.btnGenCaptcha.tap()
        awaitCaptcha(cookie)
        login.onBackPressed()
        waitFor { login.txtPhone == null }
        login.btnForgetPass.tap()
        waitFor { login.txtPhone != null }
        login.btnCancel.tap()
        waitFor { login.txtPhone == null }
        // After cancel, the captcha view is gone and the login button is back.
        assertNull(login.captcha)
        assertNotNull(login.btnLogin)
        // The cookie has moved on from the one set up before the test.
        assertNotEquals(cookie, AppPreferences.jSessionId)
    }

    /** Leaving while the request is under way, and re-creating the activity while the screen shows, keep the app up. */
    @Test
    fun leavingAndRecreatingAreSafe() {
        login.txtPhone.type("0912000001")
        login.txtReCaptcha.type(stub.captchaFor(AppPreferences.jSessionId)!!)
        // Sending and cancelling right away leaves the reply to arrive after the screen has
        // closed.
        login.btnGetPassWord.tap()
        login.btnCancel.tap()
        login.supportFragmentManager.executePendingTransactions()
        settle()
        login.btnForgetPass.tap()
        waitFor { login.txtPhone != null }
        // Recreating with the screen open must not throw; the test has no assertions.
        screen.recreate()
    }
}
