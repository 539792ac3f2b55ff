/*
 * Holds the feedback screen's state. The repository gets the same LiveData that the screen
 * observes through feedBackLiveData, so whatever the repository posts there, such as upload or
 * send results, reaches the screen.
 */
package com.brivotra.module.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brivotra.module.mine.model.FeedBackEditEntity
import com.brivotra.module.mine.repository.FeedBackEditRepository
import com.lzy.imagepicker.bean.ImageItem

class FeedBackEditViewModel : ViewModel() {

    private val feedBack = MutableLiveData<FeedBackEditEntity>()

    private val repository = FeedBackEditRepository(feedBack)

    /**
     * Exposed read-only, so the screen cannot write results itself.
     */
    fun feedBackLiveData(): LiveData<FeedBackEditEntity> {
        return feedBack
    }

    fun onImagePicked(item: ImageItem) {
        repository.uploadPic(item.path)
    }

    fun submit(content: String, contact: String, imgUrl: String) {
        repository.sendFeedBack(content, contact, imgUrl)
    }
}
