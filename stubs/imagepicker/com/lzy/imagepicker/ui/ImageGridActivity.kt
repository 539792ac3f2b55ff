// Stand-in for the image picker library com.lzy.imagepicker (not served by any registry): the
// picker's grid of the device's pictures (the Pictures and DCIM folders of shared storage, newest
// first). Tapping one answers the caller the way the picker does: result code 1004 with the list of
// picked ImageItems under "extra_result_items".
package com.lzy.imagepicker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.GridView
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import java.io.File

class ImageGridActivity : Activity() {

    private lateinit var images: List<ImageItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        images = scanImages()
        val gridView = GridView(this).apply {
            numColumns = 3
            // Cells show only file names; the picker draws thumbnails through its ImageLoader.
            adapter = ArrayAdapter(this@ImageGridActivity, android.R.layout.simple_list_item_1, images.map { it.name })
            setOnItemClickListener { _, _, position, _ -> pick(images[position]) }
        }
        setContentView(gridView)
    }

    /**
     * One tap returns a single item and closes. The picker's own grid lets the user select several
     * and confirm.
     */
    private fun pick(item: ImageItem) {
        val data = Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, arrayListOf(item))
        setResult(ImagePicker.RESULT_CODE_ITEMS, data)
        finish()
    }

    private fun scanImages(): List<ImageItem> {
        val dirs = listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)
            .map { Environment.getExternalStoragePublicDirectory(it) }
        return dirs.flatMap { dir -> dir.walkTopDown().filter { it.isFile && isImage(it) }.toList() }
            .sortedByDescending { it.lastModified() }
            .map { file ->
                ImageItem().apply {
                    name = file.name
                    path = file.absolutePath
                    size = file.length()
                    mimeType = "image/" + file.extension.lowercase().replace("jpg", "jpeg")
                    addTime = file.lastModified()
                }
            }
    }

    private fun isImage(file: File): Boolean =
        file.extension.lowercase() in setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
}
