/*
 * Builds four rows from the user. The avatar URL becomes the right image, the name and phone
 * become right text, and the WeChat state becomes text with an optional arrow.
 */
package com.brivotra.module.mine.helper

import com.brivotra.module.mine.model.MinelistEntity
import data.UserInfoEntity

/**
 * The rows of the personal-info page: avatar (row 0), name, phone, WeChat (row 3).
 */
object MenuMapper {

    fun toMenuList(user: UserInfoEntity): List<MinelistEntity> {
        // A null or empty bingWx counts as not bound, and only then does the WeChat row show an
        // arrow. A null or empty phone shows "未绑定".
        val wxBound = !user.bingWx.isNullOrEmpty()
        return listOf(
            MinelistEntity(title = "头像", rightImg = user.head_img ?: "", showImgArrow = false),
            MinelistEntity(title = "昵称", rightText = user.user_name, showImgArrow = false),
            MinelistEntity(
                title = "手机号",
                rightText = if (user.bingPhone.isNullOrEmpty()) "未绑定" else user.bingPhone!!,
                showImgArrow = false
            ),
            MinelistEntity(title = "微信", rightText = if (wxBound) "已绑定" else "未绑定", showImgArrow = !wxBound)
        )
    }
}
