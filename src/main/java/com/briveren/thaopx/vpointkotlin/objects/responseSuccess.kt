/*
 * Data holder for a server reply carrying type, error code, numeric status and message.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class responseSuccess(
    var type: String,
    var errorCode: String,
    var status: Int,
    var message: String
)
