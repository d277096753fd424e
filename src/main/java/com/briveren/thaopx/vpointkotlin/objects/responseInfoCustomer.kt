/*
 * Holds a customer-info reply whose member details sit in a nested MemberInfo object.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class responseInfoCustomer(
    var type:String,
    var errorCode:String,
    var status:Int,
    var message:String,
    var memberInfo: MemberInfo
) {
    /**
     * Being inner, MemberInfo can only be built through an enclosing responseInfoCustomer
     * instance; card status, member status and total points may be null.
     */
    inner class MemberInfo(var cardStatus: Int?,
                           var fullName:String,
                           var memberNo:String,
                           var memberStatus:Int?,
                           var phone:String,
                           var totalPoint: Int?)
}
