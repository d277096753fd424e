/*
 * Robolectric tests of the change-password form that ManageActivity shows in its ln_manage
 * container. Each test signs in as a seller, opens the form from the settings popup, and drives
 * its three fields and buttons. Validation messages are read from the dialog each submit raises. A
 * successful change is proved by signing in with the new password. Cancelling during a request and
 * recreating the activity must not crash.
 */
package com.briveren.thaopx.mms_vpntit

import android.view.View
import android.widget.EditText
import com.briveren.thaopx.mms_vpntit.mamagePoint.ChangePassFragment
import com.briveren.thaopx.mms_vpntit.mamagePoint.ManageActivity
import kotlinx.android.synthetic.main.activity_manage.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangePassTest {
    /**
     * Reassigned in leavingAndRecreatingAreSafe, so form and open act on the newly built activity
     * from then on.
     */
    private lateinit var manage: ManageActivity

    @Before
    fun signInAsSeller() {
        Stub.fresh()
        manage = signIn("seller1")
    }

    /**
     * The form is whatever fragment is in ln_manage. Null means it is closed, and the tests use
     * this to detect opening and closing.
     */
    private fun form(): View? = manage.supportFragmentManager.findFragmentById(R.id.ln_manage)?.view

    /** Opens the change-password form from the settings popup and returns its view. */
    private fun open(): View {
        manage.btnSetting.tap()
        manage.btnDoiMatKhau.tap()
        // The fragment transaction does not complete at once, so the view is polled for before it
        // is returned.
        waitFor { form() != null }
        return form()!!
    }

    private fun View.field(id: Int) = findViewById<EditText>(id)

    /**
     * Types all three fields before tapping confirm, and returns the text of the dialog that
     * follows.
     */
    private fun View.change(old: String, new: String, again: String): String = dialogAfter {
        field(R.id.txtPassOld).type(old)
        field(R.id.txtPassNew).type(new)
        field(R.id.txtRepassNew).type(again)
        findViewById<View>(R.id.btnYes).tap()
    }

    /** J9: the new password is saved on the server and logs in. */
    @Test
    fun changedPasswordLogsIn() {
        val form = open()
        // The old-password field must have focus as soon as the form opens.
        assertTrue(form.field(R.id.txtPassOld).isFocused)
        assertEquals("Đổi mật khẩu thành công", form.change("Matkhau@1", "Moimoi@2026", "Moimoi@2026"))
        signIn("seller1", "Moimoi@2026")
    }

    @Test
    fun checksRunInOrderWithTheirMessages() {
        val form = open()
        // The inputs are ordered so each check fires in turn. Old is spaces only and counts as
        // empty. Then new is empty, new is 7 or 16 characters (outside 8 to 15), and repeat is
        // empty. Last, a 15-character new password passes the length check and reaches the
        // mismatch check.
        assertEquals("Mật khẩu cũ không được để trống", form.change(" ", "Moimoi@2026", "Moimoi@2026"))
        assertEquals("Mật khẩu mới không được để trống", form.change("Matkhau@1", "", "Moimoi@2026"))
        val length = "Mật khẩu là dãy hỗn hợp từ 8 đến 15 ký tự"
        assertEquals(length, form.change("Matkhau@1", "Abcd@12", "Abcd@12"))
        assertEquals(length, form.change("Matkhau@1", "Abcdefgh@1234567", "Abcdefgh@1234567"))
        assertEquals("Nhập lại mật khẩu mới không được để trống", form.change("Matkhau@1", "Abcd@123", ""))
        assertEquals("Nhập lại mật khẩu không đúng", form.change("Matkhau@1", "Abcdefg@1234567", "Abcdefg@1234568"))
        // A wrong old password is caught only after the local checks pass, so the new password
        // here is valid.
        assertEquals("Mật khẩu cũ không chính xác", form.change("Sai@12345", "Abcd@123", "Abcd@123"))
        assertEquals("Mật khẩu mới không được trùng với mật khẩu cũ", form.change("Matkhau@1", "Matkhau@1", "Matkhau@1"))
        // With the stub unreachable, the form shows the connection-error string from resources
        // instead of a server message.
        Stub.whileDown {
            assertEquals(manage.getString(R.string.str_loi_ket_noi), form.change("Matkhau@1", "Moimoi@2026", "Moimoi@2026"))
        }
    }

    @Test
    fun cancelAndBackCloseTheForm() {
        val first = open()
        first.field(R.id.txtPassOld).type("Matkhau@1")
        first.findViewById<View>(R.id.btnCancelPass).tap()
        waitFor { form() == null }
        val again = open()
        // The reopened form has an empty old-password field, so it is built fresh rather than
        // restored.
        assertEquals("", again.field(R.id.txtPassOld).text.toString())
        // Back closes only the form, not the activity.
        manage.onBackPressed()
        waitFor { form() == null }
        assertTrue(!manage.isFinishing)
        // Only checks that the factory returns the fragment type; the two empty arguments play no
        // other part here.
        assertEquals(ChangePassFragment::class.java, ChangePassFragment.newInstance("", "").javaClass)
    }

    /** Leaving while the request is under way, and re-creating the activity while the form shows, keep the app up. */
    @Test
    fun leavingAndRecreatingAreSafe() {
        val form = open()
        form.field(R.id.txtPassOld).type("Matkhau@1")
        form.field(R.id.txtPassNew).type("Moimoi@2026")
        form.field(R.id.txtRepassNew).type("Moimoi@2026")
        // Confirming and cancelling right away leaves the reply to arrive with no form to show it.
        // The test passes only if that does not crash.
        form.findViewById<View>(R.id.btnYes).tap()
        form.findViewById<View>(R.id.btnCancelPass).tap()
        manage.supportFragmentManager.executePendingTransactions()
        settle()
        // A new controller is built so that recreate can be called on an activity the test owns.
        val screen = Robolectric.buildActivity(ManageActivity::class.java).setup()
        manage = screen.get()
        open()
        // Recreating while the form is shown must not throw. There are no assertions, so only an
        // exception fails the test.
        screen.recreate()
    }
}
