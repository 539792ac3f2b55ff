/*
 * Fetches system notifications and marks one as read through HTTP requests built with kueRequest
 * on Kue's OkHttp client.
 */
package com.google.wifi.repository

import com.google.wifi.data.SysNotifyEntity
import com.lib.common.Kue

import configs.ApiEndpoints
import configs.kueRequest
import configs.parseResponse

object SysNotifyRepository {

    /**
     * 获取系统通知
     */

    fun getSysNotify(): List<SysNotifyEntity>? {
        val resp = kueRequest(Kue.okHttp).execute {
            url = ApiEndpoints.notifyListUrl
            // Runs synchronously so the response can be parsed and returned; a null response
            // yields null.
            synch = true
        }
        return resp?.parseResponse(SysNotifyEntity::class.java)
    }

    fun readSysNotify(id: Int,show_id:Int) {
        kueRequest(Kue.okHttp).execute {
            url = ApiEndpoints.readNotifyUrl
            data = mapOf("id" to id,"show_id" to show_id)

        }
    }
}
