/*
 * Holds one work-group article and fills it from either an android.util.JsonReader stream or a
 * mapping Reader, adding the Constants.WGFILEURL prefix to relative media paths as it goes. Both
 * parse paths also copy any embedded userInfo entries into the person map held by the
 * MAWorkGroupManager singleton. getAuthor_id and getAdministrator later read that map by id, so
 * the map is shared state that parsing fills as a side effect. The JsonReader path keeps flag
 * values as sent and passes errors up to the caller. The Reader path turns flags into "1" or "0",
 * reads most optional fields only when present, and logs and swallows failures. The subject's
 * emoji span is built on first use and cached in a transient field.
 */
package com.welmerex.mos.workgroup.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mobileark.ui.widget.msg.EmojiConfigUtil;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable; the two SpannableString fields are transient, so they come back null
 * after deserialization, and subjectSpan is rebuilt on the next getSubjectSpan call.
 */
public class WorkGroupArticleinfo implements Serializable{
    public String id;
    public String groupId;
    public String groupName;
    public String subject;
    /**
     * Flag kept as a string. "0" is the default until a parse sets it, and the Reader path turns
     * any value other than "1" back into "0".
     */
    public String top = "0";
    /**
     * Raw author id, kept private because the public getter returns a resolved person object
     * instead of this string. It defaults to empty rather than null.
     */
    private String author_id = "";
    private String author_name;
    public String reply;
    public String likes;
    public String cover;
    public WorkGroupArticleinfo(){
        
    }
    
    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public void setAdministrator(String administrator) {
        this.administrator = administrator;
    }

    public String snapshot;
    private String administrator = "";
    public String location;
    public String mars;
    public String video;
    public String ft;
    public String gps;
    /**
     * pt and ts default to 0 and are filled through StringUtils.ObjtoLong by either parse path.
     */
    public long pt = 0;
    public long ts = 0;
    /**
     * isfav and liked follow the same "1"/"0" string convention as top.
     */
    public String isfav = "0";
    public List<String> urlslist;
    public String liked = "0";
    public List<WorkGroupArticleReplayinfo> workGroupArticleReplayinfos;
    public boolean isSeeAll = true;
    public String type;
    public String shortSubject;
    public transient SpannableString shortSubjectSpan;

    /**
     * Resolves author_id through the shared person map, which is filled when userInfo arrays are
     * parsed. When there is no entry it returns a new WorkGroupPersoninfo with only userid set.
     * That object is not added to the map, so each miss yields a fresh object. Call this after the
     * response holding this article has been parsed, or the placeholder comes back.
     */
    public WorkGroupPersoninfo getAuthor_id(){
        WorkGroupPersoninfo workGroupPersoninfo = MAWorkGroupManager.getInstance().getPersoninfoMap().get(author_id);
        if(workGroupPersoninfo == null){
            workGroupPersoninfo = new WorkGroupPersoninfo();
            workGroupPersoninfo.userid = author_id;
        }
        return workGroupPersoninfo;
    }
    /**
     * Same lookup and placeholder fallback as getAuthor_id, keyed by the administrator id instead.
     */
    public WorkGroupPersoninfo getAdministrator(){
        WorkGroupPersoninfo workGroupPersoninfo = MAWorkGroupManager.getInstance().getPersoninfoMap().get(administrator);
        if(workGroupPersoninfo == null){
            workGroupPersoninfo = new WorkGroupPersoninfo();
            workGroupPersoninfo.userid = administrator;
        }
        return workGroupPersoninfo;
    }
    /**
     * Cache for getSubjectSpan; being transient, it is rebuilt after deserialization.
     */
    private transient SpannableString subjectSpan;
    /**
     * Builds the emoji span once and reuses it. If subject is null or empty, nothing is cached and
     * null is returned, so later calls try again. The cache is never cleared when subject changes,
     * so a reparse after the first call keeps the old span.
     */
    public SpannableString getSubjectSpan(Context context) {
        if (subjectSpan == null) {
            if(!TextUtils.isEmpty(subject)){
                subjectSpan = EmojiConfigUtil.getInstance(context).getEmojiString(subject, 1, 24);
            }
        }
        return subjectSpan;
    }
    /**
     * Consumes one JSON object, from its opening brace to just past its closing brace, so a caller
     * looping over an array can call it once per element. Names match case-insensitively, and
     * unknown names are skipped with skipValue to keep the reader aligned. Any read error goes to
     * the caller. A null reader leaves the object unchanged and returns it.
     */
    public WorkGroupArticleinfo parseReader(JsonReader reader) throws Exception {
        if (reader != null) {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("ts".equalsIgnoreCase(name)) {
                    // ts arrives as a string token and is converted with StringUtils.ObjtoLong.
                    ts = StringUtils.ObjtoLong(reader.nextString());
                } else if (name.equalsIgnoreCase("id")) {
                    id = reader.nextString();
                } else if (name.equalsIgnoreCase("type")) {
                    type = reader.nextString();
                } else if (name.equalsIgnoreCase("top")) {
                    top = reader.nextString();
                } else if (name.equalsIgnoreCase("cover")) {
                    // A relative path gets the file-server prefix; empty values and values
                    // starting with "http" are kept as they are. For example, "a/b.jpg" becomes
                    // Constants.WGFILEURL followed by "a/b.jpg".
                    cover = reader.nextString();
                    if(!TextUtils.isEmpty(cover)){
                        if(!cover.startsWith("http")){
                            cover = Constants.WGFILEURL + cover;
                        }
                    }
                } else if (name.equalsIgnoreCase("author_id")) {
                    author_id = reader.nextString();
                } else if (name.equalsIgnoreCase("author_name")) {
                    author_name = reader.nextString();
                } else if (name.equalsIgnoreCase("subject")) {
                    subject = reader.nextString();
                } else if (name.equalsIgnoreCase("location")) {
                    location = reader.nextString();
                } else if (name.equalsIgnoreCase("gps")) {
                    gps = reader.nextString();
                } else if (name.equalsIgnoreCase("mars")) {
                    mars = reader.nextString();
                } else if (name.equalsIgnoreCase("pt")) {
                    pt = StringUtils.ObjtoLong(reader.nextString());
                } else if (name.equalsIgnoreCase("reply")) {
                    reply = reader.nextString();
                } else if (name.equalsIgnoreCase("likes")) {
                    likes = reader.nextString();
                } else if (name.equalsIgnoreCase("groupId")) {
                    groupId = reader.nextString();
                } else if (name.equalsIgnoreCase("groupid")) {
                    groupId = reader.nextString();
                } else if (name.equalsIgnoreCase("groupName")) {
                    groupName = reader.nextString();
                } else if (name.equalsIgnoreCase("isfav")) {
                    isfav = reader.nextString();
                } else if (name.equalsIgnoreCase("video")) {
                    // Same prefix rule as cover; snapshot below uses it too.
                    video = reader.nextString();
                    if(!TextUtils.isEmpty(video)){
                        if(!video.startsWith("http")){
                            video = Constants.WGFILEURL + video;
                        }
                    }
                } else if (name.equalsIgnoreCase("snapshot")) {
                    snapshot = reader.nextString();
                    if(!TextUtils.isEmpty(snapshot)){
                        if(!snapshot.startsWith("http")){
                            snapshot = Constants.WGFILEURL + snapshot;
                        }
                    }
                } else if (name.equalsIgnoreCase("ft")) {
                    ft = reader.nextString();
                } else if (name.equalsIgnoreCase("administrator")) {
                    administrator = reader.nextString();
                } else if (name.equalsIgnoreCase("liked")) {
                    liked = reader.nextString();
                } else if (name.equalsIgnoreCase("images")) {
                    urlslist = new ArrayList<String>();
                    reader.beginArray();
                    String url = null;
                    while (reader.hasNext()) {                       
                        url = reader.nextString();
                        if(!TextUtils.isEmpty(url)){
                            url =  Constants.WGFILEURL + url;
                        }
                        urlslist.add(url);
                        Log.d(url);
                    }
                    reader.endArray();
                } else if (name.equalsIgnoreCase("rl")) {
                    // Each element goes to WorkGroupArticleReplayinfo.parseReader, which has to
                    // consume exactly that one element for this hasNext loop to stay aligned.
                    workGroupArticleReplayinfos = new ArrayList<WorkGroupArticleReplayinfo>();
                    reader.beginArray();
                    WorkGroupArticleReplayinfo replayinfo = null;
                    while (reader.hasNext()) {
                        replayinfo = new WorkGroupArticleReplayinfo();
                        replayinfo.parseReader(reader);
                        workGroupArticleReplayinfos.add(replayinfo);                        
                    }
                    reader.endArray();
                }else if (name.equalsIgnoreCase("userInfo")) {
                    // userInfo entries are not kept on this object. Each one with a non-empty
                    // userid is put into the shared person map, replacing any earlier entry with
                    // the same id. getAuthor_id and getAdministrator later read those entries.
                    reader.beginArray();
                    WorkGroupPersoninfo personinfo = null;
                    while (reader.hasNext()) {
                        personinfo = new WorkGroupPersoninfo();
                        personinfo.parseReader(reader);
                        if (StringUtil.areNotEmpty(personinfo.userid)) {
                            MAWorkGroupManager.getInstance().getPersoninfoMap().put(personinfo.userid, personinfo);
                        }
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        return this;
    }
    /**
     * Fills the fields from a mapping Reader. Fields read without a hasReturnField check are set
     * to whatever getPrimitiveObject yields, even when the field is absent; guarded fields keep
     * their earlier or default values. Any exception, including a ClassCastException from the
     * String casts, is logged and ends parsing. Fields assigned before the failure stay set, and
     * the object is returned either way.
     */
    public WorkGroupArticleinfo parseReader(Reader reader) {
        if (reader != null) {
            try {
                id = (String) reader.getPrimitiveObject("id");
                type = (String) reader.getPrimitiveObject("type");
                top = (String) reader.getPrimitiveObject("top");
                // Turns top into "1" or "0": "1" stays, and anything else, such as null or "2",
                // becomes "0". isfav and liked below follow the same rule.
                if(!"1".equals(top)){
                    top = "0";
                }
                author_id =  (String)reader.getPrimitiveObject("author_id");
                if(reader.hasReturnField("author_name"))
                    author_name =  (String)reader.getPrimitiveObject("author_name");
                subject =  (String)reader.getPrimitiveObject("subject");
                location =  (String)reader.getPrimitiveObject("location");
                mars =  (String)reader.getPrimitiveObject("mars");
                
                cover =  (String)reader.getPrimitiveObject("cover");
                if(!TextUtils.isEmpty(cover)){
                    if(!cover.startsWith("http")){
                        cover = Constants.WGFILEURL + cover;
                    }
                }
                if(reader.hasReturnField("snapshot")){
                    snapshot =  (String)reader.getPrimitiveObject("snapshot");
                    if(!TextUtils.isEmpty(snapshot)){
                        if(!snapshot.startsWith("http")){
                            snapshot = Constants.WGFILEURL + snapshot;
                        }
                    }
                }
                if(reader.hasReturnField("administrator"))
                    administrator =  (String)reader.getPrimitiveObject("administrator");
                if(reader.hasReturnField("isfav")){
                    isfav =  (String)reader.getPrimitiveObject("isfav");
                    if(!"1".equals(isfav)){
                        isfav = "0";
                    }
                }
                // pt is read without a presence check, unlike ts just below.
                pt = StringUtils.ObjtoLong(reader.getPrimitiveObject("pt"));
                if(reader.hasReturnField("ts"))
                    ts = StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));
                // groupId wins when both spellings are present, with groupid as the fallback;
                // groupName and groupname below use the same order.
                if(reader.hasReturnField("groupId")){
                    groupId = (String) reader.getPrimitiveObject("groupId");
                }else if(reader.hasReturnField("groupid")){
                    groupId = (String) reader.getPrimitiveObject("groupid");
                }
                if(reader.hasReturnField("groupName")){
                    groupName = (String) reader.getPrimitiveObject("groupName");
                }else if(reader.hasReturnField("groupname")){
                    groupName = (String) reader.getPrimitiveObject("groupname");
                }
                if(reader.hasReturnField("gps"))
                    gps =  (String)reader.getPrimitiveObject("gps");
                if(reader.hasReturnField("reply"))
                    reply =  (String)reader.getPrimitiveObject("reply");
                if(reader.hasReturnField("likes"))
                    likes =  (String)reader.getPrimitiveObject("likes");
                if(reader.hasReturnField("video")){
                    video =  (String)reader.getPrimitiveObject("video");
                    if(!TextUtils.isEmpty(video)){
                        if(!video.startsWith("http")){
                            video = Constants.WGFILEURL + video;
                        }
                    }
                }
                if(reader.hasReturnField("ft"))
                    ft =  (String)reader.getPrimitiveObject("ft");
                if(reader.hasReturnField("liked")){
                    liked =  (String)reader.getPrimitiveObject("liked");
                    if(!"1".equals(liked)){
                        liked = "0";
                    }
                }
                // urlslist is replaced only when the returned list is non-empty, so a null or
                // empty result keeps any earlier value. Each non-empty item gets the file prefix,
                // with no "http" check.
                if(reader.hasReturnField("images")){
                    List<String> list =  (List<String>)reader.getListObjects("images","url",Imageurl.class);
                    if ((list != null) && (list.size() > 0)) {
                        urlslist = new ArrayList<String>();
                        for (String url : list) {
                            if(!TextUtils.isEmpty(url)){
                               url =  Constants.WGFILEURL + url;
                            }
                            urlslist.add(url);
                            Log.d(url);
                        }
                    }
                }
                if(reader.hasReturnField("rl"))
                    workGroupArticleReplayinfos = (List<WorkGroupArticleReplayinfo>) reader.getListObjects("rl","rl",WorkGroupArticleReplayinfo.class);
                // As in the JsonReader path, userInfo entries go only into the shared person map.
                if(reader.hasReturnField("userInfo")){
                    List<WorkGroupPersoninfo> list = (List<WorkGroupPersoninfo>) reader.getListObjects("userInfo","userInfo",WorkGroupPersoninfo.class);
                    if (list != null) {
                        for (WorkGroupPersoninfo personinfo : list) {
                            if (StringUtil.areNotEmpty(personinfo.userid)) {
                                MAWorkGroupManager.getInstance().getPersoninfoMap().put(personinfo.userid, personinfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.debugMessagePush(getClass().getSimpleName()+".parseReader(): "+e.getMessage());
            }
        }
        return this;
    }
    /**
     * One image URL entry that either parser type can fill. A relative url has one leading slash
     * dropped before the prefix is added, so "/x.png" and "x.png" both become Constants.WGFILEURL
     * followed by "x.png". Values starting with "http" are kept.
     */
    public static final class  Imageurl{
        public String url;
        public Imageurl parseReader(Reader reader) {
            if (reader != null) {
                if(reader.hasReturnField("url")){
                    url =  (String)reader.getPrimitiveObject("url");
                    if(!TextUtils.isEmpty(url)){
                        if(!url.startsWith("http")){
                            if(url.startsWith("/")) {
                                url = Constants.WGFILEURL + url.substring(1);
                            }else{
                                url = Constants.WGFILEURL + url;
                            }
                        }
                    }
                }
            }
            return this;
        }
        /**
         * Reads one JSON object, keeps only the url key and skips every other value. The lint
         * annotation suppresses the API-level check on the JsonReader calls.
         */
        @SuppressLint("NewApi")
        public Imageurl parseReader(JsonReader reader) throws Exception {
            if (reader != null) {
                reader.beginObject();               
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if(name.equalsIgnoreCase("url")){
                        url = reader.nextString();
                        if(!TextUtils.isEmpty(url)){
                            if(!url.startsWith("http")){
                                if(url.startsWith("/")) {
                                    url = Constants.WGFILEURL + url.substring(1);
                                }else{
                                    url = Constants.WGFILEURL + url;
                                }
                            }
                        }
                    }else{
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            return this;
           
        }
    }
}
