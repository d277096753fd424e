/*
 * Credentials posted by getLogin, which sends no token or username headers.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class RqLogin(
    var id: String,
    var password: String
)
