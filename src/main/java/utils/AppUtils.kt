/*
 * Answers questions about the apps on the device: whether a package is installed, which app is in
 * the foreground, which apps are home screens or have launcher activities, and lists of installed
 * packages split by the system flag. Package and task lookups go through PrivacyProxyCall.Proxy
 * wrappers around PackageManager and ActivityManager. getTopAppPackageName picks one of two
 * foreground sources: UsageStatsManager events when usage access is granted on API 22 and up, or
 * the running-task list otherwise. The only shared state is packageFlags, which the install check
 * and both package-list methods use.
 */
package utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils

import com.lib.common.BaseApplication
import com.lib.common.util.Logger
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import com.yl.lib.privacy_replace.PrivacyFile

import data.AppInfoEntity

import timber.log.Timber

object AppUtils {
    private const val TAG: String = "AppUtils"


    /**
     * On API 24 and up this uses MATCH_UNINSTALLED_PACKAGES, and on older versions the older
     * GET_UNINSTALLED_PACKAGES. Either way, packages that were uninstalled but kept their data are
     * matched too.
     */
    private val packageFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        PackageManager.MATCH_UNINSTALLED_PACKAGES
    else
        PackageManager.GET_UNINSTALLED_PACKAGES

    /**
     * Asks for at most one running task and returns the package of its top activity. It returns an
     * empty string when there is no task, when the task has no top activity, or when any exception
     * is thrown, including the one from a null context passing through the !! operator.
     */
    private fun getTopPackageNameFromTasks(context: Context?): String {
        var topPkg = ""

        try {
            val mActivityManager = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // 获取正在运行的任务(任务存放着程序的信息,信息越新的任务,位置越靠前)
            val runningTasks = PrivacyProxyCall.Proxy.getRunningTasks(mActivityManager, 1)
            topPkg = if (runningTasks.size > 0) {
                // 取出正在前台的任务包名
                val rti = runningTasks[0]
                rti.topActivity?.packageName ?: ""
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return topPkg
    }

    // 获取所有桌面(HOME)应用的包名，不含包名中带 settings 的
    private fun getPackages(context: Context): List<String> {
        // Only activities that resolve MAIN with HOME under MATCH_DEFAULT_ONLY are collected.
        // Every match is logged, including the ones that the filter below leaves out.
        val names: MutableList<String> = ArrayList()
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        val lst = PrivacyProxyCall.Proxy.queryIntentActivities(packageManager, intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in lst!!) {
            val name = resolveInfo.activityInfo.packageName

            // This is a case-sensitive substring test, so a package such as "com.android.settings"
            // is left out of the result.
            if (!name.contains("settings")) {
                names.add(resolveInfo.activityInfo.packageName)
            }

            Logger.tag("AppUtils").d("name=" + resolveInfo.activityInfo.packageName)
        }
        return names
    }

    /**
     * Returns true only when getApplicationInfo and getPackageInfo both return non-null. A null or
     * empty name returns false. A null context leaves packageManager null and also returns false.
     * A missing package throws, the catch swallows it, and the method falls through to false.
     */
    fun isAppInstalled(context: Context?, packageName: String?): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }

        try {
            val packageManager = context?.packageManager
            val applicationInfo =
                packageManager?.getApplicationInfo(packageName.toString(), packageFlags)

            if (applicationInfo != null) {
                val packageInfo = if (packageManager != null)
                    PrivacyProxyCall.Proxy.getPackageInfo(
                        packageManager,
                        packageName.toString(),
                        0
                    )
                else
                    null;
                if (packageInfo != null) {
                    return true
                }
            }

        } catch (ignored: Throwable) {
        }

        return false
    }

    /**
     * Usage-event detection is used only when usage access is granted and the device runs API 22
     * or later. In every other case the answer comes from the running-task list.
     */
    fun getTopAppPackageName(context: Context): String {
        return if (UsageAccessUtils.hasUsageAccess(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                getForegroundPackageName(context, 1)
            } else {
                getTopPackageNameFromTasks(context)
            }
        } else {
            getTopPackageNameFromTasks(context)
        }
    }

    /**
     * 获取应用信息
     *
     * @param type    0-只获取第三方app 1-只获取系统app 2-获取所有
     */
    fun getAppInfoList(context: Context, type: Int = 0): MutableList<AppInfoEntity?> {
        val packages = PrivacyProxyCall.Proxy.getInstalledPackages(
            context.packageManager,
            packageFlags or PackageManager.GET_PERMISSIONS
        )
        var appInfos: MutableList<AppInfoEntity?> = ArrayList()
        if (packages != null) {
            for (info in packages) {
                val applicationInfo = info.applicationInfo
                when (type) {
                    0 -> {
                        // ANDing with FLAG_SYSTEM leaves either 0 or the flag bit itself, so a
                        // result of zero or less means the package is not marked as a system app.
                        if ((applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) <= 0) {
                            if (info != null && applicationInfo != null) {
                                applicationInfo.publicSourceDir?.let {
                                    AppInfoEntity(
                                        info,
                                        applicationInfo.loadIcon(context.packageManager),
                                        PrivacyFile(it).length()
                                    )
                                }?.let { appInfos.add(it) }
                            }
                        }
                    }
                    1 -> {
                        if ((applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) > 0) {
                            if (info != null && applicationInfo != null) {
                                applicationInfo.publicSourceDir?.let {
                                    AppInfoEntity(
                                        info,
                                        applicationInfo.loadIcon(context.packageManager),
                                        PrivacyFile(it).length()
                                    )
                                }?.let { appInfos.add(it) }
                            }
                        }
                    }
                    2 -> {
                        if (info != null && applicationInfo != null) {
                            applicationInfo.publicSourceDir?.let {
                                AppInfoEntity(
                                    info,
                                    applicationInfo.loadIcon(context.packageManager),
                                    PrivacyFile(it).length()
                                )
                            }?.let { appInfos.add(it) }
                        }
                    }
                }
            }
        }
        return appInfos
    }


    /**
     * Applies the same type filter as getAppInfoList but returns the PackageInfo objects
     * themselves, with no icon or size. An unknown type gives an empty list.
     */
    fun getPackageInfoList(context: Context, type: Int = 0): MutableList<PackageInfo> {
        val packageInfoList = mutableListOf<PackageInfo>()
        val packages = PrivacyProxyCall.Proxy.getInstalledPackages(
            context.packageManager,
            packageFlags or PackageManager.GET_PERMISSIONS
        )
        for (info in packages) {
            val applicationInfo = info.applicationInfo
            when (type) {
                0 -> {
                    if ((applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        packageInfoList.add(info)
                    }
                }
                1 -> {
                    if ((applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) > 0) {
                        packageInfoList.add(info)
                    }
                }
                2 -> {
                    packageInfoList.add(info)
                }
            }
        }
        return packageInfoList
    }

    @SuppressLint("NewApi")
    fun getForegroundPackageName(context: Context, defaultTime: Int = 5): String {
        var currentPackageName: String = ""
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val mUsageStatsManager: UsageStatsManager =
                    context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager;
                val time: Long = System.currentTimeMillis();
                // 查询最近5秒内的事件
                val usageEvents = mUsageStatsManager.queryEvents(time - 1000 * 5, time)
                // 创建一个事件对象，用于获取每个事件的信息
                val event = UsageEvents.Event()
                // 遍历所有事件
                while (usageEvents.hasNextEvent()) {
                    // 获取下一个事件
                    usageEvents.getNextEvent(event)
                    // 如果事件类型是前台应用，获取包名
                    if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                        currentPackageName = event.packageName
                    }
                }
            } else {
                // Below Lollipop this branch repeats the running-task lookup that
                // getTopPackageNameFromTasks does.
                val mActivityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // 获取正在运行的任务(任务存放着程序的信息,信息越新的任务,位置越靠前)
                val runningTasks = PrivacyProxyCall.Proxy.getRunningTasks(mActivityManager, 1)
                currentPackageName = if (runningTasks.size > 0) {
                    // 取出正在前台的任务包名
                    val rti = runningTasks[0]
                    rti.topActivity?.packageName ?: ""
                } else {
                    ""
                }
            }

        } catch (e: Exception) {
            // Exceptions are logged and any other Throwable is swallowed silently. In both cases
            // the method returns whatever package name was captured before the failure, or an
            // empty string.
            Timber.tag(TAG).e(e)
        } catch (t: Throwable) {
        }
        return currentPackageName
    }

    /**
     * 判断该包名是否为桌面应用
     */
    @SuppressLint("NewApi")
    fun isLauncherApp(context: Context, packageName: String): Boolean {


        // The result is true only when the package is in the HOME list from getPackages, so a
        // package whose name contains "settings" is never reported as a launcher.
        Logger.tag("AppUtils").d("name=" + getPackages(context).get(0) + "    " + packageName);
        return getPackages(context).contains(packageName)
    }

    /**
     * 返回设备中安装的所有具备启动能力的 android 应用
     */
    fun getLauncherActivities(context: Context): List<ResolveInfo> {
        val pm = context.packageManager
        // With MAIN plus LAUNCHER and flags 0, there is one ResolveInfo per launcher activity, so
        // an app with two launcher activities appears twice.
        val intent = Intent()
        intent.setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        return PrivacyProxyCall.Proxy.queryIntentActivities(pm, intent, 0)
    }

    /**
     * The result starts as true, so a package that cannot be found, or any lookup that throws, is
     * reported as a system app. The lookup uses the package manager of BaseApplication's instance
     * instead of a passed-in context.
     */
    fun isSystemApp(str: String): Boolean {
        var isSysApp = true
        try {
            val pInfo = PrivacyProxyCall.Proxy.getPackageInfo(
                BaseApplication.getInstance().packageManager,
                str, 0
            )
            // Infix "and" binds tighter than ">", so this reads (flags and FLAG_SYSTEM) > 0.
            isSysApp = pInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM > 0
        } catch (e: Exception) {
        }
        return isSysApp
    }

}
