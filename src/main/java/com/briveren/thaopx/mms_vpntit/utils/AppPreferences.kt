package com.briveren.thaopx.mms_vpntit.utils

import android.content.Context
import android.content.SharedPreferences

object AppPreferences {

    const val NAME  = "MMSApplication"
    /**
     * MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    private const val MODE = Context.MODE_PRIVATE
    /**
     * Set only by init; any get or set before init throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Each pair holds the stored key and the default that its getter returns when that key was
     * never written.
     */
    private val USER_NAME_PREF = Pair("UserName", "")
    private val FULL_NAME_PREF = Pair("FullName", "")
    private val TOKEN_LOGIN_PREF = Pair("TokenLogin", "")
    private val JSESSIONID_PREF = Pair("JSESSIONID", "")
    private val BIGIPSERVER_PREF = Pair("BIGIPSERVER", "")

    private val ALLOCATION_TYPECODE_PREF = Pair("allocationTypeCode", "")
    /**
     * Getters return -1 until setRequiredOtpWhenUse stores a value, so -1 means not yet set.
     */
    private val IS_REQUIRED_OTP_WHEN_USE_PREF = Pair("isRequiredOtpWhenUse", -1)
    private val ROLE_CODE_PREF = Pair("roleCode", "")
    private val MEMBERNO_PREF = Pair("memberNo", "")

    /**
     * Must run before any other member; a repeat call binds to the same named file again.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    /**
     * SharedPreferences extension function, so we won't need to call edit() and apply()
     * ourselves on every SharedPreferences operation.
     */
    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor.() -> Unit)) {
        val editor = edit()
        operation(editor)
        // apply() updates the in-memory values at once, so a following get sees them; the disk
        // write happens later and its errors are not reported.
        editor.apply()
    }

    // UserName:
    fun setUserName(value: String) {
        preferences.edit {
            putString(USER_NAME_PREF.first, value)
        }
    }

    fun getUserName(): String {
        return preferences.getString(USER_NAME_PREF.first, USER_NAME_PREF.second)
    }

    // FullName:
    fun setFullName(value: String) {
        preferences.edit {
            putString(FULL_NAME_PREF.first, value)
        }
    }

    fun getFullName(): String {
        return preferences.getString(FULL_NAME_PREF.first, FULL_NAME_PREF.second)
    }

    // Token_Login:
    fun setTokenLogin(value: String) {
        preferences.edit {
            putString(TOKEN_LOGIN_PREF.first, value)
        }
    }

    fun getTokenLogin(): String {
        return preferences.getString(TOKEN_LOGIN_PREF.first, TOKEN_LOGIN_PREF.second)
    }

    // JSESSIONID:
    fun setJSessionId(value: String) {
        preferences.edit {
            putString(JSESSIONID_PREF.first, value)
        }
    }

    fun getJSessionId(): String {
        return preferences.getString(JSESSIONID_PREF.first, JSESSIONID_PREF.second)
    }

    // BIGIPSERVER:
    fun setBigipserver(value: String) {
        preferences.edit {
            putString(BIGIPSERVER_PREF.first, value)
        }
    }

    fun getBigipserver(): String {
        return preferences.getString(BIGIPSERVER_PREF.first, BIGIPSERVER_PREF.second)
    }

    // ALLOCATION TYPE CODE:
    fun setAllocationTypeCode(value: String) {
        preferences.edit {
            putString(ALLOCATION_TYPECODE_PREF.first, value)
        }
    }

    fun getAllocationTypeCode(): String {
        return preferences.getString(ALLOCATION_TYPECODE_PREF.first, ALLOCATION_TYPECODE_PREF.second)

    }

    // IS REQUIRED OTP WHEN USE:
    fun setRequiredOtpWhenUse(value: Int) {
        preferences.edit {
            putInt(IS_REQUIRED_OTP_WHEN_USE_PREF.first, value)
        }
    }

    fun isRequiredOtpWhenUse(): Int {
        return preferences.getInt(IS_REQUIRED_OTP_WHEN_USE_PREF.first, IS_REQUIRED_OTP_WHEN_USE_PREF.second)
    }

    // ROLE CODE:
    fun setRoleCode(value: String) {
        preferences.edit {
            putString(ROLE_CODE_PREF.first, value)
        }
    }

    fun getRoleCode(): String {
        return preferences.getString(ROLE_CODE_PREF.first, ROLE_CODE_PREF.second)
    }

    // MEMBER NO:
    fun setMemberNo(value: String) {
        preferences.edit {
            putString(MEMBERNO_PREF.first, value)
        }
    }

    fun getMemberNo(): String {
        return preferences.getString(MEMBERNO_PREF.first, MEMBERNO_PREF.second)
    }
}
