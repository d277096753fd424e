/*
 * Initializes AppPreferences once when the application process is created.
 */
package com.briveren.thaopx.mms_vpntit.utils

import android.app.Application

class MMSApp: Application() {
    override fun onCreate() {
        super.onCreate()

        AppPreferences.init(this)
    }
}
