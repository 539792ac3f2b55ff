package com.google.wifi.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashAdFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(o: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other target type throws ClassCastException.
        val target = o as SplashAdFragment
        // The router always hands a routed fragment an arguments bundle. A missing key reads as false.
        target.isHotStartBack = target.arguments!!.getBoolean("isHotStartBack")
    }
}
