/*
 * Builds the views of a TreeNode tree only as far as they are shown: getView puts the root's
 * children into a vertical scroll view, and each node's wrapper holds its row and a hidden
 * children container. Expanding rebuilds that container from the node's current children;
 * collapsing empties it. The node fields expanded, viewHolder, nodeView and childrenContainer are
 * written here and read back by expandNode, collapseNode, removeNode and restoreState. The
 * view-holder class must be set before getView, because every wrapper creates one by reflection.
 */
package com.tordafen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a TreeNode tree as nested rows. A click on a row calls the click listener first, then
 * expands or collapses the node, so children the listener added show on expand. The children of a
 * node sit in a container styled by the default container style (e.g. its left padding).
 */
public class AndroidTreeView {

    private final Context context;
    private final TreeNode root;
    /**
     * Read only when a wrapper is built, so a change reaches only children containers created
     * afterwards.
     */
    private boolean animation;
    /**
     * Passed as defStyleRes to each new children container; the field starts at 0, which applies
     * no style resource.
     */
    private int containerStyle;
    private Class<? extends TreeNode.BaseNodeViewHolder> viewHolderClass;
    /**
     * Both listeners are read by each row at click time, so setting them later also affects rows
     * already built.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener;
    private TreeNode.TreeNodeLongClickListener nodeLongClickListener;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animation) {
        this.animation = animation;
    }

    public void setDefaultContainerStyle(int styleRes) {
        this.containerStyle = styleRes;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        this.nodeClickListener = listener;
    }

    public void setDefaultNodeLongClickListener(TreeNode.TreeNodeLongClickListener listener) {
        this.nodeLongClickListener = listener;
    }

    /** The tree's view: the root's children, each collapsed, in a vertical scroll view. */
    public View getView() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rootContainer);
        // The root is marked expanded and given the top container, so removeNode on a top-level
        // node finds its parent's container.
        root.expanded = true;
        root.childrenContainer = rootContainer;
        // Only the first level is built here; deeper wrappers are created by expandNode.
        for (TreeNode child : root.getChildren()) {
            rootContainer.addView(createWrapperView(child));
        }
        return scrollView;
    }

    public void removeNode(TreeNode node) {
        TreeNode parent = node.getParent();
        if (parent != null) {
            // The node leaves the model first; its wrapper is removed only when the parent has a
            // container and the node was built.
            parent.deleteChild(node);
            if (parent.childrenContainer != null && node.nodeView != null) {
                parent.childrenContainer.removeView(node.nodeView);
            }
        }
    }

    /** Expands the shown nodes whose getPath() is listed in the state, separated by ';'. */
    public void restoreState(String state) {
        // For example "A/;A/B/" gives the list ["A/", "A/B/"]; entries must end with '/' as
        // getPath does.
        restoreNodeState(root, Arrays.asList(state.split(";")));
    }

    private void restoreNodeState(TreeNode parent, List<String> expandedPaths) {
        for (TreeNode child : parent.getChildren()) {
            // Only built nodes are checked; expanding before recursing is what creates the
            // grandchildren's wrappers for the next level to test.
            if (child.childrenContainer != null && expandedPaths.contains(child.getPath())) {
                expandNode(child);
                restoreNodeState(child, expandedPaths);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private View createWrapperView(final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder;
        try {
            // Needs a public constructor taking only a Context; if no class was set, the null
            // reference throws NullPointerException.
            holder = viewHolderClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including an exception from the constructor, becomes an
            // unchecked IllegalStateException.
            throw new IllegalStateException("AndroidTreeView cannot create " + viewHolderClass, e);
        }
        node.viewHolder = holder;
        // A rebuilt wrapper always starts collapsed, even if the node was open before;
        // restoreState can reopen it.
        node.expanded = false;

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        View nodeView = holder.createNodeView(node, node.getValue());
        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nodeClickListener != null) {
                    nodeClickListener.onClick(node, node.getValue());
                }
                if (node.expanded) {
                    collapseNode(node);
                } else {
                    expandNode(node);
                }
            }
        });
        nodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener this returns false, so the long press is not consumed.
                return nodeLongClickListener != null && nodeLongClickListener.onLongClick(node, node.getValue());
            }
        });
        wrapper.addView(nodeView);

        // The four-argument constructor applies containerStyle as the default style, e.g. the
        // padding that indents children.
        LinearLayout childrenContainer = new LinearLayout(context, null, 0, containerStyle);
        childrenContainer.setOrientation(LinearLayout.VERTICAL);
        childrenContainer.setVisibility(View.GONE);
        if (animation) {
            childrenContainer.setLayoutTransition(new LayoutTransition());
        }
        wrapper.addView(childrenContainer);

        node.nodeView = wrapper;
        node.childrenContainer = childrenContainer;
        return wrapper;
    }

    private void expandNode(TreeNode node) {
        Log.i("AndroidTreeView", "AndroidTreeView expandNode() " + node.getPath());
        // Old wrappers are cleared first so repeated expands do not duplicate rows; rebuilt
        // children start collapsed again.
        node.childrenContainer.removeAllViews();
        for (TreeNode child : node.getChildren()) {
            node.childrenContainer.addView(createWrapperView(child));
        }
        node.childrenContainer.setVisibility(View.VISIBLE);
        node.expanded = true;
        // viewHolder is set by createWrapperView, so only nodes that have been shown can be
        // expanded here.
        node.viewHolder.toggle(true);
    }

    private void collapseNode(TreeNode node) {
        Log.i("AndroidTreeView", "AndroidTreeView collapseNode() " + node.getPath());
        // Child views are dropped, not just hidden, so the next expand rebuilds them from the
        // current children.
        node.childrenContainer.removeAllViews();
        node.childrenContainer.setVisibility(View.GONE);
        node.expanded = false;
        node.viewHolder.toggle(false);
    }
}
