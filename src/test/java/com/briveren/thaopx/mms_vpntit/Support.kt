package com.briveren.thaopx.mms_vpntit

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.briveren.thaopx.mms_vpntit.login.LoginActivity
import com.briveren.thaopx.mms_vpntit.mamagePoint.ManageActivity
import com.sun.net.httpserver.HttpServer
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_manage.btnSearchText
import kotlinx.android.synthetic.main.activity_manage.ln_thongtin_hoivien
import kotlinx.android.synthetic.main.activity_manage.tvName
import kotlinx.android.synthetic.main.activity_manage.tvSoHoiVien
import kotlinx.android.synthetic.main.activity_manage.txt_nhap_so_the
import loyaltystub.LoyaltyServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

/** The loyalty-server stand-in from stubs/, started once and put back to its seed for each test. */
object Stub {
    private var running: LoyaltyServer? = null

    val server: LoyaltyServer
        get() = running ?: LoyaltyServer().start().also {
            running = it
            System.setProperty("mms.baseUrl", it.url)
        }

    fun fresh(): LoyaltyServer = server.also { it.reset() }

    val port: Int
        get() = server.url.substringAfterLast(":").toInt()

    /** Runs [action] while nothing answers at the server's address, then starts it again there. */
    fun whileDown(action: () -> Unit) {
        server.stop()
        try {
            action()
        } finally {
            running = LoyaltyServer(port).start()
        }
    }

    /** Runs [action] while a server at the stub's address fails every call with HTTP [code]. */
    fun whileFailing(code: Int, action: () -> Unit) = whileDown {
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        failing.createContext("/") { it.sendResponseHeaders(code, -1); it.close() }
        failing.start()
        try {
            action()
        } finally {
            failing.stop(0)
        }
    }
}

/** Runs the main looper until [condition] holds, while the app's requests go on in the background. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Gives answers to requests still under way the time to arrive, then runs what they posted; an error no observer takes fails, as it ends the app on a device. */
fun settle() {
    Thread.sleep(1000)
    var lost: Throwable? = null
    RxJavaPlugins.setErrorHandler { lost = it }
    try {
        shadowOf(Looper.getMainLooper()).idle()
    } finally {
        RxJavaPlugins.setErrorHandler(null)
    }
    lost?.let { throw it }
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

fun dialogText(): String = latestDialog()!!.findViewById<TextView>(R.id.text_message).text.toString()

/** The text of the app's message dialog that [action] brings up. */
fun dialogAfter(action: () -> Unit): String {
    val before = latestDialog()
    action()
    waitFor { latestDialog() !== before && latestDialog()!!.isShowing }
    return dialogText()
}

fun TextView.type(text: String) = setText(text)

fun View.tap() = assertEquals(true, performClick())

/** The activity [from] started last, built and shown as the app would. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity!!
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Logs in through LoginActivity and returns the ManageActivity that the login opens. */
fun signIn(username: String, password: String = "Matkhau@1"): ManageActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.txtName.type(username)
    login.txtPass.type(password)
    login.btnLogin.tap()
    waitFor { login.isFinishing }
    return next(login, ManageActivity::class.java).also { manage -> waitFor { manage.tvName.text.isNotEmpty() } }
}

/** Looks [text] up on the manage screen and waits for the member to show. */
fun ManageActivity.lookUp(text: String) {
    txt_nhap_so_the.type(text)
    btnSearchText.tap()
    waitFor { tvSoHoiVien.text.isNotEmpty() && ln_thongtin_hoivien.visibility == View.VISIBLE }
}
