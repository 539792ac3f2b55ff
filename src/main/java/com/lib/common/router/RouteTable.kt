/*
 * Registers each route of a fixed path-to-class table with ARouter. register loads each class by
 * name and logs and skips any that is not in the app. It derives the group from the path and the
 * route type from the class, then hands each group to ARouter once that group is complete. Only
 * register reads the table.
 */
package com.lib.common.router

import android.app.Activity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.common.util.Logger

/**
 * The app's @Route classes. ARouter's compiler does not run for this app, so they are registered
 * here at start (after ARouter.init), one route group per first path segment, each with the type
 * the compiler would give it: fragment, activity or provider.
 */
object RouteTable {

    /**
     * Keys are unique and kept in order, but two paths may share a class, as the two
     * WebOneFragment routes do, and each is registered on its own. Each path starts with "/",
     * which the group step drops.
     */
    private val routes = linkedMapOf(
        "/main/mainActivity" to "aa.w001.MainActivity",
        "/module_mine/index/secrets_hw" to "aa.w001.AgreementActivity",
        "/app/splash" to "com.google.wifi.component.SplashFragment",
        "/app/splashAd" to "com.google.wifi.component.SplashAdFragment",
        "/app/index" to "com.google.wifi.component.MainFragment",
        "/moudle_king/king_index" to "com.zennora.king.fragment.KingMainFragment",
        "/king/screen_check" to "com.zennora.king.fragment.ScreenCheckFragment",
        "/king/wifi_scan" to "com.zennora.king.fragment.FragmentWifiSafety",
        "/king/wifi_safety" to "com.zennora.king.fragment.WifiSafetyFragment",
        "/king/phone_water" to "com.zennora.king.fragment.PhoneWaterFragment",
        "/king/device_management" to "com.zennora.king.fragment.DeviceManagementFragment",
        "/king/bmi" to "com.zennora.king.fragment.KingBmiFragment",
        "/moudule_king/home_health" to "com.zennora.king.fragment.HomeHealthFragment",
        "/module_king/knowledge" to "com.zennora.king.fragment.WifiKnowledgeFragment",
        "/module_task/page" to "com.zennora.king.fragment.WebOneFragment",
        "/module_mine/index/secrets" to "com.zennora.king.fragment.WebOneFragment",
        "/module_mine/index" to "com.brivotra.module.mine.component.MineFragment",
        "/module_mine/normal" to "com.brivotra.module.mine.component.NromalMineFragment",
        "/module_mine/index/login" to "com.brivotra.module.mine.component.LoginFragment",
        "/module_mine/index/phonelogin" to "com.brivotra.module.mine.component.PhoneLoginFragment",
        "/module_mine/index/mycenter" to "com.brivotra.module.mine.component.MyCenterFragment",
        "/module_mine/index/setting" to "com.brivotra.module.mine.component.SystemSettingFragment",
        "/module_mine/index/normal_qs" to "com.brivotra.module.mine.component.NormalQsFragment",
        "/module_mine/index/feedback_send" to "com.brivotra.module.mine.component.SendFeedBackFragment",
        "/mine/service" to "com.brivotra.module.mine.service.MineService",
    )

    fun register() {
        val router = ARouter.getInstance()
        val groups = LinkedHashMap<String, MutableMap<String, RouteMeta>>()
        for ((path, className) in routes) {
            val destination = try {
                // A missing class only skips its own route, so the others still register.
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                Logger.tag("RouteTable").log("route $path: no class $className")
                continue
            }
            // For example, "/module_mine/index/login" gives group "module_mine" and "/king/bmi"
            // gives "king".
            val group = path.substring(1).substringBefore('/')
            // No parameter-type map is passed, so these routes declare no argument types to
            // ARouter.
            val meta = RouteMeta.build(typeOf(destination), destination, path, group, null, -1, Int.MIN_VALUE)
            // Groups are filled completely first, so each reaches ARouter in one IRouteGroup
            // holding all its routes.
            groups.getOrPut(group) { LinkedHashMap() }[path] = meta
        }
        for (group in groups.values) {
            // The group's loadInto copies that group's metadata into the atlas ARouter passes in.
            router.addRouteGroup(IRouteGroup { atlas -> atlas.putAll(group) })
        }
    }

    /**
     * Order matters: a fragment that also implements IProvider registers as a provider. A class of
     * none of the three kinds, including a non-androidx fragment, gets UNKNOWN.
     */
    private fun typeOf(destination: Class<*>): RouteType = when {
        Activity::class.java.isAssignableFrom(destination) -> RouteType.ACTIVITY
        IProvider::class.java.isAssignableFrom(destination) -> RouteType.PROVIDER
        Fragment::class.java.isAssignableFrom(destination) -> RouteType.FRAGMENT
        else -> RouteType.UNKNOWN
    }
}
