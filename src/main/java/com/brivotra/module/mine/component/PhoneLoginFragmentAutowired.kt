package com.brivotra.module.mine.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PhoneLoginFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(o: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other target type throws ClassCastException.
        val target = o as PhoneLoginFragment
        // The router always hands a routed fragment an arguments bundle. A missing key reads as 0.
        target.formTask = target.arguments!!.getInt("formTask")
    }
}
