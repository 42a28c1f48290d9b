/*
 * Backs a RecyclerView of two tab groups: position 0 is the followed-list bar, then one row per
 * entry of list, then the recommended bar, then one row per entry of otherList. An edit toggle on
 * the first bar, or onItemSelected, switches list rows into a delete mode in which taps go to
 * onlistDeleteClick instead of onItemClick. reorderItems moves entries within list while
 * setHideItem keeps one row blank, and tapping a recommended row moves that entry to the end of
 * list. The lists passed to the constructor are changed in place, and getDataList returns list in
 * its current order.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.widget.DragRecyclerView;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.gzcentaline.mobileark.R;

import java.util.ArrayList;
import java.util.Collections;

public class DragTabSelectAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragRecyclerView.DragRecycleViewBaseAdapter{
    
    private Context context;
    /**
     * View types; getItemViewType derives them from the position alone.
     */
    private final int TYPE_LIST_BAR = 1;
    private final int TYPE_LIST = 2;
    private final int TYPE_OTHER_LIST_BAR = 3;
    private final int TYPE_OTHER_LIST = 4;
    
    private ArrayList<WorkGroupinfo> list = new ArrayList<WorkGroupinfo>();
    private ArrayList<WorkGroupinfo> otherList = new ArrayList<WorkGroupinfo>();
    /**
     * Adapter position of the row drawn invisible; -1 hides none.
     */
    private int mHidePosition = -1;
    /**
     * Edit mode shows delete icons on list rows and turns their taps into delete requests.
     */
    private boolean isEdit = false;
    /**
     * Index into list, not an adapter position, of the highlighted tab; reorderItems keeps it on
     * the same tab.
     */
    private int selectPosition =0;
    
  //列表点击的回调接口
    public interface OnListClickListener {
    	//index：点击的条目序号
    	public void onItemClick(View v, int index);
    	public void onOtherAddClick(View v);
    	public void onlistDeleteClick(View v, int index);
    }
    
    //顶栏点击的回调接口
	public interface OnBarClickListener{
		public void onEditClick(View v);
		public void onDoneClick(View v);
	}
	private OnBarClickListener onBarClickListener;
	private OnListClickListener onListClickListener;
	
	public void setOnBarClickListener(OnBarClickListener l){
		this.onBarClickListener = l;
	}
	public void setOnListClickListener(OnListClickListener l){
	    this.onListClickListener = l;
	}
    
    /**
     * Stores the given lists themselves, not copies, so later moves change the caller's lists.
     */
    public DragTabSelectAdapter(Context context, ArrayList<WorkGroupinfo> list, ArrayList<WorkGroupinfo> otherList) {
        this.context = context;
        this.list = list;
        this.otherList = otherList;
        
    }
    
    public void setSelectPosition(int selectPosition){
        this.selectPosition = selectPosition;
    }
    
    public int getSelectPosition(){
        return this.selectPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Both bars share one layout and both tab kinds share another; the view type only decides
        // which text and actions onBindViewHolder sets.
        switch (viewType) {
        case TYPE_LIST_BAR:
        case TYPE_OTHER_LIST_BAR:
        	view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_listbar, parent, false);
        	holder = new ListBarHolder(view);
        	break;
        case TYPE_LIST:
        case TYPE_OTHER_LIST:
        	view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobark_item_circle_tab, parent, false);
        	holder = new CircleTabHolder(view);
        	break;
        default:
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
        case TYPE_LIST_BAR:
        	ListBarHolder firstbarholder = (ListBarHolder)holder;
        	firstbarholder.listTypeTV.setText(R.string.work_circle_listbar_follow);
        	firstbarholder.tabEditTV.setVisibility(View.VISIBLE);
        	// Each tap flips isEdit, tells the bar listener which way it went, and rebinds every
        	// row so the delete icons and the button text follow.
        	firstbarholder.tabEditTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isEdit) {
						isEdit = false;
						if (onBarClickListener != null) {
							onBarClickListener.onDoneClick(v);
						}
						notifyDataSetChanged();
					} else {
						isEdit = true;
						if (onBarClickListener != null) {
							onBarClickListener.onEditClick(v);
						}
						notifyDataSetChanged();
					}
				}
			});
        	if (isEdit) {
            	firstbarholder.tabEditTV.setText(R.string.work_circle_tab_listbar_done);
            } else {
            	firstbarholder.tabEditTV.setText(R.string.work_circle_tab_listbar_edit);
            }
        	break;
        case TYPE_LIST:
        	CircleTabHolder listHolder = (CircleTabHolder)holder;
        	
        	// List rows sit one below their index because of the bar: adapter position 1 is list
        	// index 0.
        	final WorkGroupinfo item = list.get(position-1);
        	if(position-1 == selectPosition){
        	    listHolder.tabTV.setTextColor(context.getResources().getColor(R.color.m_changestyle_font_color));        	    
        	}else{
        	    listHolder.tabTV.setTextColor(context.getResources().getColor(R.color.black));        	    
        	}
        	listHolder.tabTV.setText(item.name);
        	// Positions 1 and 2, the first two list entries, never show a delete icon. The icon is
        	// red when the account in Global's person info equals the entry's administrator
        	// userid, and grey otherwise.
        	if (isEdit && position != 1 && position != 2) {
        	    listHolder.deleIV.setVisibility(View.VISIBLE);
        	    
        		if (Global.getInstance().getPersonInfo().getAccount().equals(item.getAdministrator().userid)) {
        		    listHolder.deleIV.setImageResource(R.drawable.mobark_circle_remove_red);
        		} else {
        		    listHolder.deleIV.setImageResource(R.drawable.mobark_circle_remove_grey);
        		}
        	} else {
        		listHolder.deleIV.setVisibility(View.GONE);
        	}
        	
        	listHolder.itemView.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					if (!isEdit) {
						if (onListClickListener != null) {
							onListClickListener.onItemClick(v, position-1);
						}
					} else {
						if (onListClickListener != null) {
							onListClickListener.onlistDeleteClick(v, position-1);
						}
					}
					
				}
			});
        	
        	// The row at mHidePosition keeps its place but is invisible, leaving a gap.
        	if (position == mHidePosition){
        	    listHolder.itemView.setVisibility(View.INVISIBLE);
            }else{
            	listHolder.itemView.setVisibility(View.VISIBLE);
            }
        	
        	break;
        case TYPE_OTHER_LIST_BAR:
        	ListBarHolder secondbarholder = (ListBarHolder)holder;
        	secondbarholder.listTypeTV.setText(R.string.work_circle_listbar_recommend);
        	secondbarholder.tabEditTV.setVisibility(View.GONE);
        	break;
        case TYPE_OTHER_LIST:
        	CircleTabHolder otherListHolder = (CircleTabHolder)holder;
        	
        	// Recommended rows follow list and both bars: with 3 list entries, position 5 is
        	// otherList index 0.
        	final WorkGroupinfo otherItem = otherList.get(position - list.size() - 2);
        	
        	otherListHolder.itemView.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					// The tapped entry moves from otherList to the end of list before the full
					// rebind.
					list.add(otherItem);
					otherList.remove(otherItem);
					if (onListClickListener != null) {
						onListClickListener.onOtherAddClick(v);
					}
					notifyDataSetChanged();
				}
			});
        	
        	otherListHolder.tabTV.setText(otherItem.name);
        	otherListHolder.deleIV.setVisibility(View.GONE);
        	break;
		default:
			break;
        }
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemCount() {			// 需要加上标题
        // Two extra rows for the bars.
        return list.size()+otherList.size() + 2;
    }
    
    @Override
	public int getItemViewType(int position) {
		// With 3 list entries, 0 is the first bar, 1 to 3 are list rows, 4 is the second bar, and
		// 5 onward are recommended rows.
		if (position == 0) {
			return TYPE_LIST_BAR;
		} else if (position < list.size()+1) {
			return TYPE_LIST;
		} else if (position < list.size()+2) {
			return TYPE_OTHER_LIST_BAR;
		} else {
			return TYPE_OTHER_LIST;
		}
	}

	@Override
    public void reorderItems(int from, int to) {
		//由于顶栏占一个位置，拖拽时position需要缩小1
        from -= 1;
        to -= 1;
        	// Adjacent swaps carry the moved entry step by step while those in between shift by
        	// one place: moving index 1 to 3 in [A,B,C,D] gives [A,C,D,B]. Both positions must be
        	// list rows, or list.get throws.
        	WorkGroupinfo temp = list.get(from);
        	if (from < to) {    //递增排序
    			for (int k = from; k < to; k++) {
    				Collections.swap(list, k, k + 1);
    			}
    		} else if (from > to) {   //逆向排序
    			for (int k = from; k > to; k--) {
    				Collections.swap(list, k, k - 1);
    			}
    		}
    		// The highlight follows the selected tab, whether it was moved or shifted by the move.
    		if(from == selectPosition){
    		    selectPosition = to;
    		} else if (from < selectPosition && selectPosition <= to) {
    		    selectPosition--;
    		} else if (to <= selectPosition && selectPosition < from) {
    		    selectPosition++;
    		}
        	list.set(to, temp);
    }
    
    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();              
    }

    @Override
    public void onItemSelected(int position) {
    	if (!isEdit) {
    		isEdit = true;
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Holds the group title and the edit/done button of a bar row.
     */
    public class ListBarHolder extends RecyclerView.ViewHolder{
    	public TextView listTypeTV;
    	public TextView tabEditTV;
    	
    	public ListBarHolder(View itemView){
    		super(itemView);
    		listTypeTV = (TextView) itemView.findViewById(R.id.mobark_type_textview);
    		tabEditTV = (TextView) itemView.findViewById(R.id.mobark_edit_textview);
    	}
    }
    
    /**
     * Holds the tab name and delete icon of a list or recommended row.
     */
    public class CircleTabHolder extends RecyclerView.ViewHolder{
    	public TextView tabTV;
    	public ImageView deleIV;
    	public CircleTabHolder(View itemView){
    		super(itemView);
    		tabTV = (TextView) itemView.findViewById(R.id.mobark_tab_textview);
    		deleIV = (ImageView) itemView.findViewById(R.id.mobark_dele_imageview);
    	}
    }
    
    /**
     * Returns list itself, in its current order and including any entries added from the
     * recommended rows.
     */
    public ArrayList<WorkGroupinfo> getDataList(){
        return this.list;
    }

}
