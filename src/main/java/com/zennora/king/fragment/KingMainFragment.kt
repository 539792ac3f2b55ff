/*
 * Hosts four tab fragments under a bottom navigation bar and switches between them by hiding and
 * showing children of childFragmentManager. The tab list is built once at construction around a
 * run fragment that is created by reflection. currentIndex records the visible tab and is the
 * state shared by the selection handler and switchFragment. The first tab is attached in
 * onActivityCreated. Back presses either go to the home screen or show a toast, depending on
 * allowAction().
 */
package com.zennora.king.fragment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.lib.common.WindowStyle
import com.zennora.king.R
import com.zennora.king.fragments.FragmentFactory

@Route(path = "/moudle_king/king_index")
class KingMainFragment : BaseFragment(), BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Stays null if the reflective load fails.
     */
    var runFragment: Fragment? = null
    /**
     * Positions in this list are the tab indices 0 to 3 used by onNavigationItemSelected, so it
     * needs at least four entries.
     */
    val fragments: List<Fragment>
    var currentIndex = 0

    init {
        // The run tab is loaded by class name; the tab list is built around it
        try {
            runFragment = Class.forName("com.zennora.king.fragment.ZyRunFragment").newInstance() as Fragment?
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // If the reflective load failed, the non-null assertion throws here, and the fragment
        // cannot be constructed.
        fragments = FragmentFactory.getFragments(runFragment!!)
    }

    /**
     * Hiding and showing keeps every visited tab alive with its state instead of recreating it,
     * and each tab is added only on its first visit. commitAllowingStateLoss lets the switch go
     * through even after state has been saved, rather than throwing.
     */
    private fun switchFragment(lastIndex: Int, index: Int) {
        childFragmentManager.beginTransaction().apply {
            hide(fragments[lastIndex])
            if (!fragments[index].isAdded) {
                add(R.id.hw_main_pager, fragments[index])
            }
            show(fragments[index]).commitAllowingStateLoss()
        }
    }

    /**
     * Index 0 is shown first, which matches the starting value of currentIndex.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        childFragmentManager.beginTransaction().replace(R.id.hw_main_pager, fragments[0])
            .show(fragments[0]).commit()
        requireView().findViewById<BottomNavigationView>(R.id.hw_bottom_navigation)
            .setOnNavigationItemSelectedListener(this)
        // Clearing the tint list lets the icons keep their own colours.
        requireView().findViewById<BottomNavigationView>(R.id.hw_bottom_navigation).itemIconTintList =
            null
    }

    override fun onBackPressed(): Boolean {
        // The first back press after the soft keyboard closes is only consumed and clears the
        // flag.
        if (softInputClosing) {
            softInputClosing = false
            return true
        }
        // When allowAction() returns false, the base handling runs and the user is sent to the
        // home screen. Otherwise a toast is shown, raised 300 px above the bottom. Returning true
        // marks the press as handled in every case.
        if (!allowAction()) {
            super.onBackPressed()
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
        } else {
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).also {
                it.setGravity(Gravity.BOTTOM, 0, 300)
                it.show()
            }
        }
        return true
    }

    companion object {
        fun create(): KingMainFragment {
            return KingMainFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_king_main, container, false)
    }

    /**
     * This window styling runs only on first visibility, and only while the fragment is attached
     * to an activity.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        if (activity != null) {
            BaseActivity.activity.window.decorView.background = ColorDrawable(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.light_white
                )
            )
            WindowStyle.setupWindow(requireActivity())
            WindowStyle.setupInsets(requireActivity())
            WindowStyle.setLightStatus(requireActivity(), true)
        }
    }

    /**
     * Each menu id maps to a fixed index. For example, with currentIndex 0, tapping
     * hw_navigation_three calls switchFragment(0, 2) and sets currentIndex to 2. Reselecting the
     * current tab does nothing but still returns true, and unknown ids return false.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.hw_navigation_one -> {
                if (currentIndex != 0) {
                    switchFragment(currentIndex, 0)
                    // 更新目标fragment为当前fragment
                    currentIndex = 0
                }
                return true
            }
            R.id.hw_navigation_two -> {
                if (currentIndex != 1) {
                    switchFragment(currentIndex, 1)
                    // 更新目标fragment为当前fragment
                    currentIndex = 1
                }
                return true
            }
            R.id.hw_navigation_three -> {
                if (currentIndex != 2) {
                    switchFragment(currentIndex, 2)
                    // 更新目标fragment为当前fragment
                    currentIndex = 2
                }
                return true
            }
            R.id.hw_navigation_four -> {
                if (currentIndex != 3) {
                    switchFragment(currentIndex, 3)
                    // 更新目标fragment为当前fragment
                    currentIndex = 3
                }
                return true
            }
            else -> return false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
