package com.briveren.thaopx.mms_vpntit.objects.obj

/**
 * One shop in the admin's shop list.
 */
data class Item(var name: String, var id: Int?)
