/*
 * Holds only the type, error code, status and message of a reply.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class responseFogetPass(
        var type : String,
        var errorCode : String,
        var status : Int,
        var message : String
)
