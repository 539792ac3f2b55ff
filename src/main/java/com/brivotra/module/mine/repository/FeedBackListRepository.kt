/*
 * Fetches the feedback list with one Kue request and posts the parsed FeedBackListEntity to the
 * LiveData given at construction. If parsing fails, the error is logged and nothing is posted.
 */
package com.brivotra.module.mine.repository

import androidx.lifecycle.MutableLiveData
import com.lib.common.Kue
import com.brivotra.module.mine.model.FeedBackListEntity
import configs.ApiEndpoints
import configs.kueConfigs
import configs.parseResponse

class FeedBackListRepository(private val feedBackList: MutableLiveData<FeedBackListEntity>){
    fun getList() {
        kueConfigs(Kue.instance()).request {
            url = ApiEndpoints.getFeedbackListUrl()
            onSuccess { resp ->
                try {
                    val result = parseResponse(resp, FeedBackListEntity::class.java)
                    // postValue can be called from any thread, so it works whichever thread runs
                    // this callback.
                    feedBackList.postValue(result)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }
}
