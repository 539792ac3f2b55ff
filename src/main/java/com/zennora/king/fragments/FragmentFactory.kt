/*
 * Builds the fixed list of fragments shown together, creating one of them by class name through
 * reflection.
 */
package com.zennora.king.fragments

import androidx.fragment.app.Fragment
import com.brivotra.module.mine.component.MineFragment
import com.zennora.king.fragment.WebOneFragment
import com.zennora.king.fragment.WebTwoFragment

object FragmentFactory {
    /**
     * Uses the public no-argument constructor; any failure, including a class that is not a
     * Fragment, prints the stack trace and yields null.
     */
    fun createFragment(className: String): Fragment? {
        return try {
            Class.forName(className).newInstance() as Fragment
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }


    fun getFragments(zyObj: Fragment): List<Fragment> {
        // Fixed flag value; it is never empty, so the second list is used
        if ("w001".isEmpty()) {
            return arrayOf(
                zyObj,
                WebTwoFragment(),
                WebOneFragment(),
                MineFragment()
            ).asList()
        } else {
            // The caller's fragment stays first, and the !! throws if LifeFragment cannot be
            // created.
            return arrayOf(
                zyObj,
                createFragment("com.zennora.king.fragment.LifeFragment")!!,
                WebTwoFragment(),
                MineFragment()
            ).asList()
        }
    }
}
