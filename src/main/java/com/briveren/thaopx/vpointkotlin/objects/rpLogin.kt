/*
 * Login reply data: the same status fields as a plain reply, plus the user's full name, username
 * and session token.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class rpLogin(var type: String,
                   var errorCode: String,
                   var status: Int,
                   var message: String,
                   var fullname: String,
                   var username: String,
                   var token: String)
