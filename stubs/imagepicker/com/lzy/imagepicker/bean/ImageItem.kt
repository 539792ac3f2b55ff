// Stand-in for the image picker library com.lzy.imagepicker (not served by any registry): one
// picked image, handed back in the picker's result list.
package com.lzy.imagepicker.bean

import java.io.Serializable

class ImageItem : Serializable {
    var name: String = ""
    var path: String = ""
    var size: Long = 0
    var mimeType: String = ""
    var addTime: Long = 0
}
