package data

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import utils.file.FileCategoryHelper

/**
 * One file (or one album bucket) found by FileCategoryHelper; a month group holds its images as
 * child nodes.
 */
class AllFileEntity : BaseExpandNode() {
    var id: Int = 0
    var name: String? = null
    var path: String? = null
    var size: Long = 0
    var mimeType: String? = null
    var dateModified: Long = 0
    var bucketId: String? = null
    var count: Long = 0
    var isSelect: Boolean = false
    /** Duration of a video, in milliseconds. */
    var longTime: Long = 0
    var fileType: FileCategoryHelper.FileCategory? = null
    /**
     * This list backs childNode, so items added with addItem become this node's children in the
     * expandable list.
     */
    val list: MutableList<BaseNode> = ArrayList()

    fun addItem(item: AllFileEntity) {
        list.add(item)
    }

    /**
     * This returns the live list, not a copy.
     */
    override val childNode: MutableList<BaseNode>?
        get() = list
}
