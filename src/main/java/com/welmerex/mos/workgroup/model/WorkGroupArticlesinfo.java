/*
 * Holds one page of work-group articles and fills it from either a JsonReader stream or a mapping
 * Reader. Each article is parsed by the matching WorkGroupArticleinfo.parseReader overload.
 * userInfo entries at this level go into the MAWorkGroupManager person map, which articles use to
 * resolve author and administrator ids. The JsonReader path passes errors up to the caller, while
 * the Reader path swallows them silently.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkGroupArticlesinfo implements Serializable {
    public WorkGroupArticlesinfo(){
        
    }
    public long ts = 0;
    public int  total = 0;
    public String deleteArticles;
    public List<WorkGroupArticleinfo> workGroupArticleinfos;
    /**
     * Reads one JSON object. Both list and articleList are accepted, and each starts a fresh list,
     * so if both appear the later one wins. Unknown keys are skipped to keep the stream aligned.
     */
    public WorkGroupArticlesinfo parseReader(JsonReader reader) throws Exception{
        if(reader != null){
            reader.beginObject(); 
            while(reader.hasNext()){
                String name = reader.nextName();
                if ("ts".equalsIgnoreCase(name)) {
                    ts = StringUtils.ObjtoLong(reader.nextString());
                } else if (name.equalsIgnoreCase("total")) {
                    total = StringUtils.ObjtoInt(reader.nextString());
                } else if (name.equalsIgnoreCase("deleteArticles")) {
                    deleteArticles = reader.nextString();
                } else if (name.equalsIgnoreCase("list")||name.equalsIgnoreCase("articleList")) {
                    workGroupArticleinfos = new ArrayList<WorkGroupArticleinfo>();
                    reader.beginArray();
                    WorkGroupArticleinfo item = null;
                    while (reader.hasNext()) {
                        item = new WorkGroupArticleinfo();
                        // Each call consumes exactly one article object, leaving the reader at the
                        // next element or at the array's end.
                        item.parseReader(reader);                       
                        workGroupArticleinfos.add(item);
                    }
                    reader.endArray();
                }else if ("userInfo".equalsIgnoreCase(name)) {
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
                }else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        return this;
    }
    /**
     * articleList is preferred over list, and both are mapped with the element name "article".
     * Every field is guarded by hasReturnField, so absent ones keep their defaults. An exception
     * ends parsing with no logging and leaves the fields set so far in place.
     */
    public WorkGroupArticlesinfo parseReader(Reader reader){
        try {
            if (reader != null) {
                if(reader.hasReturnField("ts"))
                   ts =  StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));
                if(reader.hasReturnField("total"))
                    total =  StringUtils.ObjtoInt(reader.getPrimitiveObject("total"));
                if(reader.hasReturnField("deleteArticles"))
                    deleteArticles = (String) reader.getPrimitiveObject("deleteArticles");
                if(reader.hasReturnField("articleList"))
                    workGroupArticleinfos = (List<WorkGroupArticleinfo>) reader.getListObjects("articleList","article",WorkGroupArticleinfo.class);
                else if(reader.hasReturnField("list"))
                    workGroupArticleinfos = (List<WorkGroupArticleinfo>) reader.getListObjects("list","article",WorkGroupArticleinfo.class);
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
            
            }
        } catch (Exception e) {
        }
        return this;
       
    }
  
}
