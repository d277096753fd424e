/*
 * Endpoint addresses: one base host and relative REST paths under the mmsClient.api and mypage.api
 * services for OTP, login, logout, points, member and shop lookups, news, password changes and
 * captcha.
 */
package com.briveren.thaopx.vpointkotlin.utils

/**
 * The host that the relative paths below are meant to follow.
 */
const val BASE_URL = "https://rewards.example"
/**
 * Each path from here on begins with its service segment, such as mmsClient.api or mypage.api.
 */
const val GET_OTP_URL = "/mmsClient.api/rest/otp/genOtpFromMerchantRequest"
const val LOGIN_URL = "/mmsClient.api/rest/authen/login"
const val LOG_OUT_URL = "/mmsClient.api/rest/authen/logout"
const val SEND_POINT_URL = "/mmsClient.api/rest/member/spendPoint"
const val GET_INFO_USER_URL = "mmsClient.api/rest/validation/reloadInfo"
const val INFO_CUSTOMER_URL = "/mmsClient.api/rest/member/getMemberInfor"
const val ALLOCATIONPOINT_POINT_URL = "/mmsClient.api/rest/member/allocationPoint"
const val GET_LIST_SHOP_URL = "/mmsClient.api/rest/mmsUser/getShopByUserMerchantId"
const val NEWS_URL = "/mypage.api/rest/news"
const val FOGET_PASS_URL = "/mmsClient.api/rest/authen/forgotPassword"
const val CHANGE_PASS_URL = "/mmsClient.api/rest/mmsUser/changePassword"
const val CAPTCHA_URL = "/mmsClient.api/jcaptcha?t=1493800041"
