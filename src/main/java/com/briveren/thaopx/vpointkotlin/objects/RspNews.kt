/*
 * Models one page of news results, with paging counters alongside the list of Datum entries for
 * that page.
 */
package com.briveren.thaopx.vpointkotlin.objects

import java.util.ArrayList
import java.util.Date

data class RspNews(
        var page: Int,
        var per_page: Int,
        var total: Int,
        var total_pages: Int,
        var data: ArrayList<Datum>
) {
    /**
     * Declared inner, so each Datum keeps a reference to its enclosing RspNews and can only be
     * created through an RspNews instance.
     */
    inner class Datum(
            var applyText: String,
            var avatar: Int,
            var categoryId: String,
            var categoryName: String,
            var createdDate: Date,
            var excerpt: String,
            var id: Int,
            var merchantId: Int,
            var merchantName: String,
            var newsTypeId: Int,
            var shareLink: String,
            var slug: String,
            var title: String
    )
}
