/*
 * Sends a picture upload and a feedback record through Kue requests, and reports each success to
 * one shared LiveData as a FeedBackEditEntity. The third argument marks the step: 1 after an
 * upload, 2 after sending. Failures post nothing, so observers only see successes. sendFeedBack
 * does not read upload results, so the caller must pass any uploaded value in as imgUrl.
 */
package com.brivotra.module.mine.repository

import androidx.lifecycle.MutableLiveData
import com.lib.common.Kue
import com.brivotra.module.mine.model.FeedBackEditEntity
import com.yl.lib.privacy_replace.PrivacyFile
import configs.ApiEndpoints
import configs.kueConfigs
import org.json.JSONObject
import java.io.File

class FeedBackEditRepository(val liveData: MutableLiveData<FeedBackEditEntity>) {

    /**
     * Wraps path in PrivacyFile and sends it as the multipart field "file". The outer try only
     * catches errors from building the file or the request, not errors raised later in the
     * callbacks.
     */
    fun uploadPic(path: String) {
        try {
            val file: File = PrivacyFile(path)
            kueConfigs(Kue.instance()).request {
                url = ApiEndpoints.getUploadUrl()
                headers = mapOf("Content-Type" to "multipart/form-data")
                data = mutableMapOf("file" to file)
                onSuccess { resp ->
                    try {
                        val text = resp.string()
                        val jsonObject = JSONObject(text)
                        // The response's "data" string is posted together with the local path. A
                        // body that is not JSON, or that lacks the key, throws here and is only
                        // logged.
                        val data = jsonObject.getString("data")

                        liveData.postValue(
                            FeedBackEditEntity(data, path, 1)
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // Upload failures are ignored
                onError {  }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun sendFeedBack(content: String, way: String, imgUrl: String) {
        kueConfigs(Kue.instance()).request {
            url = ApiEndpoints.getFeedbackAddUrl()
            data = mapOf(
                "content" to content, "contact_way" to way, "url" to imgUrl
            )
            // Posts empty strings with step 2 and does not read the response body.
            onSuccess {
                liveData.postValue(
                    FeedBackEditEntity("", "", 2)
                )
            }
        }
    }
}
