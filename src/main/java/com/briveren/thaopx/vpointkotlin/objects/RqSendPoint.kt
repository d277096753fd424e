/*
 * Holds a points-send request; otp and shopId are nullable, while the other fields are required.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class RqSendPoint(
        var memberNo: String,
        var otp: String?,
        var shopId: Int?,
        var point: Int,
        var transactionNo: String
)
