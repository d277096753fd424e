/*
 * Body for getOtp; type is free text and shopId may be null.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class RqGetOtp(
    var memberNo: String,
    var type: String,
    var shopId: Int?
)
