/*
 * ARouter injection for WebTwoFragment: inject fetches the serialization service, then copies the
 * "url" argument into the fragment's url.
 */
package com.zennora.king.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebTwoFragment$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // The cast throws ClassCastException for any other target.
        val substitute = target as WebTwoFragment
        // The web tab is built without arguments: then the default url stays.
        substitute.url = substitute.arguments?.getString("url") ?: substitute.url
    }
}
