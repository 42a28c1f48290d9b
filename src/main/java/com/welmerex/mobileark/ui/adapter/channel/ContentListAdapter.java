/*
 * Backs a channel's message list with one row per CMSChannelInfo, and the type of that entry's
 * first ContentInfo picks one of three row layouts. getView inflates or reuses a row, stores its
 * view holder in the row's tag, and hands it to getLeftView, getCenterView or getRightView to fill
 * it. Left rows show the channel avatar with a text or image bubble, and image bubbles are
 * downloaded once into app storage and then drawn through the shared BitmapCache. Center rows show
 * article cards that open a web view, and right rows show the current user's avatar and text. On
 * tablets, clicks and long-clicks go to the fragment from setLinkedFragment; on phones they go to
 * the hosting ContentListActivity.
 */
package com.welmerex.mobileark.ui.adapter.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.mobileark.crpto.util.MD5Util;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.CMSChannelInfo;
import com.welmerex.mobileark.net.obj.ContentInfo;
import com.welmerex.mobileark.pad.fragment.message.ContentPadFragment;
import com.welmerex.mobileark.pad.fragment.message.WebViewPadFragment;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.PhotoViewActivity;
import com.welmerex.mobileark.ui.activity.im.channel.ContentListActivity;
import com.welmerex.mobileark.ui.activity.im.channel.WebViewActivity;
import com.welmerex.mobileark.ui.widget.RoundImageView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.photoselecter.util.BitmapCache;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.DateUtil;
import com.welmerex.util.IMUtil;
import com.welmerex.util.L;
import com.welmerex.util.StringUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.gzcentaline.mobileark.R;
import com.nostra13_.universalimageloader.core.DisplayImageOptions;
import com.nostra13_.universalimageloader.core.ImageLoader;
import com.nostra13_.universalimageloader.core.assist.FailReason;
import com.nostra13_.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13_.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13_.universalimageloader.core.display.widget.CircleDrawable;
import com.nostra13_.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * The list is shared by reference: setData stores the caller's list and addData appends to it, so
 * later changes to that list show up in the rows.
 */
public class ContentListAdapter extends BaseAdapter {

    /**
     * Row type constants returned by getItemViewType; they must stay in 0..2 because
     * getViewTypeCount reports three types.
     */
    private static final int TYPE_LEFT = 0;

    private static final int TYPE_CENTER = 1;

    private static final int TYPE_RIGHT = 2;

    /**
     * Used to inflate layouts, start activities and reach resources. On phones it is cast to
     * ContentListActivity for the long-click popup, so it must be that activity there.
     */
    private Context mContext;

    /**
     * Every entry must have a non-empty mContentInfos, because row typing, the left and right rows
     * and getTimeByPosition all read element 0 without a check.
     */
    private ArrayList<CMSChannelInfo> Infos;

    /**
     * When true, center rows and their extra article rows get no long-click handler, so the title
     * popup cannot be opened from them.
     */
    private boolean mIsHistory;

    /**
     * Appended to GlobalSet.MOSSSL_URL + "/files" to build the channel avatar URL shown in left
     * rows.
     */
    private String channelHeadId;

    /**
     * Passed unchanged to the web view screen, or tablet fragment, that opens when an article is
     * clicked.
     */
    private boolean isAttended;

    /**
     * Channel name passed to the article web view. It stays null until setChannelName is called.
     */
    private String title;

    /**
     * Stays null until setOperateFlag(false) or resetCheckedList runs, so getChecked can return
     * null before then.
     */
    private List<String> checkState;

    /**
     * Decodes and draws the image files that left rows save under the app's external "channel"
     * folder.
     */
    private BitmapCache cache;

    /**
     * Tablet host that receives title popups and article fragments. It must be set through
     * setLinkedFragment before any tablet long-click, because only the center row's click checks
     * it for null.
     */
    private ContentPadFragment mFragment;

    /**
     * Square image options for article thumbnails and the user's remote avatar, with a default
     * image for an empty URI and memory and disk caching.
     */
    private DisplayImageOptions options;

    /**
     * Circular variant used only for the channel avatar in left rows, with a different default
     * icon for an empty URI.
     */
    private DisplayImageOptions optionsFirst;
    protected ImageLoader imageLoader;

    public ContentListAdapter(Context context,
            ArrayList<CMSChannelInfo> Infos, boolean isHistory,
            String channelHead, BitmapCache cache, boolean isAttended) {
        super();
        mContext = context;
        this.Infos = Infos;
        mIsHistory = isHistory;
        channelHeadId = channelHead;
        this.isAttended = isAttended;
        this.cache = cache;
        // The two option sets differ only in their empty-URI placeholder and their displayer,
        // which is plain or circular.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_img_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        optionsFirst = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mobark_icon_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Needed only on tablets. Without it, a long-click on a left or right row, or a click on an
     * extra article row, reaches a null mFragment.
     */
    public void setLinkedFragment(ContentPadFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can be attached before any data arrives.
        return Infos == null ? 0 : Infos.size();
    }

    @Override
    public CMSChannelInfo getItem(int position) {
        // Assumes a non-null list and a position below getCount().
        return Infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when data is replaced or appended.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 此处根据类型来进行判断，返回不同的type；
        int type = TYPE_LEFT;
        // Only the first content entry decides the layout, so a multi-article item is typed by its
        // first article.
        String typeStr = Infos.get(position).mContentInfos.get(0).type;
        // Text ("1"), "2", a missing type and any entry whose URL is the "description" marker all
        // become left rows. For example, type "5" with URL "description" matches here and never
        // reaches the center branch.
        if (typeStr == null || typeStr.equals("1") || typeStr.equals("2")
                || "description".equals(Infos.get(position).mContentInfos.get(0).mUrl)) {
            type = TYPE_LEFT;
        } else if (typeStr.equals("3")
                || (typeStr.equals("5") && !"description".equals(Infos.get(position).mContentInfos
                .get(0).mUrl))) {
            // Type "3", or "5" without the description URL, becomes an article card.
            type = TYPE_CENTER;
        } else if (typeStr.equals("4")) {
            // Type "4" is a message sent by the current user and uses the right-aligned layout.
            type = TYPE_RIGHT;
        } else {
            // An unknown type is logged and falls back to the left layout, so a row is always
            // produced.
            L.e("ContentListAdapter", typeStr + ".");
            type = TYPE_LEFT;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // 定义了有多少种不同的布局，此处有三种
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on every call, but it is only used when no reusable row is
        // passed in.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The ListView passes back only a row of the same view type, which is what lets the else
        // branch cast the tag to the matching holder class.
        final int type = getItemViewType(position);
        // New rows are inflated with attachToRoot false, because the ListView attaches them
        // itself; the holder is stored in the tag before the fill method runs.
        if (convertView == null) {
            switch (type) {
            case TYPE_LEFT:
                convertView = inflater.inflate(
                        R.layout.mobark_activity_contentlist_item_left, parent,
                        false);
                ViewHolderLeft Holder = new ViewHolderLeft();
                Holder.rlChannelReply = (RelativeLayout) convertView
                        .findViewById(R.id.rl_channel_reply);
                Holder.ivChannelHead = (ImageView) convertView
                        .findViewById(R.id.channel_img);
                Holder.ivChannelReply = (ImageView) convertView
                        .findViewById(R.id.channel_reply_img);
                Holder.tvChannelReply = (TextView) convertView
                        .findViewById(R.id.channel_reply_char);
                Holder.tvTime = (TextView) convertView
                        .findViewById(R.id.publish_time);
                convertView.setTag(Holder);
                // The fill methods return the same view they receive, so convertView keeps
                // pointing at the inflated row.
                convertView = getLeftView(convertView, Holder, position);
                break;
            case TYPE_CENTER:
                convertView = inflater.inflate(
                        R.layout.mobark_activity_contentlist_item, parent,
                        false);
                ViewHolderCenter cHolder = new ViewHolderCenter();
                cHolder.rlItemMain = (LinearLayout) convertView
                        .findViewById(R.id.channal_item_main);
                cHolder.relativeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.relative_layout);
                cHolder.contentTitle = (TextView) convertView
                        .findViewById(R.id.content_title);
                cHolder.contentTitleU = (TextView) convertView
                        .findViewById(R.id.content_title_two);
                cHolder.contentImg = (ImageView) convertView
                        .findViewById(R.id.content_img);
                cHolder.contentTime = (TextView) convertView
                        .findViewById(R.id.publish_time);
                cHolder.contentSummary = (TextView) convertView
                        .findViewById(R.id.content_summary);
                cHolder.contentAuthor = (TextView) convertView
                        .findViewById(R.id.content_author);
                cHolder.messageTime = (TextView) convertView
                        .findViewById(R.id.message_time);
                cHolder.channel_other_layout = (LinearLayout) convertView
                        .findViewById(R.id.other_layout);
                cHolder.footer = (RelativeLayout) convertView
                        .findViewById(R.id.content_footer);
                convertView.setTag(cHolder);
                convertView = getCenterView(convertView, cHolder, position);
                break;
            case TYPE_RIGHT:
                convertView = inflater.inflate(
                        R.layout.mobark_activity_contentlist_item_right, parent,
                        false);
                ViewHolderRight rHolder = new ViewHolderRight();
                rHolder.ivChannelSelfHead = (RoundImageView) convertView
                        .findViewById(R.id.channel_self_img);
                rHolder.tvChannelSelfHead = (TextView) convertView
                        .findViewById(R.id.channel_self_img_tv);
                rHolder.tvChannelSelf = (TextView) convertView
                        .findViewById(R.id.channel_self_char);
                rHolder.tvTime = (TextView) convertView
                        .findViewById(R.id.publish_time);
                convertView.setTag(rHolder);
                convertView = getRightView(convertView, rHolder, position);
                break;
            }
        } else {
            // Reused rows skip the findViewById lookups and only refill their content through the
            // stored holder.
            switch (type) {
            case TYPE_LEFT:
                ViewHolderLeft lHolder = (ViewHolderLeft) convertView.getTag();
                convertView = getLeftView(convertView, lHolder, position);
                break;
            case TYPE_CENTER:
                ViewHolderCenter ccHolder = (ViewHolderCenter) convertView
                        .getTag();
                convertView = getCenterView(convertView, ccHolder, position);
                break;
            case TYPE_RIGHT:
                ViewHolderRight rHolder = (ViewHolderRight) convertView.getTag();
                convertView = getRightView(convertView, rHolder, position);
                break;
            }
        }
        return convertView;
    }

    /**
     * Holds the left row's views: the bubble container used as the phone popup anchor, the channel
     * avatar, the image bubble, the text bubble and the time label.
     */
    private class ViewHolderLeft {
        RelativeLayout rlChannelReply;

        ImageView ivChannelHead;

        ImageView ivChannelReply;

        TextView tvChannelReply;

        TextView tvTime;
    }

    /**
     * Holds the article card's views: the single-article title, summary and footer, the
     * multi-article headline (contentTitleU), the thumbnail, the times, and the container for
     * extra article rows.
     */
    private class ViewHolderCenter {
        LinearLayout rlItemMain;

        RelativeLayout relativeLayout;

        TextView contentTitle;

        TextView contentTitleU;

        ImageView contentImg;

        TextView contentTime;

        TextView contentSummary;

        TextView contentAuthor;

        TextView messageTime;

        LinearLayout channel_other_layout;

        RelativeLayout footer;
    }

    /**
     * Holds the right row's views: a round avatar image, a text initials fallback shown until an
     * image is available, the message text and the time.
     */
    private class ViewHolderRight {
        RoundImageView ivChannelSelfHead;

        TextView tvChannelSelfHead;

        TextView tvChannelSelf;

        TextView tvTime;
    }

    /**
     * NewApi is suppressed for View.setBackground, which the image callbacks below use to draw the
     * bitmap as the view's background.
     */
    @SuppressLint("NewApi")
    private View getLeftView(final View mView, final ViewHolderLeft mLeftHolder,
            final int mPosition) {
        // The publish time arrives in a Chinese pattern such as "HH时mm分" for the time. It is
        // reformatted to "yyyy-MM-dd HH:mm:ss" because that is the form
        // DateUtil.generateTimeDescription receives here.
        ContentInfo info = Infos.get(mPosition).mContentInfos.get(0);
        // 时间格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分", Locale.getDefault());
        try {
            // For description entries, a leading '0' is removed before parsing. charAt(0) needs a
            // non-empty time string here, and the change is written back into the shared
            // ContentInfo.
            if("description".equals(info.mUrl) && info.mPublishTime.charAt(0) == '0'){
                info.mPublishTime = info.mPublishTime.substring(1);
            }
            // On a ParseException the time label keeps whatever text it had, which on a reused row
            // is the previous item's time.
            Date publishdate = sdf.parse(info.mPublishTime);
            final SimpleDateFormat sdf1 = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            String str = sdf1.format(publishdate);
            mLeftHolder.tvTime.setText(DateUtil.generateTimeDescription(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        imageLoader.displayImage(GlobalSet.MOSSSL_URL+"/files"+channelHeadId,
                mLeftHolder.ivChannelHead, optionsFirst);
        // A description entry shows its title as text, a text entry (type null or "1") shows its
        // summary, and any other type treats mSummary as an image URL.
        if("description".equals(info.mUrl)){
            mLeftHolder.ivChannelReply.setVisibility(View.GONE);
            mLeftHolder.tvChannelReply.setText(info.mTitle);
            mLeftHolder.tvChannelReply.setVisibility(View.VISIBLE);
        }else if (info.type == null || info.type.equals("1")) {
            mLeftHolder.ivChannelReply.setVisibility(View.GONE);
            mLeftHolder.tvChannelReply.setText(info.mSummary);
            mLeftHolder.tvChannelReply.setVisibility(View.VISIBLE);
        } else {
            final String originalUrl;
            final String imgUrl = info.mSummary;
            // The full-size URL for the photo viewer falls back to the thumbnail URL when no
            // original URL is given.
            if (StringUtil.isEmpty(info.mOriginalUrl)) {
                originalUrl = info.mSummary;
            } else {
                originalUrl = info.mOriginalUrl;
            }
            // The cache file name is the MD5 digest of the image URL, so the same URL always maps
            // to the same file under <external files>/channel/. getExternalFilesDir(null) must not
            // return null here.
            final String filePath = mContext.getExternalFilesDir(null)
                    .getAbsolutePath()
                    + "/channel/" + MD5Util.createDigestStr(imgUrl.getBytes());
            final File file = new File(filePath);
            // The expected file path is tagged on the ImageView under its own id key.
            // onPostExecute compares against this tag so a download that finishes after the row
            // was reused for another item is dropped.
            mLeftHolder.ivChannelReply.setTag(R.id.channel_reply_img, filePath);
            // If the file already exists, it is shown straight from disk and no network call is
            // made.
            if (file.exists()) {
                cache.displayBmp(mLeftHolder.ivChannelReply, filePath,
                        new BitmapCache.ImageCallback() {

                            @Override
                            public void imageLoad(ImageView imageView,
                                    Bitmap bitmap, Object... params) {
                                imageView.setBackground(new BitmapDrawable(
                                        bitmap));
                            }
                        });
            } else {
                // Downloads the image on a background thread, writes it to filePath, and returns
                // that path on success or null on any failure.
                AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // 执行前
                    }

                    @Override
                    protected String doInBackground(String... params) {

                        HttpURLConnection conn = null;
                        InputStream inStream = null;
                        FileOutputStream out = null;
                        try {
                            URL url = new URL(imgUrl);
                            conn = (HttpURLConnection) url
                                    .openConnection();
                            // Only the connect timeout is set. The read uses the connection's
                            // default timeout.
                            conn.setConnectTimeout(5000);
                            conn.setRequestMethod("GET");
                            inStream = conn.getInputStream();
                            // Only an HTTP 200 response is saved. Any other status falls through
                            // to the final return null, so nothing is displayed.
                            if (conn.getResponseCode() == 200) {
                                try {
                                    // createNewFile fails when the channel folder does not exist
                                    // yet, so the fallback creates the parent folders and tries
                                    // again.
                                    file.createNewFile();
                                } catch (Exception ex2) {
                                    try {
                                        String path = file.getParent();
                                        File pfile = new File(path);
                                        pfile.mkdirs();
                                        file.createNewFile();
                                    } catch (Exception ex3) {
                                    }
                                }
                                out = new FileOutputStream(
                                        file);
                                byte[] buffer = new byte[1024];
                                int len;
                                // Copies in 1024-byte chunks until read reports end of stream.
                                while ((len = inStream.read(buffer, 0, 1024)) > 0) {
                                    out.write(buffer, 0, len);
                                }
                                out.flush();
                                inStream.close();
                                out.close();
                                return filePath;
                            }
                        } catch (Exception ex1) {
                            // The partial file is deleted only if the output stream had been
                            // opened, so that a half-written image is not later found by the
                            // file.exists() check and treated as complete.
                            if (out != null)
                                file.delete();
                        } finally {
                            // The finally block runs even after the streams were closed on the
                            // success path, which is why a quiet close is used here.
                            Utils.closeQuietly(out);
                            Utils.closeQuietly(inStream);
                            if (conn != null)
                                conn.disconnect();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // A null result means the download failed. A path that no longer matches
                        // the view's tag means the row now shows another item, and either case
                        // leaves the image view alone.
                        if (result == null || !result.equals(
                                mLeftHolder.ivChannelReply.getTag(R.id.channel_reply_img))) {
                            return;
                        }
                        cache.displayBmp(mLeftHolder.ivChannelReply, filePath,
                                new BitmapCache.ImageCallback() {

                                    @Override
                                    public void imageLoad(ImageView imageView,
                                            Bitmap bitmap, Object... params) {
                                        imageView.setBackground(new BitmapDrawable(
                                                bitmap));
                                    }
                                });
                    }
                };

                try {
                    // Any exception thrown while starting the task is caught and ignored, so the
                    // row still renders without its image.
                    task.execute("");
                } catch (Exception ex) {

                }

            }
            // For image entries the image bubble replaces the text bubble; both visibilities are
            // set so that a reused text row switches correctly.
            mLeftHolder.ivChannelReply.setVisibility(View.VISIBLE);
            mLeftHolder.tvChannelReply.setVisibility(View.GONE);
            // Opens the full-screen photo viewer with the original URL and the local thumbnail
            // path. The original URL is sent under both "imageurl" and "imgPosition".
            mLeftHolder.ivChannelReply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("fromWhere", 1);
                    intent.putExtra("imageurl", originalUrl); 
                    intent.putExtra("imgPosition", originalUrl);
                    intent.putExtra("thumbpath", filePath);
                    intent.setClass(mContext, PhotoViewActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
        // Tablets anchor the popup on the whole row and phones anchor it on the bubble container.
        // Returning false leaves the event unconsumed.
        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ActivityUtil.isPad(mContext))
                    mFragment.showTitlePopup(mView, mPosition);
                else
                    ((ContentListActivity) mContext).showTitlePopup(
                            mLeftHolder.rlChannelReply, mPosition);
                return false;
            }
        });
        return mView;
    }

    /**
     * Fills an article card. The first ContentInfo fills the main card, and every later one is
     * added as a compact row through doDisplayOtherRow.
     */
    private View getCenterView(View mView, ViewHolderCenter mCenterHolder,
            int mPosition) {
        CMSChannelInfo info = Infos.get(mPosition);
        final ArrayList<ContentInfo> mContentInfos = info.mContentInfos;

        // With more than one article, the card switches to headline-only mode; with exactly one,
        // it shows the full title, summary and footer. Both branches set every view's visibility
        // because rows are reused.
        if (mContentInfos != null && mContentInfos.size() > 1) {
            mCenterHolder.footer.setVisibility(View.GONE);
            mCenterHolder.contentTitle.setVisibility(View.GONE);
            mCenterHolder.contentSummary.setVisibility(View.GONE);
            mCenterHolder.contentTitleU.setVisibility(View.VISIBLE);
            mCenterHolder.channel_other_layout.setVisibility(View.VISIBLE);
        } else {
            mCenterHolder.contentTitleU.setVisibility(View.GONE);
            mCenterHolder.footer.setVisibility(View.VISIBLE);
            mCenterHolder.contentTitle.setVisibility(View.VISIBLE);
            mCenterHolder.contentSummary.setVisibility(View.VISIBLE);
            mCenterHolder.channel_other_layout.setVisibility(View.GONE);
        }
         
        // A reused card still holds the extra rows from its previous item, so they are removed
        // before new rows are added.
        mCenterHolder.channel_other_layout.removeAllViews();
        // mContentInfos is dereferenced here without the null check used above, so a center item
        // must always carry a content list.
        for (int i = 0; i < mContentInfos.size(); ++i) {
            final ContentInfo contentInfo = mContentInfos.get(i);
            if (i == 0) {
                // The publish time must contain a space, because time[0] (the date part before the
                // space) is parsed below for the day header.
                String[] time = contentInfo.mPublishTime.split(" ");
                time[1] = time[1].replace('时', ':');
                time[1] = time[1].substring(0, time[1].length() - 1);
                mCenterHolder.contentTitle.setText(contentInfo.mTitle);
                mCenterHolder.contentTitleU.setText(contentInfo.mTitle);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分", Locale.getDefault());
                Date publishdate = null;
                try {
                    // If parsing fails, publishdate stays null and the relative time label is left
                    // unchanged.
                    publishdate = sdf.parse(contentInfo.mPublishTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf1 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                if (publishdate != null) {
                    String str = sdf1.format(publishdate);
                    mCenterHolder.contentTime.setText(DateUtil.generateTimeDescription(str));
                }

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                Date messageTime = null;
                try {
                    messageTime = sdf2.parse(time[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The day header pattern takes its year, month and day suffixes from string
                // resources, so the header follows the app's current language even though the
                // input was parsed with the Chinese pattern.
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy"
                        + mContext.getResources().getString(R.string.date_year)
                        + "MM"
                        + mContext.getResources().getString(R.string.date_month)
                        + "dd"
                        + mContext.getResources().getString(R.string.date_day),
                        Locale.getDefault());
                if (messageTime != null) {
                    mCenterHolder.messageTime.setText(sdf3.format(messageTime));
                }
                mCenterHolder.contentSummary.setText(contentInfo.mSummary);
                mCenterHolder.contentAuthor.setText(contentInfo.mAuthor);
                // A missing or blank thumbnail id hides the image. Otherwise the placeholder is
                // set first, so a reused row does not briefly show the previous item's thumbnail
                // while the new one loads.
                if (contentInfo.mThumbImageId == null
                        || contentInfo.mThumbImageId.trim().length() == 0) {
                    mCenterHolder.contentImg.setVisibility(View.GONE);
                } else {
                    mCenterHolder.contentImg.setVisibility(View.VISIBLE);
                    mCenterHolder.contentImg.setImageResource(R.drawable.mobark_img_default);

                    imageLoader.displayImage(GlobalSet.MOSSSL_URL+"/imgd/"+
                            contentInfo.mThumbImageId, mCenterHolder.contentImg,
                            options);

                }

                mCenterHolder.relativeLayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Each article click records a UAA event tagged with the screen
                                // name, then either pushes a web view fragment into the tablet's
                                // right pane or starts WebViewActivity with the article, the
                                // channel title and the attention flag.
                                if (ActivityUtil.isPad(mContext)) {
                                    // UAA自定义事件统计
                                    MobileArkUAAAgent.getInstance(mContext).onEvent("MP_CMSCONTENT_CLICK", UAANickNames.MP_CMSCONTENT_CLICK, "ContentPadFragment");
                                    // Without a linked fragment on a tablet, the click records the
                                    // event but opens nothing.
                                    if (mFragment != null) {
                                        WebViewPadFragment fragment = WebViewPadFragment
                                                .getInstance(title,contentInfo,isAttended);
                                        fragment.setResultListener(mFragment);
                                        mFragment.pushToRightFrame(fragment);
                                    }
                                } else {
                                    // UAA自定义事件统计
                                    MobileArkUAAAgent.getInstance(mContext).onEvent("MP_CMSCONTENT_CLICK", UAANickNames.MP_CMSCONTENT_CLICK, "ContentListActivity");
                                    Intent it = new Intent();
                                    it.setClass(mContext, WebViewActivity.class);
                                    it.putExtra("contentInfo", contentInfo);
                                    it.putExtra("title", title);
                                    it.putExtra("isAttended", isAttended);
                                    mContext.startActivity(it);
                                }
                            }
                        });
                // The main card container is the popup anchor for both the card itself and its
                // extra rows.
                final LinearLayout fRlItemMain = mCenterHolder.rlItemMain;
                if (!mIsHistory) {
                    mCenterHolder.relativeLayout
                            .setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (ActivityUtil.isPad(mContext))
                                        mFragment.showTitlePopup(fRlItemMain, mPosition);
                                    else
                                        ((ContentListActivity) mContext).showTitlePopup(
                                        fRlItemMain, mPosition);
                                    // Returning true consumes the long-click, so the short-click
                                    // handler on the same view does not also fire.
                                    return true;
                                }
                            });
                }
            } else {
                doDisplayOtherRow(mCenterHolder.channel_other_layout,
                        contentInfo, mCenterHolder.rlItemMain, mPosition,isAttended);
            }
        }
        return mView;
    }

    /**
     * Inflates one compact row for a secondary article, with a thumbnail when one exists and the
     * article title. The row gets the same click behaviour as the main card, but no UAA event and
     * no null check on mFragment.
     */
    private void doDisplayOtherRow(LinearLayout channel_other_layout,
            ContentInfo contentInfo, final LinearLayout rlItemMain,
            final int mPosition,final boolean isAttended) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View otherView = inflater.inflate(
                R.layout.mobark_activity_contentlist_other_item,
                channel_other_layout, false);
        TextView mContent1 = (TextView) otherView
                .findViewById(R.id.content_title);
        ImageView mContentImg1 = (ImageView) otherView
                .findViewById(R.id.content_img);

        // When the thumbnail id is empty, no image is loaded and the image view keeps whatever the
        // row layout defines.
        if (StringUtils.isNotEmpty(contentInfo.mThumbImageId)) {

            mContentImg1.setImageResource(R.drawable.mobark_img_default);

            imageLoader.displayImage(
                    GlobalSet.MOSSSL_URL+"/imgd/"
                            + contentInfo.mThumbImageId, mContentImg1, options);
        }
        mContent1.setText(contentInfo.mTitle);
        // 加载资讯显示界面监听事件
        final ContentInfo finalContentInfo = contentInfo;
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityUtil.isPad(mContext)) {
                    WebViewPadFragment fragment = WebViewPadFragment
                            .getInstance(title, finalContentInfo, isAttended);
                    fragment.setResultListener(mFragment);
                    mFragment.pushToRightFrame(fragment);
                } else {
                    Intent it = new Intent();
                    it.setClass(mContext, WebViewActivity.class);
                    it.putExtra("contentInfo", finalContentInfo);
                    it.putExtra("title", title);
                    it.putExtra("isAttended", isAttended);
                    mContext.startActivity(it);
                }
            }
            });
        // The long-click opens the popup for the whole card position, anchored on the card
        // container, so it behaves the same as a long-click on the main article.
        if (!mIsHistory) {
            otherView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (ActivityUtil.isPad(mContext))
                        mFragment.showTitlePopup(rlItemMain, mPosition);
                    else
                        ((ContentListActivity) mContext).showTitlePopup(rlItemMain, mPosition);
                    return true;
                }
            });
        }
        // Rows are added in list order, so they appear under the main card in the same order as
        // mContentInfos.
        channel_other_layout.addView(otherView);
    }

    /**
     * Fills a message sent by the current user: the time, the user's own avatar and the message
     * text from mSummary.
     */
    private View getRightView(final View mView, ViewHolderRight mRightHolder,
            final int mPosition) {
        ContentInfo info = Infos.get(mPosition).mContentInfos.get(0);
        // 时间格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分", Locale.getDefault());
        try {
            Date publishdate = sdf.parse(info.mPublishTime);
            final SimpleDateFormat sdf1 = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            String str = sdf1.format(publishdate);
            mRightHolder.tvTime.setText(DateUtil.generateTimeDescription(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A locally stored face bitmap takes priority. Only when none exists does the row fall
        // back to initials plus a remote avatar.
        Bitmap localFace = AppConstant.getLocalFace(mContext, false);
        if (localFace == null) {

            String intel_head = GlobalSet.FACE_IMG_URL;


            // A throwaway contact built from the current user name, so that IMUtil.setIconText can
            // draw the user's initials in the text placeholder.
            EnterDetailInfo person = new EnterDetailInfo();
            person.mName = GlobalSet.USERNAME;
            person.mShortNamePY = Util.getPinYinHeadChar(GlobalSet.USERNAME);

            IMUtil.setIconText(mRightHolder.tvChannelSelfHead, person);

            // The image only replaces the initials once loading completes. On failure or cancel,
            // the initials stay visible.
            if (StringUtils.isNotEmpty(intel_head)) {
                imageLoader.displayImage(
                        Global.getInstance().getImageUrl(intel_head),
                        mRightHolder.ivChannelSelfHead, options, 
                        new ImageLoadingListener() {
                                    
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                
                            }
                                    
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                
                            }
                                    
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                mRightHolder.ivChannelSelfHead.setVisibility(View.VISIBLE);
                                mRightHolder.tvChannelSelfHead.setVisibility(View.GONE);
                            }
                                    
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                
                            }
                        });
            }
        } else {
            // The local bitmap is wrapped in a CircleDrawable and shown at once, with the initials
            // hidden.
            mRightHolder.ivChannelSelfHead.setVisibility(View.VISIBLE);
            mRightHolder.tvChannelSelfHead.setVisibility(View.GONE);
            mRightHolder.ivChannelSelfHead
                    .setImageDrawable(new CircleDrawable(localFace,0));
        }

        mRightHolder.tvChannelSelf.setText(info.mSummary);
        // Unlike center rows, this long-click is attached whether or not the list is history, and
        // it returns false, leaving the event unconsumed.
        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ActivityUtil.isPad(mContext))
                    mFragment.showTitlePopup(mView, mPosition);
                else
                    ((ContentListActivity) mContext).showTitlePopup(mView, mPosition);
                return false;
            }
        });
        return mView;
    }

    /**
     * Only a false flag resets the checked list to a new empty list. Passing true keeps the
     * current list, which may still be null.
     */
    public void setOperateFlag(boolean flag) {
        if (!flag) {
            checkState = new ArrayList<String>();
        }
    }

    /**
     * Returns the live list itself, not a copy, or null if it was never created.
     */
    public List<String> getChecked() {
        return checkState;
    }

    public void resetCheckedList() {
        // Always replaces the list with a new empty one, whatever it held before.
        checkState = new ArrayList<String>();
    }

    // 得到该资讯消息的时间
    public String getTimeByPosition(int position) {
        // Returns the first content entry's raw publish time, before the formatting the row views
        // apply.
        return Infos.get(position).mContentInfos.get(0).mPublishTime;
    }

    /**
     * Replaces the backing list by reference and refreshes the list view at once.
     */
    public void setData(ArrayList<CMSChannelInfo> contentList) {
        Infos = contentList;
        notifyDataSetChanged();
    }

    public void setChannelName(String channelTitle) {
        title = channelTitle;
    }

    /**
     * Creates the list when none exists, then appends. Unlike setData it does not call
     * notifyDataSetChanged, so the caller must refresh the view, and a null argument fails in
     * addAll.
     */
    public void addData(ArrayList<CMSChannelInfo> Infos) {
        if (this.Infos == null)
            this.Infos = new ArrayList<CMSChannelInfo>();
        this.Infos.addAll(Infos);
    }
}
