package utils

import android.app.Activity

/**
 * Activities stacked while the app runs, so they can be finished together.
 */
class ActivityStack private constructor() {
    private val activities = ArrayList<Activity>()

    @Synchronized
    fun getActivities(): List<Activity> = ArrayList(activities)

    @Synchronized
    fun pushActivity(activity: Activity) {
        // An activity pushed again is stacked only once.
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    /** Drops the activity from the stack, finishing it too when [finish] is true. */
    @Synchronized
    fun finishActivity(activity: Activity, finish: Boolean) {
        activities.remove(activity)
        if (finish && !activity.isFinishing) {
            activity.finish()
        }
    }

    @Synchronized
    fun finishAllActivities() {
        // The stack is cleared before the finishes, so it stays empty even if a finish call
        // re-enters it.
        val all = ArrayList(activities)
        activities.clear()
        all.filter { !it.isFinishing }.forEach { it.finish() }
    }

    companion object {
        private val stack = ActivityStack()

        fun getInstance(): ActivityStack = stack
    }
}
