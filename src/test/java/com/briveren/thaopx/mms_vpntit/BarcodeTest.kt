/*
 * Drives the scan flow under Robolectric. Permissions are granted or withheld on the shadow
 * application, then a seller signs in. The QR button either hands off to the scanner or raises the
 * permission request. The scanner's handleResult is called directly with a constructed ZXing
 * Result, and the manage screen it opens is checked for the looked-up member.
 */
package com.briveren.thaopx.mms_vpntit

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import com.briveren.thaopx.mms_vpntit.mamagePoint.ManageActivity
import com.briveren.thaopx.mms_vpntit.scan.BarcodeActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_manage.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BarcodeTest {
    /**
     * The QR button asks for all three permissions together, as the request check in the refusal
     * test shows.
     */
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    @Before
    fun seed() {
        Stub.fresh()
    }

    /** J12: the scanner opens, and the card number it reads brings up that member. */
    @Test
    fun scannedCardShowsMember() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val manage = signIn("seller1")
        manage.btnQrCode.tap()
        // The manage screen finishes when it opens the scanner, so the scanner replaces it rather
        // than stacking on top.
        assertTrue(manage.isFinishing)
        val scanner = next(manage, BarcodeActivity::class.java)
        // Calling handleResult directly skips the camera. The activity reads only the result's
        // text, not its null bytes or points.
        scanner.handleResult(Result("1000000001", null, null, BarcodeFormat.CODE_128))
        assertTrue(scanner.isFinishing)
        val scanned = next(scanner, ManageActivity::class.java)
        assertEquals("1000000001", scanned.txt_nhap_so_the.text.toString())
        // The member's name arrives after the lookup reply, so the test waits for it before
        // comparing.
        waitFor { scanned.tvHoTen.text.isNotEmpty() }
        assertEquals("Đỗ Minh Khoa", scanned.tvHoTen.text.toString())
        assertEquals(View.VISIBLE, scanned.ln_tieu_diem.visibility)
    }

    /** Without the camera the permissions are asked for; a refused camera offers the app's settings screen. */
    @Test
    fun refusedCameraOffersSettings() {
        // Only the two storage permissions are granted, so the camera is the one left to be
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions.sliceArray(0..1))
        val manage = signIn("seller1")
        manage.btnQrCode.tap()
        // Even with only the camera missing, all three permissions are requested, and the screen
        // stays open.
        val request = shadowOf(manage).lastRequestedPermission!!
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        assertTrue(!manage.isFinishing)
        val cameraDenied = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        // The system's answer is simulated by calling onRequestPermissionsResult with the camera
        // denied. That alone must raise the dialog.
        manage.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, cameraDenied)
        val dialog = latestDialog()!!
        assertEquals("App cần được cấp quyền camera", dialogText())
        dialog.findViewById<View>(R.id.btnYes).tap()
        // Confirming the dialog must start this app's details page in system settings, addressed
        // by a package URI.
        val settings = shadowOf(manage).nextStartedActivity!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + manage.packageName, settings.data.toString())
    }
}
