package com.tordafen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the folder tree shown by AndroidTreeView. Its value is an IconTreeItemHolder.IconTreeItem;
 * getPath() joins the texts of the node and its ancestors (root excluded), each followed by '/',
 * e.g. "Music Files/Music/Sub/".
 */
public class TreeNode {

    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    // set by AndroidTreeView once the node is shown
    boolean expanded;
    BaseNodeViewHolder viewHolder;
    View nodeView;
    LinearLayout childrenContainer;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode node : nodes) {
            node.parent = this;
            children.add(node);
        }
        return this;
    }

    void deleteChild(TreeNode node) {
        children.remove(node);
        node.parent = null;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    TreeNode getParent() {
        return parent;
    }

    Object getValue() {
        return value;
    }

    public int getLevel() {
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    public String getPath() {
        if (parent == null) {
            return "";
        }
        return parent.getPath() + ((IconTreeItemHolder.IconTreeItem) value).text + "/";
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    public interface TreeNodeLongClickListener {
        boolean onLongClick(TreeNode node, Object value);
    }

    /** Makes the row view of a node; AndroidTreeView creates it by reflection with (Context). */
    public static abstract class BaseNodeViewHolder<E> {
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        public void toggle(boolean active) {
        }
    }
}
