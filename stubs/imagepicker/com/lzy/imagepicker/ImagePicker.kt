// Stand-in for the image picker library com.lzy.imagepicker (not served by any registry): the
// picker's settings object, with the result code and extra name that the picker answers with.
package com.lzy.imagepicker

import com.lzy.imagepicker.loader.ImageLoader

class ImagePicker private constructor() {

    var imageLoader: ImageLoader? = null
    var isMultiMode = true
    var isShowCamera = true
    var isCrop = true
    var isSaveRectangle = false

    companion object {
        const val RESULT_CODE_ITEMS = 1004
        const val EXTRA_RESULT_ITEMS = "extra_result_items"

        private val picker by lazy { ImagePicker() }

        @JvmStatic
        fun getInstance(): ImagePicker = picker
    }
}
