/*
 * Checks in one Robolectric test that the app starts under MMSApp with an empty tokenLogin, that
 * the manifest's launcher is LoginActivity, and that its four login views are visible, with the
 * name field in the sfufuturabook font.
 */
package com.briveren.thaopx.mms_vpntit

import android.app.Activity
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.briveren.thaopx.mms_vpntit.login.LoginActivity
import com.briveren.thaopx.mms_vpntit.utils.AppPreferences
import com.briveren.thaopx.mms_vpntit.utils.MMSApp
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** J1: the manifest's launcher starts under MMSApp and shows the login fields in the app's font. */
    @Test
    fun launcherShowsLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MMSApp)
        assertEquals("", AppPreferences.tokenLogin)
        // The launcher is read from the package manager rather than named, so the test follows
        // whichever activity the manifest marks as launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() runs the activity through create, start and resume; the cast fails if the
        // launcher is not LoginActivity.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get() as LoginActivity
        for (field in listOf(activity.txtName, activity.txtPass, activity.btnLogin, activity.btnForgetPass)) {
            assertEquals(View.VISIBLE, field.visibility)
        }
        // assertSame compares identity, so this holds only if getFont returns the very Typeface
        // object the field was given.
        assertSame(ResourcesCompat.getFont(activity, R.font.sfufuturabook), activity.txtName.typeface)
    }
}
