/*
 * Counts started activities to detect when the app moves between foreground and background, and
 * times screens that run in the same task as the launch activity. onActivityStarted stores a start
 * timestamp per activity class name and onActivityStopped reports how long that screen was
 * visible. Cold and warm launch timestamps are set from outside through the setters; the next
 * resume of the launch activity reports the elapsed time and clears the timestamp. isMainTask
 * moves mainTaskId to the launch activity's task whenever that activity passes through it, so the
 * launch activity must be seen before other screens in its task can match.
 */
package app.startup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.android.sdk.mod.component.KLBaseApplication
import com.android.sdk.mod.events.EventCenter
import app.runtime.util.LaunchAppInfo
import app.runtime.util.Logger
import java.util.HashMap
import reporting.ReportSender

/**
 * 注册监听app前后台 启动和退出activity
 * 以及界面时长统计
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.log("onActivityCreated:" + activity.javaClass.name)
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.log("onActivityStarted:" + activity.javaClass.name)

        // 应用从后台到前台
        count++
        if (count == 1) {
            EventCenter.onAppForeground()
        }

        // isMainTask is called here first, so the launch activity sets mainTaskId before its own
        // start time is stored.
        if (isMainTask(activity)) {
            // 上报activity启动时间
            activityStartTimes[activity.javaClass.name] = System.currentTimeMillis()
            ReportSender.reportActivityStart(activity.javaClass.name)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.log("onActivityResumed:" + activity.javaClass.name)
        // 检查是否是 targetActivity 才处理冷启动和热启动时间
        if (isTargetActivity(activity)) { // 确保是目标 Activity
            // 检查是否有冷启动时间
            if (coldLaunchTime != 0L) {
                val coldLaunchDuration = System.currentTimeMillis() - coldLaunchTime
                ReportSender.reportColdLaunch(coldLaunchDuration)
                ActivityTracker.coldLaunchTime = 0L // 清零（一个action，只上报一次）
            } // 检查是否有热启动时间
            else if (warmLaunchTime != 0L) {
                val warmLaunchDuration = System.currentTimeMillis() - warmLaunchTime
                ReportSender.reportWarmLaunch(warmLaunchDuration)
                ActivityTracker.warmLaunchTime = 0L // 清零（一个action，只上报一次）
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.log("onActivityPaused:" + activity.javaClass.name)
    }


    override fun onActivityStopped(activity: Activity) {
        Logger.log("onActivityStopped:" + activity.javaClass.name)

        // When one activity opens another, the new one starts before the old one stops, so count
        // stays at 1 or more during the switch and no false background event is sent.
        count--
        // 应用从前台到后台
        if (count == 0) {
            EventCenter.onAppBackground()
        }

        // 上报界面时间
        if (isMainTask(activity)) {
            // Without a stored start time the reported duration stays 0. Example: started at 2000,
            // stopped at 5500, so 3500 is reported. The entry is kept, so a later restart
            // overwrites it.
            var startTime: Long = 0
            if (activityStartTimes.containsKey(activity.javaClass.name)) {
                val value = activityStartTimes[activity.javaClass.name]
                if (value != null) {
                    startTime = System.currentTimeMillis() - value
                }
            }
            ReportSender.reportActivityDuration(activity.javaClass.name, startTime)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        Logger.log("onActivityDestroyed:" + activity.javaClass.name)
    }

    @JvmField
    var activityStartTimes = HashMap<String, Long>()

    @JvmField
    var count = 0

    // -100 until the target activity's task has been seen
    @JvmField
    var mainTaskId = -100

    @JvmField
    var coldLaunchTime: Long = 0

    @JvmField
    var warmLaunchTime: Long = 0

    fun setWarmLaunchTime(warmLaunchTime: Long) {
        ActivityTracker.warmLaunchTime = warmLaunchTime
    }

    fun setColdLaunchTime(coldLaunchTime: Long) {
        ActivityTracker.coldLaunchTime = coldLaunchTime
    }

    /**
     * Besides answering, this updates mainTaskId as a side effect, so a launch activity in a new
     * task moves the match to that task.
     */
    fun isMainTask(activity: Activity): Boolean {
        val taskId = activity.taskId
        if (isTargetActivity(activity)) {
            mainTaskId = taskId
        }
        return taskId == mainTaskId
    }

    /**
     * Every call asks LaunchAppInfo for the launch activity name again and compares it with the
     * activity's class name.
     */
    fun isTargetActivity(activity: Activity): Boolean {
        return activity.javaClass.name == LaunchAppInfo.findLaunchActivity(KLBaseApplication.getAppContext())
    }
}
