/*
 * Kotlin extension helpers that wrap support-library fragment transactions. Each helper opens a
 * transaction, applies one change, and commits it at once, so a caller needs a single call per
 * change. The generic helper lets the caller batch any steps before the commit.
 */
package com.briveren.thaopx.vpointkotlin.utils

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity

/**
 * The lambda runs with the transaction as its receiver, so every step it makes lands in one
 * commit; commit() schedules the work instead of running it at once.
 */
fun FragmentManager.inTransaction(func: FragmentTransaction.() -> Unit){
    val transaction = beginTransaction()
    transaction.func()
    transaction.commit()
}

/**
 * Adds the fragment to the container with id frameId, stacking it over anything already there.
 */
fun AppCompatActivity.addFragment(fragment: Fragment, frameId: Int){
    val transaction = supportFragmentManager.beginTransaction()
    transaction.add(frameId,fragment)
    transaction.commit()
}

/**
 * Swaps out every fragment held in frameId for the given one.
 */
fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int){
    val transaction = supportFragmentManager.beginTransaction()
    transaction.replace(frameId,fragment)
    transaction.commit()
}

fun AppCompatActivity.removeFragment(fragment: Fragment){
    val transaction = supportFragmentManager.beginTransaction()
    transaction.remove(fragment)
    transaction.commit()
}
