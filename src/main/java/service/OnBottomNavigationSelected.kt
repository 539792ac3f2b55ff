package service

import androidx.fragment.app.Fragment
import com.lib.common.router.KueRouterService

interface OnBottomNavigationSelected : KueRouterService {
    /**
     * Returns null when no fragment matches the given path.
     */
    fun getFragmentForPath(path: String): Fragment?
    fun createFragmentForPath(path: String): Fragment?
}
