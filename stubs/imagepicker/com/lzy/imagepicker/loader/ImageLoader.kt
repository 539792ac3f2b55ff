// Stand-in for the image picker library com.lzy.imagepicker (not served by any registry): the
// loader the app hands to the picker to draw images.
package com.lzy.imagepicker.loader

import android.app.Activity
import android.widget.ImageView
import java.io.Serializable

interface ImageLoader : Serializable {
    fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int)

    fun displayImagePreview(activity: Activity?, path: String?, imageView: ImageView?, width: Int, height: Int)

    fun clearMemoryCache()
}
