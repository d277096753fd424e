/*
 * Holds one user-info reply: the shared status fields plus full name, allocation type, role code
 * and an Int OTP flag.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class responseGetInfoUser(
    var type:String,
    var errorCode:String,
    var status:Int,
    var message:String,
    var fullname:String,
    var allocationTypeCode:String,
    var isRequiredOtpWhenUse:Int,
    var roleCode:String
)
