/*
 * Body for sendFogetPass, pairing a phone number with the typed captcha text.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class RqFogetPass(
    var phone: String,
    var captcha: String
)
