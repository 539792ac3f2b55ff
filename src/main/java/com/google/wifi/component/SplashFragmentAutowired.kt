/*
 * Copies the "isHotStartBack" boolean from the fragment's arguments into SplashFragment during
 * ARouter injection. A missing key yields false, and null arguments throw.
 */
package com.google.wifi.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(o: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = o as SplashFragment
        target.isHotStartBack = target.arguments!!.getBoolean("isHotStartBack")
    }
}
