package service

import androidx.fragment.app.Fragment
import com.lib.common.router.KueRouterService

interface OnBottomNavigationSelected : KueRouterService {
    /**
     * Returns null when no fragment matches the given path.
     */
    fun getFragmentForPath(path: String): Fragment?
    fun createFragmentForPath(path: String): Fragment?

    /**
     * Switches the bottom navigation to the tab of the given path.
     */
    fun onNavigationSelected(path: String)
}
