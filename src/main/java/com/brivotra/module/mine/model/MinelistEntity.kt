/*
 * Holds the fields of one list entry, each with a default so a caller sets only what it needs, and
 * is Serializable so instances can be serialized.
 */
package com.brivotra.module.mine.model

import java.io.Serializable

data class MinelistEntity(
    var title: String = "菜单标题",
    var icon: Int = 0,
    var rightImg: String = "",
    var rightImgResId: Int = 0,
    var rightShowSwitch: Boolean = false,
    var rightText: String = "",
    var showImgArrow: Boolean = true,
    var router: String = "",
    var url: String = "",
    var money: String = "",
    var messageCount: Int = 0,
    var map: Map<String, Any>? = null,
    var needLogin: Boolean = false
): Serializable
