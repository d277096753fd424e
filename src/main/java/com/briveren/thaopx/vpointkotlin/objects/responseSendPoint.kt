/*
 * Holds a point-sending reply: the shared status fields, the remaining point balance and the
 * points used.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class responseSendPoint(
    var type:String,
    var errorCode:String,
    var status:Int,
    var message:String,
    var pointBalance:Int,
    var usedPoint:Int
)
