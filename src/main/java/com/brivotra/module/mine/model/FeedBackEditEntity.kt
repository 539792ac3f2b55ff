package com.brivotra.module.mine.model

/**
 * action 1: the picked image was uploaded (imgUrl is the server's address, imgpath the local file);
 * action 2: the feedback was sent.
 */
data class FeedBackEditEntity(
    var imgUrl: String = "",
    var imgpath: String = "",
    var action: Int = 0
)
