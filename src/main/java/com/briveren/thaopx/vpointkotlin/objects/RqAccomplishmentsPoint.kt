/*
 * Request body posted by sendAccomplishmentsPoint; shopId, point and money may be null.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class RqAccomplishmentsPoint(
    var memberNo: String,
    var shopId: Int?,
    var point: Int?,
    var money: Int?,
    var transactionNo: String
)
