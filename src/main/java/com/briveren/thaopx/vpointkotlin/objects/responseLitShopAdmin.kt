/*
 * Holds a shop-list reply: the shared status fields plus a list of id and name entries.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class responseLitShopAdmin(
    var type:String,
    var errorCode:String,
    var status:Int,
    var message:String,
    var data:ArrayList<Data>
) {
    inner class Data(var id:Int, var name:String)
}
