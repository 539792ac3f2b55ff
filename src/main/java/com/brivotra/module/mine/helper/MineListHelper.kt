package com.brivotra.module.mine.helper

import com.brivotra.module.mine.model.MinelistEntity
import configs.RoutePaths

/**
 * The menu rows of the mine tab; each opens one page of the module.
 */
object MineListHelper {

    fun getMinelist(): ArrayList<MinelistEntity> {
        // The list order is the on-screen order. Every row has a router, so every click navigates.
        return arrayListOf(
            MinelistEntity(title = "个人中心", router = RoutePaths.MINE_MYCENTER),
            MinelistEntity(title = "意见反馈", router = RoutePaths.MINE_FEEDBACK_SEND),
            MinelistEntity(title = "常见问题", router = RoutePaths.MINE_NORMAL_QS),
            MinelistEntity(title = "设置", router = RoutePaths.MINE_SETTING)
        )
    }
}
