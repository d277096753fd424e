/*
 * Shared constants: Android permission request codes, role and mode labels, HTTP header names, and
 * string keys for news and merchant fields.
 */
package com.briveren.thaopx.vpointkotlin.utils

/**
 * The two request codes differ, so a permission callback can tell storage and camera requests
 * apart.
 */
const val REQUEST_READ_EXTERNAL_STORAGE = 0
const val REQUEST_CAMERA = 100
const val SELLER = "SELLER"
const val REVENUE = "REVENUE"
const val ADMIN = "ADMIN"
const val DIRECT = "DIRECT"
const val BARCODE = "BARCODE"
const val ALL = "ALL"
/**
 * Header name and value for sending JSON request bodies.
 */
const val CONTENT_TYPE = "Content-Type"
const val APP_JSON = "application/json"
/**
 * Header names that carry the session token and the username.
 */
const val TOKEN = "Token"
const val USERNAME = "Username"
const val ID = "id"
const val AVATAR = "avatar"
const val TITLE = "title"
const val EXCERPT = "excerpt"
const val CATEGORYNAME = "categoryName"
const val CATEGORYID = "categoryId"
const val CREATEDDATE = "createdDate"
const val HTMLDATE = "htmlDate"
const val NEWSTYPEID = "newsTypeId"
const val SHARELINK = "shareLink"
const val APPLYTEXT = "applyText"
const val SLUG = "slug"
const val MERCHANTID = "merchantId"
const val MERCHANTNAME = "merchantName"
