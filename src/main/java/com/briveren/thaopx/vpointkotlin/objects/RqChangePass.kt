/*
 * Body for sendChangePass; nothing here checks that both new passwords match.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class RqChangePass(
    var currentPassword: String,
    var newPassword: String,
    var reNewPassword: String
)
