package utils.file;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * Called with a list of tree nodes and the scan's progress.
 */
public interface NodeDataListener
{
    /**
     * @param percent progress of the scan, 0-100
     */
    void onNodesLoaded(List<BaseNode> nodes, int percent);
}
