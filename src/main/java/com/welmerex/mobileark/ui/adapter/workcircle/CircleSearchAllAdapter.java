/*
 * Feeds a ListView with one combined search result: circle rows come first and article rows follow
 * them. A position below the circle count indexes circleAll, and any later position indexes
 * articleAll after that count is subtracted. setCircle and setArticle replace the two lists, and
 * each keeps at most three real entries plus a blank fourth that getView turns into a "watch more"
 * row. Each recycled row holds both circle and article views, and getView shows one set and hides
 * the other. Taps on a circle's follow label go to the attentionCallBack with the row position,
 * and updateView later redraws that label in place once setListView has supplied the list.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.net.obj.workcircle.CircleSearchInfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchAllAdapter extends BaseAdapter{

    /**
     * Circle results, shown first; after setCircle it holds at most four entries, the fourth being
     * the watch-more placeholder.
     */
    private List<WorkGroupinfo> circleAll = new ArrayList<WorkGroupinfo>();
    
    /**
     * Article results, shown after the circles; setArticle trims them the same way.
     */
    private List<CircleSearchInfo> articleAll  = new ArrayList<CircleSearchInfo>();
    
    private LayoutInflater inflater;
    
    private Context context;
    
    private ListView listView;
    
    private DisplayImageOptions options;
    
    private DisplayImageOptions options2;
    
    private final static int ATTENTION =1;
    
    private final static int NO_ATTENTION =0;
    
    protected ImageLoader imageLoader;
    
    /**
     * Receives every tap on a row's follow label, together with that row's adapter position.
     */
    private attentionCallBack mCallBack;

    public interface attentionCallBack {
        public void click(View v, int position);
    }
    
    public CircleSearchAllAdapter(Context context,attentionCallBack callBack) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mCallBack = callBack;
        // Circle covers are drawn round through CircleBitmapDisplayer. Both option sets show the
        // same default icon while loading, on failure and for an empty URI, and cache in memory
        // and on disk.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.mobark_icon_default)
        .showImageOnFail(R.drawable.mobark_icon_default)
        .showImageOnLoading(R.drawable.mobark_icon_default)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new CircleBitmapDisplayer())
        .build();
        
        // Article images use the same settings without the round displayer.
        options2 = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.mobark_icon_default)
        .showImageOnFail(R.drawable.mobark_icon_default)
        .showImageOnLoading(R.drawable.mobark_icon_default)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
        imageLoader = ImageLoader.getInstance();
    }
    /**
     * Placeholder rows are counted too, so 3 real circles plus a placeholder and 2 articles give 6
     * rows.
     */
    @Override
    public int getCount() {
        int circlesize = circleAll.size();
        int articlesize = articleAll.size();
        return circlesize + articlesize;
    }

    /**
     * Returns the position itself rather than a data entry.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated once and every view of both kinds is cached in a ViewHolder; later
        // calls reuse it through the tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.mobark_workcirle_search_item, null);
            holder = new ViewHolder();
            holder.contactAlpha = (TextView) convertView.findViewById(R.id.contact_alpha);
            holder.contactTypeLay = (LinearLayout) convertView.findViewById(R.id.contact_type_lay);
            holder.contactType = (TextView) convertView.findViewById(R.id.contact_type);
            holder.watchMoreLay = (RelativeLayout) convertView.findViewById(R.id.watch_more);
            
            holder.circleName = (TextView) convertView.findViewById(R.id.tv_circle_name);
            holder.circleIntroduction = (TextView) convertView.findViewById(R.id.tv_circle_introduction);
            holder.circleAttention = (TextView) convertView.findViewById(R.id.tv_circle_attention);
            holder.circleLay = (RelativeLayout) convertView.findViewById(R.id.rl_circle_name);
            holder.circleImg = (ImageView) convertView.findViewById(R.id.circle_img);
            
            holder.articleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.articleTime = (TextView) convertView.findViewById(R.id.tv_article_time);
            holder.articleDetail = (TextView) convertView.findViewById(R.id.tv_article_detail);
            holder.articleLay = (RelativeLayout) convertView.findViewById(R.id.rl_article);
            holder.articleImg = (ImageView) convertView.findViewById(R.id.img_article);
            
            holder.divider = convertView.findViewById(R.id.divider2);
            holder.divider2 = convertView.findViewById(R.id.divider3);
            holder.divider3 = convertView.findViewById(R.id.divider4);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Article branch, for any position at or past circleAll.size(). With 2 circles, positions
        // 2, 3 and so on are articles 0, 1 and so on. Every visibility is set in both branches
        // because a recycled row may last have shown the other kind.
        if(position>circleAll.size()-1){               
            holder.contactType.setVisibility(View.VISIBLE);
            holder.contactTypeLay.setVisibility(View.VISIBLE);
            holder.articleTitle.setVisibility(View.VISIBLE);
            holder.articleTime.setVisibility(View.VISIBLE);
            holder.articleImg.setVisibility(View.VISIBLE);
            holder.articleDetail.setVisibility(View.VISIBLE);
            holder.articleLay.setVisibility(View.VISIBLE);
            holder.circleLay.setVisibility(View.GONE);
            holder.circleName.setVisibility(View.GONE);
            holder.circleIntroduction.setVisibility(View.GONE);
            holder.circleAttention.setVisibility(View.GONE);
            holder.circleImg.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.watchMoreLay.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.GONE);
            holder.divider3.setVisibility(View.GONE);
            // The first article row carries the article group title. contactAlpha shows only when
            // circle rows sit above it, that is when the position is not 0.
            if (position == circleAll.size()) {
                if (position == 0) {
                    holder.contactAlpha.setVisibility(View.GONE);
                    holder.contactType.setVisibility(View.VISIBLE);
                    holder.contactType.setText(Utils.getString(R.string.work_circle_article));
                } else {
                    holder.contactAlpha.setVisibility(View.VISIBLE);
                    holder.contactType.setVisibility(View.VISIBLE);
                    holder.contactType.setText(Utils.getString(R.string.work_circle_article));
                }
            } else {
                // Later article rows hide the group header.
                holder.contactAlpha.setVisibility(View.GONE);
                holder.contactTypeLay.setVisibility(View.GONE);
            }
            // More than three articles means setArticle added the placeholder. The last row
            // therefore swaps its article layout for the watch-more layout and shows divider2.
            if(articleAll.size()>3){
                if(position==articleAll.size()-1+circleAll.size()){
                    holder.watchMoreLay.setVisibility(View.VISIBLE);
                    holder.articleLay.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.VISIBLE);
                }
            }else{
                // With no placeholder, divider3 is shown on the next-to-last article row: 2
                // circles and 3 articles put it at position 3.
                if(position==articleAll.size()-2+circleAll.size()){
                    holder.divider3.setVisibility(View.VISIBLE);
                }
            }
            // Article fields are read at position minus the circle count; the placeholder's title
            // is empty.
            holder.articleTitle.setText(articleAll.get(position-circleAll.size()).getArticleTitle());
            holder.articleTime.setText(articleAll.get(position-circleAll.size()).getArticleTime());
            holder.articleDetail.setText(articleAll.get(position-circleAll.size()).getArticleDetail());
            imageLoader.displayImage(articleAll.get(position-circleAll.size()).getArticleImg(), holder.articleImg, options2);
        }else{
            holder.circleLay.setVisibility(View.VISIBLE);
            holder.circleName.setVisibility(View.VISIBLE);
            holder.circleIntroduction.setVisibility(View.VISIBLE);
            holder.circleAttention.setVisibility(View.VISIBLE);
            holder.circleImg.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            
            holder.articleTitle.setVisibility(View.GONE);
            holder.articleTime.setVisibility(View.GONE);
            holder.articleImg.setVisibility(View.GONE);
            holder.articleDetail.setVisibility(View.GONE);
            holder.articleLay.setVisibility(View.GONE);
            holder.watchMoreLay.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.GONE);
            holder.divider3.setVisibility(View.GONE);
            // Only the first circle row carries the circle group title.
            if(position==0){
                if(circleAll.get(position)!=null && circleAll.size()>0){
                    holder.contactAlpha.setVisibility(View.GONE);
                    holder.contactType.setVisibility(View.VISIBLE);
                    holder.contactTypeLay.setVisibility(View.VISIBLE);
                    holder.contactType.setText(Utils.getString(R.string.work_circle));
                }else{
                    holder.contactAlpha.setVisibility(View.GONE);
                }
            }else{
                holder.contactAlpha.setVisibility(View.GONE);
                holder.contactTypeLay.setVisibility(View.GONE);
            }
            // Position 3 is the placeholder that setCircle adds when more than three circles were
            // given; it shows the watch-more layout in place of the circle layout.
            if(circleAll.size()>3){
                if(position==3){
                    holder.watchMoreLay.setVisibility(View.VISIBLE);
                    holder.circleLay.setVisibility(View.GONE);
                }
            }
            // followed is compared as text. "1" shows the followed label with no icon, and "0"
            // shows the follow label with the add icon on its left. The placeholder's empty value
            // matches neither, so the label keeps whatever text this recycled row had.
            if (circleAll.get(position).followed.equals("1")) {
                holder.circleAttention.setText(Utils.getString(R.string.work_circle_paid_attention));
                holder.circleAttention.setCompoundDrawables(null, null, null, null);
            } else if (circleAll.get(position).followed.equals("0")) {
                holder.circleAttention.setText(Utils.getString(R.string.channal_attend));
                Drawable noAttention = context.getResources().getDrawable(R.drawable.add1);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                noAttention.setBounds(0, 0, noAttention.getMinimumWidth(), noAttention.getMinimumHeight());
                holder.circleAttention.setCompoundDrawables(noAttention, null, null, null);
            }
            holder.circleName.setText(circleAll.get(position).name);
            holder.circleIntroduction.setText(circleAll.get(position).remarks);
            imageLoader.displayImage(circleAll.get(position).cover, holder.circleImg, options);
        }
        
        // The listener is replaced on each bind so the callback always gets the position this view
        // now shows. It is also set on article rows, where the label is hidden.
        holder.circleAttention.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mCallBack.click(v, position);
            }
        });
        return convertView;
    }
    /**
     * Keeps at most three circles. When the input has more, a fourth empty-named entry, with no
     * follow state, is added to stand for the "watch more" row. A null list throws.
     */
    public void setCircle(List<WorkGroupinfo> circleAll){
        if(circleAll.size()>3){
          this.circleAll = new ArrayList<WorkGroupinfo>();
            for(int i=0;i<3;i++){
                this.circleAll.add(circleAll.get(i));
            }
            WorkGroupinfo circle = new WorkGroupinfo();
            circle.name="";
            circle.followed="";
            this.circleAll.add(circle);
        }else{
            int size = circleAll.size();
            // The shorter list is kept as a subList view of the caller's list rather than a copy.
            this.circleAll = circleAll.subList(0, size);
        }
    }
    
    /**
     * Same trimming as setCircle: up to three articles, then a placeholder with an empty title
     * that stands for the watch-more row. A null list throws.
     */
    public void setArticle(List<CircleSearchInfo> articleAll){
        if(articleAll.size()>3){
            this.articleAll = new ArrayList<CircleSearchInfo>();
            for(int i=0;i<3;i++){
                this.articleAll.add(articleAll.get(i));
            }
            CircleSearchInfo article = new CircleSearchInfo();
            article.setArticleTitle("");
            this.articleAll.add(article);
        }else{
            int size = articleAll.size();
            this.articleAll = articleAll.subList(0, size);
        }
    }
    
    /**
     * Returns the stored list, including any placeholder, so the position a circle row passes to
     * the callback indexes it directly.
     */
    public List<WorkGroupinfo> getCircleAll(){
        return this.circleAll;
    }
    
    public List<CircleSearchInfo> getArticleAll(){
        return this.articleAll;
    }
    
    /**
     * Caches the views of one inflated row so getView looks them up only once.
     */
    public static class ViewHolder{
        TextView contactAlpha;//排序的字母
        LinearLayout contactTypeLay;//相当于通讯录中排序字母下面的部分
        TextView contactType;//分组的名称
        RelativeLayout watchMoreLay;            
        
        TextView circleName;
        TextView circleIntroduction;
        ImageView circleImg;
        TextView circleAttention;
        RelativeLayout circleLay;
        
        TextView articleTitle;
        TextView articleTime;
        TextView articleDetail;
        RelativeLayout articleLay;
        ImageView articleImg;
        
        /**
         * getView shows divider under circle rows, divider2 above the article watch-more row, and
         * divider3 on the next-to-last article row.
         */
        View divider;
        View divider2;
        View divider3;
    }
    
    /**
     * Redraws only the follow label of a circle row already on screen, without rebinding the list.
     * The adapter position becomes a child index by subtracting the first visible position: with
     * rows 2 to 8 visible, position 5 is child 3. It needs setListView first and a visible row,
     * and it applies the same "1"/"0" rules as getView.
     */
    public void updateView(int position) {    
        int visibleFirstPosi = listView.getFirstVisiblePosition();  
        View view = listView.getChildAt(position - visibleFirstPosi);
        final ViewHolder holder = (ViewHolder) view.getTag();
        if (circleAll.get(position).followed.equals("1")) {
            holder.circleAttention.setText(Utils.getString(R.string.work_circle_paid_attention));
            holder.circleAttention.setCompoundDrawables(null, null, null, null);
        } else if (circleAll.get(position).followed.equals("0")) {
            holder.circleAttention.setText(Utils.getString(R.string.channal_attend));
            Drawable noAttention = context.getResources().getDrawable(R.drawable.add1);
            noAttention.setBounds(0, 0, noAttention.getMinimumWidth(), noAttention.getMinimumHeight());
            holder.circleAttention.setCompoundDrawables(noAttention, null, null, null);
        }
    }    
    
    /**
     * Gives updateView the list whose visible rows it reads.
     */
    public void setListView(ListView listView){
        this.listView=listView;
    }

}
