/*
 * Fills WebOneFragment's url field from its arguments when the router calls inject.
 */
package com.zennora.king.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebOneFragment$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as WebOneFragment
        // Both arguments and "url" are asserted non-null, so a missing one throws instead of
        // keeping the default.
        substitute.url = substitute.arguments!!.getString("url")!!
    }
}
