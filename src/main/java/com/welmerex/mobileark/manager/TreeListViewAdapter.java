package com.welmerex.mobileark.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A ListView adapter showing FileBean rows as a foldable tree. mAllNodes holds every node in tree
 * order, mNodes the visible ones (all ancestors expanded). A tap goes to the
 * OnTreeNodeClickListener; after changing a node's expand state, call expandOrCollapse.
 * Subclasses draw the rows in getConvertView.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position, View view);
	}

	protected Context mContext;
	protected ListView mTree;
	protected LayoutInflater mInflater;
	protected List<Node> mAllNodes;
	protected List<Node> mNodes;

	private OnTreeNodeClickListener onTreeNodeClickListener;

	/** defaultExpandLevel: nodes above this depth start expanded. */
	public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) {
		mTree = tree;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAllNodes = buildTree(datas, defaultExpandLevel);
		mNodes = visibleNodes(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mTree.getHeaderViewsCount();
				if (onTreeNodeClickListener != null && index >= 0 && index < mNodes.size()) {
					onTreeNodeClickListener.onClick(mNodes.get(index), index, view);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
		onTreeNodeClickListener = listener;
	}

	/** Shows the tree again after the expand state of the node at position changed. */
	public void expandOrCollapse(int position) {
		refreshNodes();
	}

	/** Recomputes the visible nodes and redraws. */
	protected void refreshNodes() {
		mNodes = visibleNodes(mAllNodes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(mNodes.get(position), position, convertView, parent);
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	private List<Node> buildTree(List<T> datas, int defaultExpandLevel) {
		List<Node> nodes = new ArrayList<Node>();
		HashMap<String, Node> byId = new HashMap<String, Node>();
		for (T data : datas) {
			FileBean bean = (FileBean) data;
			Node node = new Node(bean.getId(), bean.getpId(), bean.getLabel(), bean.getPinyin(),
					bean.getType(), bean.getNum());
			node.setOnLineRate(bean.getOnLineRate());
			nodes.add(node);
			byId.put(node.getId(), node);
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node node : nodes) {
			Node parent = byId.get(node.getpId());
			if (parent != null && parent != node) {
				node.setParent(parent);
				parent.getChildren().add(node);
			} else {
				roots.add(node);
			}
		}
		List<Node> ordered = new ArrayList<Node>();
		for (Node root : roots) {
			addInOrder(root, ordered, defaultExpandLevel);
		}
		return ordered;
	}

	private void addInOrder(Node node, List<Node> out, int defaultExpandLevel) {
		// a node without children yet (loaded on its first tap) starts folded
		if (node.getLevel() < defaultExpandLevel && !node.isLeaf()) {
			node.setExpand(true);
		}
		out.add(node);
		for (Node child : node.getChildren()) {
			addInOrder(child, out, defaultExpandLevel);
		}
	}

	private static List<Node> visibleNodes(List<Node> all) {
		List<Node> visible = new ArrayList<Node>();
		for (Node node : all) {
			if (isVisible(node)) {
				visible.add(node);
			}
		}
		return visible;
	}

	private static boolean isVisible(Node node) {
		for (Node p = node.getParent(); p != null; p = p.getParent()) {
			if (!p.isExpand()) {
				return false;
			}
		}
		return true;
	}
}
