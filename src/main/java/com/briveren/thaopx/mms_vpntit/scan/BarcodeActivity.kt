/*
 * Hosts a full-screen ZXing scanner view that is built once in onCreate. The camera runs only
 * between onResume and onPause, with this activity registered as the result handler. A decoded
 * result's text is sent to ManageActivity as the BARCODE extra.
 */
package com.briveren.thaopx.mms_vpntit.scan

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.briveren.thaopx.mms_vpntit.mamagePoint.ManageActivity
import com.briveren.thaopx.vpointkotlin.utils.BARCODE
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Scans a member's barcode with the camera, then opens ManageActivity with the code.
 */
class BarcodeActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private var scannerView: ZXingScannerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerView = ZXingScannerView(this)
        setContentView(scannerView)
    }

    override fun onResume() {
        super.onResume()
        scannerView!!.setResultHandler(this)
        scannerView!!.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView!!.stopCamera()
    }

    override fun handleResult(rawResult: Result) {
        startActivity(Intent(this, ManageActivity::class.java).putExtra(BARCODE, rawResult.text))
        // Finishing takes the scanner off the back stack, so Back from the manage screen does not
        // return to it.
        finish()
    }
}
