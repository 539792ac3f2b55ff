package com.lib.common.router

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * A service reached by its route path (ARouter provider).
 */
interface IService : IProvider
