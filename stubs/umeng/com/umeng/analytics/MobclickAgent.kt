// Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk, not served here). It records the page,
// session and sign-in calls in order, as Umeng would queue them for its server (which is not reached).
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    /** Each recorded call: its kind ("pageStart", "pageEnd", "resume", "pause", "signIn") and its value. */
    @JvmStatic
    val calls: MutableList<Pair<String, String>> = java.util.Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun onPageStart(page: String?) {
        calls.add("pageStart" to page.orEmpty())
    }

    @JvmStatic
    fun onPageEnd(page: String?) {
        calls.add("pageEnd" to page.orEmpty())
    }

    @JvmStatic
    fun onResume(context: Context) {
        calls.add("resume" to context.javaClass.name)
    }

    @JvmStatic
    fun onPause(context: Context) {
        calls.add("pause" to context.javaClass.name)
    }

    @JvmStatic
    fun onProfileSignIn(id: String) {
        calls.add("signIn" to id)
    }
}
