/*
 * Holds the paging and filter values for a news list request.
 */
package com.briveren.thaopx.vpointkotlin.objects

data class RqNews(
        var category: Int,
        var merchantId: Int,
        var locationId: Int,
        var page: Int,
        var limit: Int,
        var newsTypeId: Int
)
