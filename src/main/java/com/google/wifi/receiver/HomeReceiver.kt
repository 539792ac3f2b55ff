/*
 * Handles the broadcast sent when system dialogs close, and acts only when its reason extra is
 * "homekey": it reports the current function and scene from Constants to two trackers, then
 * finishes every activity held by ActivityStack and logs.
 */
package com.google.wifi.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lib.common.util.Logger
import com.rp.module.datareport.BigDataReporter

import configs.Constants

import helpers.EventTracker

import utils.ActivityStack
import utils.ReportKeyMapper

/**
 *
 * 按Home键广播接收器
 *
 */
class HomeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or action ends the call before any check.
        val action: String = intent?.action ?: return
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {

            // 获取按Home键的原因
            val reason: String? = intent?.getStringExtra("reason")
            if (reason != null && reason == "homekey") {

                // Reporting is skipped when functionType is -1, but activities are still finished
                // below.
                if(Constants.functionType!=-1){
                    EventTracker.track(
                        "user_action",
                        listOf(ReportKeyMapper.getFuncMenuByType(Constants.functionType),"close_home_${Constants.scene}","null","null")
                    )

                    //大数据上报
                    BigDataReporter.trackEvent(ReportKeyMapper.getTypeCode(Constants.functionType),"ch_${Constants.scene}")
                }
                ActivityStack.getInstance().finishAllActivities()

                Logger.tag("HomeReceiver").log("收到Home广播  ${Constants.functionType}")
            }
        }
    }
}
