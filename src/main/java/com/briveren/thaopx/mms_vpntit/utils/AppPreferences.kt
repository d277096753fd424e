/*
 * Keeps the signed-in user's names, login token, session cookie values and a few account settings
 * in one private SharedPreferences file, exposed as typed properties. Each property reads its key
 * with the default from its key/default pair and writes through the inline edit helper. init must
 * run before any property is touched, because preferences is lateinit and any earlier access
 * throws UninitializedPropertyAccessException.
 */
package com.briveren.thaopx.mms_vpntit.utils

import android.content.Context
import android.content.SharedPreferences

object AppPreferences {

    const val NAME  = "MMSApplication"
    private const val MODE = Context.MODE_PRIVATE
    /**
     * Assigned only in init; every getter and setter goes through it.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * In each pair, first is the stored key and second is the default returned while that key is
     * absent.
     */
    private val USER_NAME_PREF = Pair("UserName", "")
    private val FULL_NAME_PREF = Pair("FullName", "")
    private val TOKEN_LOGIN_PREF = Pair("TokenLogin", "")
    private val JSESSIONID_PREF = Pair("JSESSIONID", "")
    private val BIGIPSERVER_PREF = Pair("BIGIPSERVER", "")

    private val ALLOCATION_TYPECODE_PREF = Pair("allocationTypeCode", "")
    /**
     * The getter returns -1 until a value has been stored under this key.
     */
    private val IS_REQUIRED_OTP_WHEN_USE_PREF = Pair("isRequiredOtpWhenUse", -1)
    private val ROLE_CODE_PREF = Pair("roleCode", "")
    private val MEMBERNO_PREF = Pair("memberNo", "")

    fun init(context: Context) {
        // A repeated call only replaces the handle, since the same name and mode open the same
        // file.
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    /**
     * SharedPreferences extension function, so we won't need to call edit() and apply()
     * ourselves on every SharedPreferences operation.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor.() -> Unit)) {
        val editor = edit()
        // Every put in operation goes into this one editor, so the changes are applied together.
        operation(editor)
        // apply updates the in-memory values at once and writes to disk in the background,
        // returning no success result.
        editor.apply()
    }

    // UserName:
    var userName: String
        get() = preferences.getString(USER_NAME_PREF.first, USER_NAME_PREF.second)
        set(value) = preferences.edit {
            putString(USER_NAME_PREF.first, value)
        }

    // FullName:
    var fullName: String
        get() = preferences.getString(FULL_NAME_PREF.first, FULL_NAME_PREF.second)
        set(value) = preferences.edit {
            putString(FULL_NAME_PREF.first, value)
        }

    // Token_Login:
    var tokenLogin: String
        get() = preferences.getString(TOKEN_LOGIN_PREF.first, TOKEN_LOGIN_PREF.second)
        set(value) = preferences.edit {
            putString(TOKEN_LOGIN_PREF.first, value)
        }

    // JSESSIONID:
    var jSessionId: String
        get() = preferences.getString(JSESSIONID_PREF.first, JSESSIONID_PREF.second)
        set(value) = preferences.edit {
            putString(JSESSIONID_PREF.first, value)
        }

    // BIGIPSERVER:
    var bigipserver: String
        get() = preferences.getString(BIGIPSERVER_PREF.first, BIGIPSERVER_PREF.second)
        set(value) = preferences.edit {
            putString(BIGIPSERVER_PREF.first, value)
        }

    // ALLOCATION TYPE CODE:
    var allocationTypeCode: String
        get() = preferences.getString(ALLOCATION_TYPECODE_PREF.first, ALLOCATION_TYPECODE_PREF.second)
        set(value) = preferences.edit {
            putString(ALLOCATION_TYPECODE_PREF.first, value)
        }

    // IS REQUIRED OTP WHEN USE:
    var isRequiredOtpWhenUse: Int
        get() = preferences.getInt(IS_REQUIRED_OTP_WHEN_USE_PREF.first, IS_REQUIRED_OTP_WHEN_USE_PREF.second)
        set(value) = preferences.edit {
            // Stored with putInt, so this key must always be read with getInt.
            putInt(IS_REQUIRED_OTP_WHEN_USE_PREF.first, value)
        }

    // ROLE CODE:
    var roleCode: String
        get() = preferences.getString(ROLE_CODE_PREF.first, ROLE_CODE_PREF.second)
        set(value) = preferences.edit {
            putString(ROLE_CODE_PREF.first, value)
        }

    // MEMBER NO:
    var memberNo: String
        get() = preferences.getString(MEMBERNO_PREF.first, MEMBERNO_PREF.second)
        set(value) = preferences.edit {
            putString(MEMBERNO_PREF.first, value)
        }
}
