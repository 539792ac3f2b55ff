/*
 * Routed service contract to refresh tasks, optionally forced, and to attach a Fragment.
 */
package service

import androidx.fragment.app.Fragment
import com.lib.common.router.KueRouterService

interface ITaskService : KueRouterService {
    fun refreshTasks(isForceRefresh: Boolean = false)
    fun attachFragment(fragment: Fragment)
}
