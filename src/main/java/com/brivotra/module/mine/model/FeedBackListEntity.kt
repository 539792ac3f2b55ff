package com.brivotra.module.mine.model

import data.BaseEntity

/**
 * The answer of the feedback list API (common/user/feedback/list); parseResponse fills in the
 * error code and message.
 */
class FeedBackListEntity : BaseEntity()
