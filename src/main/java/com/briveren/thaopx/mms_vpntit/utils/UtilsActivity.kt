/*
 * Helpers shared by activities and fragments: loading the bundled fonts, showing a one-button
 * message dialog, hiding the soft keyboard, and carrying session cookies between Retrofit
 * responses and later requests. saveCookie stores the name=value part of matching Set-Cookie
 * headers in AppPreferences, and sendCookie reads the same two fields back to build a Cookie
 * header value. A response must therefore pass through saveCookie before a later request can send
 * its session.
 */
package com.briveren.thaopx.mms_vpntit.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import com.briveren.thaopx.mms_vpntit.R
import retrofit2.Response

//set font to textview
fun setFont(context: Context): Typeface? {
    return ResourcesCompat.getFont(context, R.font.sfufuturabook)
}

fun Activity.setFont(): Typeface? {
    return ResourcesCompat.getFont(this, R.font.sfufuturabook)
}
fun setFont2(context: Context): Typeface? {
    return ResourcesCompat.getFont(context, R.font.sfufuturaheavy)
}

//custom show dialog
fun showDialogToast(context: Activity, strText: String) {
    val view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_show_toast, null)
    //Creating the instance of AlertDialog builder
    val yesDialog = AlertDialog.Builder(context).create()

    val colorDrawable = ColorDrawable(Color.TRANSPARENT)
    // The 64-pixel inset around a transparent background leaves a margin between the dialog
    // content and the screen edges.
    val insetDrawable = InsetDrawable(colorDrawable, 64)
    yesDialog.window!!.setBackgroundDrawable(insetDrawable)
    yesDialog.setView(view)

    val font_demo = view.findViewById(R.id.text_message) as TextView
    font_demo.typeface = setFont(context)

    val text_message_str = view.findViewById(R.id.text_message) as TextView
    text_message_str.text = strText

    val ok_btn = view.findViewById(R.id.btnYes) as Button

    ok_btn.setOnClickListener {
        yesDialog.dismiss()
    }

    // Showing a dialog for a finishing activity is skipped, so the dialog is built but never
    // displayed.
    if (context.isFinishing) return

    yesDialog.show()
}

/**
 * Without JvmName this extension and the top-level function would both compile to a static
 * showDialogToast(Activity, String) and clash.
 */
@JvmName("showDialogToastOn")
fun Activity.showDialogToast(strText: String) = showDialogToast(this, strText)

// save session cookies from the response headers
fun saveCookie(response: Response<*>) {
    val regex = ";"
    val cookieList = response.headers().values("Set-Cookie")
    for (cookie in cookieList) {
        if (cookie.contains("JSESSIONID")) {
            // For example "JSESSIONID=abc; Path=/" splits on ";" and keeps "JSESSIONID=abc". A
            // header that contains both names matches only this first branch.
            AppPreferences.jSessionId = cookie.split(regex.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        } else if (cookie.contains("VPOINTSESSION")) {
            AppPreferences.bigipserver = cookie.split(regex.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        }
    }
}

// build the Cookie header value from the saved session cookies
fun sendCookie(): String {
    var cookie = ""
    val JSESSIONID = AppPreferences.jSessionId
    val BIGIPSERVER = AppPreferences.bigipserver
    // With both values saved the result is "JSESSIONID=abc; VPOINTSESSION=xyz". The separator is
    // added only after a non-empty first cookie.
    cookie += (if (JSESSIONID.isEmpty()) JSESSIONID else JSESSIONID + "; ")
    cookie += if (BIGIPSERVER.isEmpty()) BIGIPSERVER else BIGIPSERVER
    return cookie
}

// the view from onCreateView; the support library's Fragment has no requireView()
fun Fragment.requireView(): View = view!!

// hide soft keyboard
fun Fragment.hideKeyboard(){
    // Throws if the fragment is detached or has no view yet, since both are forced non-null.
    activity!!.hideKeyboard(view!!)
}

fun Activity.hideKeyboard(){
    // When nothing has focus, a new unattached View is passed, and its window token is null.
    hideKeyboard(currentFocus ?: View(this))
}

fun Context.hideKeyboard(view: View){
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun showDialogToastPermission(
    context: Activity,
    strText: String,
    toContext: Activity
) {
}
