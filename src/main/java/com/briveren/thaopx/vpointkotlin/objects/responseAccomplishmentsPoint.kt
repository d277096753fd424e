/*
 * Holds a points reply: status and error fields plus pointBalance and allocatedPoint.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class responseAccomplishmentsPoint(
        var type: String,
        var errorCode: String,
        var status: Int,
        var message: String,
        var pointBalance: Int,
        var allocatedPoint : Int
)
