/*
 * Keeps a local cache of work-group data in an encrypted SQLite database, opened through
 * WorkGroupDbHelper with the key GlobalSet.ENKEY, and maps rows to and from the workgroup model
 * objects. getInstance hands out one shared object, and each query and insert method creates the
 * helper if it is null and opens the writable database itself, so callers need no setup call.
 * Article readers run a plain query and then a reply join, feed both into
 * parseDBWorkGroupArticleinfo to merge rows by article id, and then sort the result by pt. Writers
 * store each row by id, join image URLs into one comma-separated string, and trim old reply and
 * article rows as they go. Exceptions are caught and printed, so readers return the list built so
 * far and writers may stop part way through a batch.
 */
package com.welmerex.mos.workgroup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class WorkGroupDB {
	
	/**
	 * Opens the encrypted database. avaible() creates it, and so does any data method that finds
	 * it null; closedb and deleteDb close it.
	 */
	private WorkGroupDbHelper sddb;
	
	/**
	 * Shared instance returned by getInstance. closedb and deleteDb set it to null, so the next
	 * getInstance builds a new object and reopens the database.
	 */
	private static WorkGroupDB cdb;
	/**
	 * Version passed to every WorkGroupDbHelper built here, so all of them open the database at
	 * the same schema version.
	 */
	private final static int DATABASE_VERSION=1;
	
	/**
	 * Because the constructor opens the database, the first getInstance call bears the cost of
	 * creating the helper and opening the encrypted file.
	 */
	private WorkGroupDB() {
		avaible();
	}
	
	public static WorkGroupDB getInstance(){
		if(cdb==null){
			cdb=new WorkGroupDB();
		}
		return cdb;
	}
	/**
	 * Creates the helper if needed and opens the writable database with GlobalSet.ENKEY. It
	 * returns false only when that open yields null; the constructor does not look at the result.
	 */
	private boolean avaible(){
		boolean result=true;
		Context context=Global.getInstance().getContext();
		AppConstant.getFileRootPath(context);
		if(sddb==null){
			sddb=new WorkGroupDbHelper(context, WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
		}	
		SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
		if(db==null){
			result=false;
		}
		return result;
	}
	/**
	 * Closes the helper and clears the shared instance, so the next getInstance constructs a fresh
	 * WorkGroupDB with its own helper.
	 */
	public void closedb(){
		if(sddb!=null){
			sddb.close();
		}
		cdb=null;
	}
	//删除数据库文件
	public void deleteDb(){
		if(sddb!=null){
			// The path comes from the open database object, so it has to be read before close().
			String path=sddb.getWritableDatabase(GlobalSet.ENKEY).getPath();
			sddb.close();
			cdb=null;
			// The file is removed only after close(), so no open handle still points at it. When
			// sddb is null, nothing is closed or deleted.
			if(new File(path).exists()){
				new File(path).delete();
			}
		}
	}
	/**
	 * Returns one group's articles, newest first, each with its replies attached. The first query
	 * loads every article of the group and the second joins replies onto them. The parser skips
	 * ids it has already stored and only appends replies, so an article with three replies appears
	 * once with three reply objects, and an article with none appears once with no reply list.
	 */
	public ArrayList<WorkGroupArticleinfo>getGroupArticleinfosbyGroupid(String groupid){
		ArrayList<WorkGroupArticleinfo>list = new ArrayList<WorkGroupArticleinfo>();
		String sql="SELECT * FROM wg_group_article  where groupid=? order by pt desc;";
		// INNER JOIN gives one row per reply, so articles without replies are missing from this
		// result and come only from the first query.
		String sqlwithreply="SELECT * FROM wg_group_article as a1 INNER JOIN  wg_group_article_reply as a3 on a3.articleid = a1.id where a1.groupid=? order by a1.pt desc , a3.id desc;";
		Cursor cursor=null;
		try{
			// Guard repeated in every data method: it builds the helper if none exists yet, then
			// opens the database with the same key.
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
			cursor=db.rawQuery(sql, new String[]{groupid});
			ArrayMap<String,WorkGroupArticleinfo> resultmap=new ArrayMap<String,WorkGroupArticleinfo>();
			parseDBWorkGroupArticleinfo(resultmap,cursor);
			// Each cursor is closed before the variable is reused, because the finally block can
			// only close the last one assigned.
			cursor.close();
			cursor=db.rawQuery(sqlwithreply, new String[]{groupid});
			parseDBWorkGroupArticleinfo(resultmap,cursor);
			cursor.close();
			// ArrayMap iterates by key hash, not by insertion order, so the list is sorted by pt
			// desc afterwards to keep the order of the queries.
			if(!resultmap.isEmpty()){
				Iterator iter = resultmap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, WorkGroupArticleinfo> entry = (Map.Entry<String, WorkGroupArticleinfo>) iter.next();
					WorkGroupArticleinfo wgai=entry.getValue();
					if(list!=null){
						list.add(wgai);
					}
				}
			}
			// Collections.sort is stable, so articles with equal pt keep the order in which the
			// map iterated them.
			sortByPtDesc(list);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}	
		return list;
	}
	/**
	 * Same two-query merge as getGroupArticleinfosbyGroupid, but over every row in
	 * wg_group_article, with no group filter and no bound arguments.
	 */
	public ArrayList<WorkGroupArticleinfo>getLastestGroupArticleinfos(){
		ArrayList<WorkGroupArticleinfo>list = new ArrayList<WorkGroupArticleinfo>();
		String sql="SELECT * FROM wg_group_article order by pt desc;";
		String sqlwithreply="SELECT * FROM wg_group_article as a1 INNER JOIN  wg_group_article_reply as a3 on a3.articleid = a1.id order by a1.pt desc , a3.id desc;";
		Cursor cursor=null;
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			ArrayMap<String,WorkGroupArticleinfo> resultmap=new ArrayMap<String,WorkGroupArticleinfo>();
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
			cursor=db.rawQuery(sql, null);
			parseDBWorkGroupArticleinfo(resultmap,cursor);
			cursor.close();
			cursor=db.rawQuery(sqlwithreply, null);
			parseDBWorkGroupArticleinfo(resultmap,cursor);
			cursor.close();
			if(!resultmap.isEmpty()){
				Iterator iter = resultmap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, WorkGroupArticleinfo> entry = (Map.Entry<String, WorkGroupArticleinfo>) iter.next();
					WorkGroupArticleinfo wgai=entry.getValue();
					if(list!=null){
						list.add(wgai);
					}
				}
			}
			sortByPtDesc(list);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}			
		}
		return list;
	}
	
	/**
	 * Same merge over wg_group_hotarticle. Replies come from the shared wg_group_article_reply
	 * table joined on articleid, so one reply row serves an article whether it sits in the normal
	 * table or the hot table.
	 */
	public ArrayList<WorkGroupArticleinfo>getHotGroupArticleinfos(){
		ArrayList<WorkGroupArticleinfo>list = new ArrayList<WorkGroupArticleinfo>();
		String sql="SELECT * FROM wg_group_hotarticle order by pt desc;";
		String sqlwithreply="SELECT * FROM wg_group_hotarticle as a1 INNER JOIN  wg_group_article_reply as a3 on a3.articleid = a1.id order by a1.pt desc , a3.id desc;";
		Cursor cursor=null;
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			ArrayMap<String,WorkGroupArticleinfo> resultmap=new ArrayMap<String,WorkGroupArticleinfo>();
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
			cursor=db.rawQuery(sql, null);
			parseDBWorkGroupArticleinfo(resultmap,cursor);
			cursor.close();
			cursor=db.rawQuery(sqlwithreply, null);
			parseDBWorkGroupArticleinfo(resultmap,cursor);
			cursor.close();
			if(!resultmap.isEmpty()){
				Iterator iter = resultmap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, WorkGroupArticleinfo> entry = (Map.Entry<String, WorkGroupArticleinfo>) iter.next();
					WorkGroupArticleinfo wgai=entry.getValue();
					if(list!=null){
						list.add(wgai);
					}
				}
			}
			sortByPtDesc(list);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}			
		}
		return list;
	}
	
	
	
	/**
	 * Reads every cached user row into WorkGroupPersoninfo objects, in the order the database
	 * returns them, since there is no ORDER BY. Each column is looked up by name, so the column
	 * order in the table does not matter.
	 */
	public ArrayList<WorkGroupPersoninfo> getWorkGroupPersoninfos(){
		ArrayList<WorkGroupPersoninfo>list = new ArrayList<WorkGroupPersoninfo>();
		String sql="SELECT * FROM wg_group_userinfo ;";
		Cursor cursor=null;
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
			cursor=db.rawQuery(sql, null);
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// never runs and the list comes back empty.
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				WorkGroupPersoninfo mWorkGroupPersoninfo=new WorkGroupPersoninfo();
				String temp_userid= cursor.getString(cursor.getColumnIndex("userid"));
				mWorkGroupPersoninfo.userid=temp_userid;
				temp_userid= cursor.getString(cursor.getColumnIndex("name"));
				mWorkGroupPersoninfo.name=temp_userid;
				temp_userid= cursor.getString(cursor.getColumnIndex("jianpin"));
				mWorkGroupPersoninfo.jianpin=temp_userid;
				temp_userid= cursor.getString(cursor.getColumnIndex("pinyin"));
				mWorkGroupPersoninfo.pinyin=temp_userid;
				temp_userid= cursor.getString(cursor.getColumnIndex("photo"));
				mWorkGroupPersoninfo.photo=temp_userid;
				list.add(mWorkGroupPersoninfo);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}			
		}			
		return list;
	}
	
	/**
	 * Sorts articles newest first by pt.
	 */
	private static void sortByPtDesc(ArrayList<WorkGroupArticleinfo> list){
		Collections.sort(list, new Comparator<WorkGroupArticleinfo>() {
			@Override
			public int compare(WorkGroupArticleinfo a, WorkGroupArticleinfo b) {
				// Comparing b to a reverses the natural order. For a.pt 100 and b.pt 200 the
				// result is 200 compared to 100, which is positive, so a is placed after b and 200
				// comes first.
				return Long.valueOf(b.pt).compareTo(Long.valueOf(a.pt));
			}
		});
	}

	/**
	 * Turns cursor rows into articles inside resultmap, keyed by id, and returns that same map.
	 * The first row seen for a new non-empty id builds the article from the article columns; later
	 * rows with that id reuse the stored object and only add reply data. A row with an empty id
	 * adds nothing to the map, and any reply on it goes onto a new object that is never stored.
	 */
	private ArrayMap<String,WorkGroupArticleinfo> parseDBWorkGroupArticleinfo(ArrayMap<String,WorkGroupArticleinfo> resultmap,Cursor cursor)throws Exception{
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			String temp_id=cursor.getString(cursor.getColumnIndex("id"));
			WorkGroupArticleinfo wgai=new WorkGroupArticleinfo();
			// Example: the plain query stores article 7. In the join, every row for article 7
			// finds it in the map and takes the else branch, so the fields loaded first are kept.
			if(StringUtil.areNotEmpty(temp_id)&&resultmap.get(temp_id)==null){
				wgai.id=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("groupid"));
				wgai.groupId=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("groupname"));
				wgai.groupName=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("top"));
				wgai.top=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("isfav"));
				wgai.isfav=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("type"));
				wgai.type=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("subject"));
				wgai.subject=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("location"));
				wgai.location=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("gps"));
				wgai.gps=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("mars"));
				wgai.mars=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("snapshot"));
				wgai.snapshot=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("video"));
				wgai.video=temp_id;

				String pt=cursor.getString(cursor.getColumnIndex("pt"));
				// pt is read as text and converted with StringUtils.ObjtoLong; sortByPtDesc
				// compares this numeric value.
				wgai.pt=StringUtils.ObjtoLong(pt);

				temp_id=cursor.getString(cursor.getColumnIndex("reply"));
				wgai.reply=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("likes"));
				wgai.likes=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("liked"));
				wgai.liked=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("author_id"));
				wgai.setAuthor_id(temp_id);
				temp_id=cursor.getString(cursor.getColumnIndex("administrator"));
				wgai.setAdministrator(temp_id);
				temp_id=cursor.getString(cursor.getColumnIndex("images"));
				ArrayList<String>urlslist=new ArrayList<String>();
				// The insert methods store images as one comma-joined string, so "a.jpg,b.jpg"
				// becomes two entries. When the column fails the areNotEmpty check, the list stays
				// empty, so urlslist is set on every article built here.
				if(StringUtil.areNotEmpty(temp_id)){
					String[] urls=temp_id.split(",");
					for (String url : urls) {
						urlslist.add(url);
					}
				}
				wgai.urlslist=urlslist;	
				resultmap.put(wgai.id,wgai);
			}else{
				// For a repeated id this takes the object stored earlier, so the reply read below
				// attaches to it instead of to the throwaway new instance.
				if(resultmap.get(temp_id)!=null){
					wgai=resultmap.get(temp_id);
				}	
			}	
			//联表查询时才有回复列，回复的id列名为id_1
			if(cursor.getColumnIndex("ruid")>-1){
				// Rows from a plain article query have no ruid column, so getColumnIndex returns
				// -1 and no reply is read. The join orders rows by reply id descending within each
				// article, and replies are appended in that order.
				String id=cursor.getString(cursor.getColumnIndex("id_1"));
				if(StringUtil.areNotEmpty(id)){
					// The reply list is created only when a reply row arrives, so an article with
					// no replies keeps a null list.
					if(wgai.workGroupArticleReplayinfos==null){
						wgai.workGroupArticleReplayinfos=new ArrayList<WorkGroupArticleReplayinfo>();
					}
					WorkGroupArticleReplayinfo ri=new WorkGroupArticleReplayinfo();
					ri.id=id;
					String temp_val=cursor.getString(cursor.getColumnIndex("ruid"));
					ri.setRuid(temp_val);
					temp_val=cursor.getString(cursor.getColumnIndex("ouid"));
					ri.setOuid(temp_val);
					temp_val=cursor.getString(cursor.getColumnIndex("c"));
					ri.rpcontent=temp_val;
					wgai.workGroupArticleReplayinfos.add(ri);	
				}
			}
			cursor.moveToNext();
		}
		return resultmap;
		
	}
	
	/**
	 * Upserts articles into wg_group_article along with their replies, then trims the article's
	 * group to its 10 newest by pt after each article is written. The trim's LIMIT (count of all
	 * rows) OFFSET 10 selects every group row past the tenth newest, so a group holding 14
	 * articles loses its 4 oldest. Before anything is written, reply rows whose article is in
	 * neither article table are purged; this catches replies left behind by earlier trims.
	 */
	public void insertGroupArticleinfos(ArrayList<WorkGroupArticleinfo> list){
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);	
			String clause=" articleid not in (select id from wg_group_article) and articleid not in (select id from wg_group_hotarticle)";
			db.delete("wg_group_article_reply", clause, null);
			// One ContentValues object is reused for the whole loop. Every column, images
			// included, is put again for each article, so no value from the previous article
			// carries over.
			ContentValues values=new ContentValues();
			for (WorkGroupArticleinfo mWorkGroupArticleinfo : list) {
				values.put("groupid", mWorkGroupArticleinfo.groupId);
				values.put("groupname", mWorkGroupArticleinfo.groupName);
				values.put("id", mWorkGroupArticleinfo.id);
				values.put("top", mWorkGroupArticleinfo.top);
				// getAuthor_id and getAdministrator must return non-null objects. If one is null,
				// the exception is caught and printed, and the remaining articles in the list are
				// not written.
				values.put("author_id", mWorkGroupArticleinfo.getAuthor_id().userid);
				values.put("administrator", mWorkGroupArticleinfo.getAdministrator().userid);
				values.put("isfav", mWorkGroupArticleinfo.isfav);
				values.put("type", mWorkGroupArticleinfo.type);
				values.put("subject", mWorkGroupArticleinfo.subject);
				// URLs are joined with commas and no trailing comma, so [a, b, c] gives "a,b,c";
				// an absent or empty list is stored as an empty string.
				if(mWorkGroupArticleinfo.urlslist!=null&&mWorkGroupArticleinfo.urlslist.size()>0){
					String images="";
					for(int mg=0;mg<mWorkGroupArticleinfo.urlslist.size();mg++){
						images+=mWorkGroupArticleinfo.urlslist.get(mg);
						if(mg<mWorkGroupArticleinfo.urlslist.size()-1){
							images+=",";
						}
					}
					values.put("images", images);
				}else{
					values.put("images", "");
				}
				values.put("location", mWorkGroupArticleinfo.location);
				values.put("gps", mWorkGroupArticleinfo.gps);
				values.put("mars", mWorkGroupArticleinfo.mars);
				values.put("snapshot", mWorkGroupArticleinfo.snapshot);
				values.put("video", mWorkGroupArticleinfo.video);
				values.put("pt", mWorkGroupArticleinfo.pt);
				values.put("reply", mWorkGroupArticleinfo.reply);
				values.put("likes", mWorkGroupArticleinfo.likes);
				values.put("liked", mWorkGroupArticleinfo.liked);
				// replace removes any existing row that conflicts on a unique constraint and then
				// inserts the new one.
				db.replace("wg_group_article", "", values);
				if(mWorkGroupArticleinfo.workGroupArticleReplayinfos!=null&&mWorkGroupArticleinfo.workGroupArticleReplayinfos.size()>0){
					// The replies are replaced as a set only when the incoming article carries
					// some; an article sent without replies keeps the replies already stored.
					db.delete("wg_group_article_reply", "articleid=?", new String[]{mWorkGroupArticleinfo.id});
					for(int ar=0;ar<mWorkGroupArticleinfo.workGroupArticleReplayinfos.size();ar++){
						WorkGroupArticleReplayinfo wgar=mWorkGroupArticleinfo.workGroupArticleReplayinfos.get(ar);
						ContentValues valuesar=new ContentValues();
						valuesar.put("id", wgar.id);
						valuesar.put("articleid", mWorkGroupArticleinfo.id);
						valuesar.put("ruid", wgar.getRuid().userid);
						valuesar.put("ouid", wgar.getOuid().userid);
						valuesar.put("c", wgar.rpcontent);
						db.replace("wg_group_article_reply", "", valuesar);
					}
				}
				//在添加完毕后，删除groupid下所有文章中超过10条数据
				db.delete("wg_group_article", 
				" id in (select id from wg_group_article where groupid=? order by pt desc limit (select count(groupid) from wg_group_article) offset 10)",
				new String[]{mWorkGroupArticleinfo.groupId});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rebuilds the hot-article table from scratch. All hot rows are deleted, orphan replies are
	 * purged, and then each article is added with a plain insert into the now-empty table. Because
	 * the purge runs after the hot table is emptied, replies that belonged only to the old hot
	 * articles are removed; replies for incoming articles are written again below when the article
	 * carries them. No per-group trim is applied here.
	 */
	public void insertGroupArticleinfosforHotArticle(ArrayList<WorkGroupArticleinfo> list){
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);	
			db.delete("wg_group_hotarticle", null, null);
			String clause=" articleid not in (select id from wg_group_article) and articleid not in (select id from wg_group_hotarticle)";
			db.delete("wg_group_article_reply", clause, null);
			ContentValues values=new ContentValues();
			for (WorkGroupArticleinfo mWorkGroupArticleinfo : list) {
				values.put("groupid", mWorkGroupArticleinfo.groupId);
				values.put("groupname", mWorkGroupArticleinfo.groupName);
				values.put("id", mWorkGroupArticleinfo.id);
				values.put("top", mWorkGroupArticleinfo.top);
				values.put("author_id", mWorkGroupArticleinfo.getAuthor_id().userid);
				values.put("administrator", mWorkGroupArticleinfo.getAdministrator().userid);
				values.put("isfav", mWorkGroupArticleinfo.isfav);
				values.put("type", mWorkGroupArticleinfo.type);
				values.put("subject", mWorkGroupArticleinfo.subject);
				if(mWorkGroupArticleinfo.urlslist!=null&&mWorkGroupArticleinfo.urlslist.size()>0){
					String images="";
					for(int mg=0;mg<mWorkGroupArticleinfo.urlslist.size();mg++){
						images+=mWorkGroupArticleinfo.urlslist.get(mg);
						if(mg<mWorkGroupArticleinfo.urlslist.size()-1){
							images+=",";
						}
					}
					values.put("images", images);
				}else{
					values.put("images", "");
				}
				values.put("location", mWorkGroupArticleinfo.location);
				values.put("gps", mWorkGroupArticleinfo.gps);
				values.put("mars", mWorkGroupArticleinfo.mars);
				values.put("snapshot", mWorkGroupArticleinfo.snapshot);
				values.put("video", mWorkGroupArticleinfo.video);
				values.put("pt", mWorkGroupArticleinfo.pt);
				values.put("reply", mWorkGroupArticleinfo.reply);
				values.put("likes", mWorkGroupArticleinfo.likes);
				values.put("liked", mWorkGroupArticleinfo.liked);
				db.insert("wg_group_hotarticle", null, values);
				if(mWorkGroupArticleinfo.workGroupArticleReplayinfos!=null&&mWorkGroupArticleinfo.workGroupArticleReplayinfos.size()>0){
					db.delete("wg_group_article_reply", "articleid=?", new String[]{mWorkGroupArticleinfo.id});
					for(int ar=0;ar<mWorkGroupArticleinfo.workGroupArticleReplayinfos.size();ar++){
						WorkGroupArticleReplayinfo wgar=mWorkGroupArticleinfo.workGroupArticleReplayinfos.get(ar);
						ContentValues valuesar=new ContentValues();
						valuesar.put("id", wgar.id);
						valuesar.put("articleid", mWorkGroupArticleinfo.id);
						valuesar.put("ruid", wgar.getRuid().userid);
						valuesar.put("ouid", wgar.getOuid().userid);
						valuesar.put("c", wgar.rpcontent);
						db.replace("wg_group_article_reply", "", valuesar);
					}
				}
			
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Delete then insert per userid keeps one row per user and leaves other stored users
	 * untouched. The shared ContentValues gets all five columns again on each pass.
	 */
	public void insertPersoninfos(ArrayList<WorkGroupPersoninfo> list){
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);	
			ContentValues values=new ContentValues();
			for (WorkGroupPersoninfo mWorkGroupPersoninfo : list) {
				values.put("userid", mWorkGroupPersoninfo.userid);
				values.put("name", mWorkGroupPersoninfo.name);
				values.put("jianpin", mWorkGroupPersoninfo.jianpin);
				values.put("pinyin", mWorkGroupPersoninfo.pinyin);
				values.put("photo", mWorkGroupPersoninfo.photo);
				db.delete("wg_group_userinfo", "userid=?", new String[]{mWorkGroupPersoninfo.userid});
				db.insert("wg_group_userinfo", null, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Stores messages by id with delete then insert. The message's user ids in
	 * wg_group_message_userid are replaced only when needpid has entries; otherwise the stored
	 * ones are kept.
	 */
	public void insertWorkGroupMessageinfos(ArrayList<WorkGroupMessageinfo> list){
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);	
			ContentValues values=new ContentValues();
			for (WorkGroupMessageinfo mWorkGroupMessageinfo : list) {
				values.put("id",mWorkGroupMessageinfo.id);
				values.put("msgtype",mWorkGroupMessageinfo.msgtype);
				values.put("subtype", mWorkGroupMessageinfo.subtype);
				values.put("title", mWorkGroupMessageinfo.title);
				values.put("occurtime", mWorkGroupMessageinfo.occurtime);
				values.put("fromts", mWorkGroupMessageinfo.fromts);
				values.put("payload", mWorkGroupMessageinfo.payload);
				// from is an SQL keyword, so the column name is passed in double quotes to keep
				// the generated INSERT valid. getFrom() must not be null.
				values.put("\"from\"",mWorkGroupMessageinfo.getFrom().userid);
				values.put("isoption",mWorkGroupMessageinfo.isoption);
				db.delete("wg_group_message", "id=?", new String[]{mWorkGroupMessageinfo.id});
				db.insert("wg_group_message", null, values);
				if(mWorkGroupMessageinfo.needpid!=null&&mWorkGroupMessageinfo.needpid.size()>0){
					db.delete("wg_group_message_userid","mid=?", new String[]{mWorkGroupMessageinfo.id});
					for (String userid : mWorkGroupMessageinfo.needpid) {
						ContentValues uvalues=new ContentValues();
						uvalues.put("mid", mWorkGroupMessageinfo.id);
						uvalues.put("userid", userid);
						db.insert("wg_group_message_userid", null, uvalues);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Pages through cached messages by occurtime descending, with id breaking ties. start is the
	 * number of rows skipped and limit is the page size, both bound as text into LIMIT ?,?. For
	 * example, start 20 and limit 10 return rows 21 to 30 of that order.
	 */
	public ArrayList<WorkGroupMessageinfo> getWorkGroupMessageinfo(int start,int limit){
		ArrayList<WorkGroupMessageinfo>list = new ArrayList<WorkGroupMessageinfo>();
		String sql="SELECT * FROM wg_group_message  order by occurtime desc,id desc  limit ?,?;";
		Cursor cursor=null;
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);
			cursor=db.rawQuery(sql, new String[]{start+"",limit+""});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String temp_id=cursor.getString(cursor.getColumnIndex("id"));
				WorkGroupMessageinfo wgmi=new WorkGroupMessageinfo();
				wgmi.id=temp_id;
				// The cursor reports the quoted column under its bare name, so it is read here as
				// from.
				temp_id=cursor.getString(cursor.getColumnIndex("from"));
				wgmi.setFrom(temp_id);
				temp_id=cursor.getString(cursor.getColumnIndex("msgtype"));
				wgmi.msgtype=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("subtype"));
				wgmi.subtype=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("title"));
				wgmi.title=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("occurtime"));
				wgmi.occurtime=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("payload"));
				wgmi.payload=temp_id;
				temp_id=cursor.getString(cursor.getColumnIndex("fromts"));
				// Long.parseLong throws on a null or non-numeric fromts. The catch then ends the
				// loop, and the messages read so far are returned.
				wgmi.fromts=Long.parseLong(temp_id);
				temp_id=cursor.getString(cursor.getColumnIndex("isoption"));
				wgmi.isoption=temp_id;
				// Any value other than "1", including null, is stored as "0", so callers only ever
				// see those two values.
				if(!"1".equalsIgnoreCase(wgmi.isoption)){
					wgmi.isoption="0";
				}
				list.add(wgmi);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}			
		}	
		return list;
	}
	
	
	/**
	 * Stores groups by id. getCreator and getAdministrator are dereferenced, so a group missing
	 * either one stops the batch at that group through the catch.
	 */
	public void insertWorkGroupinfos(ArrayList<WorkGroupinfo> list){
		try{
			if(sddb==null){
				sddb=new WorkGroupDbHelper(Global.getInstance().getContext(), WorkGroupDbHelper.getEcryptoDbName(), null, DATABASE_VERSION);
			}
			SQLiteDatabase db=sddb.getWritableDatabase(GlobalSet.ENKEY);	
			ContentValues values=new ContentValues();
			for (WorkGroupinfo mWorkGroupPersoninfo : list) {
				values.put("id", mWorkGroupPersoninfo.id);
				values.put("name", mWorkGroupPersoninfo.name);
				values.put("type", mWorkGroupPersoninfo.type);
				values.put("remarks", mWorkGroupPersoninfo.remarks);
				values.put("cover", mWorkGroupPersoninfo.cover);
				values.put("creator", mWorkGroupPersoninfo.getCreator().userid);
				values.put("administrator", mWorkGroupPersoninfo.getAdministrator().userid);
				values.put("sequ", mWorkGroupPersoninfo.sequ);
				// Delete then insert keeps one row per id, so a saved group is updated here.
				db.delete("wg_group", "id=?", new String[]{String.valueOf(mWorkGroupPersoninfo.id)});
				db.insert("wg_group", null, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//返回值：1 无法判断，2 表中存在该列，0 不存在
	private static int checktablekey(SQLiteDatabase db,String key){
		// Reads the CREATE statement of t_channel_content from sqlite_master, whichever key is
		// asked for, and checks whether key is the first word of any comma-separated part after
		// the first "(". Example: for "CREATE TABLE t(id TEXT, name TEXT)" and key "NAME", the
		// part " name TEXT)" trims to "name", matches ignoring case, and the result is 2.
		int result=0;
		if(TextUtils.isEmpty(key)){
			result=1;
		}else{
			String tablesql="";
			Cursor cursor=null;
			try{
				cursor=db.rawQuery("select sql from sqlite_master where type='table' and name='t_channel_content'", new String[]{});
				if(cursor!=null){
					if(cursor.moveToNext()){
						tablesql=cursor.getString(0);
					}
					cursor.close();
					cursor=null;
				}
			}catch(Exception e){
				
				Log.e("channeldb", "ContactsMemberHelper.getVisibleMemberCountsFromDB(): " +
		                e.getMessage());
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			if(TextUtils.isEmpty(tablesql)){
				result=1;
			}else{
				int ss=tablesql.indexOf("(");
				// lastIndexOf of an empty string returns the string's length, so ee marks the end
				// of the text and the slice keeps the closing parenthesis. ss>0 requires that the
				// "(" is not the first character.
				int ee=tablesql.lastIndexOf("");
				if(ee>ss&&ss>0){
					String tablesql1=tablesql.substring(ss+1, ee);
					String[] test=tablesql1.split(",");
					if(test.length>0){
						for (String temp : test) {
							// Only the first word of each part counts, so a part such as "PRIMARY
							// KEY(id)" yields "PRIMARY".
							String keyname=temp.trim().split(" ")[0];
							if(!TextUtils.isEmpty(keyname)&&keyname.equalsIgnoreCase(key)){
								result=2;
								break;
							}
						}		
					}
					
				}else{
					result=1;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the text after the first "(" of tablename's CREATE statement, taken from
	 * sqlite_master of the main database or, when dbname is given, of that attached database.
	 * dbname is joined into the SQL text, while tablename is bound as a parameter. An empty string
	 * means the table or its SQL was not found, or the query failed.
	 */
	private static String gettableinfo(SQLiteDatabase db,String dbname,String tablename){
		String result="";
		String tablesql="";
		Cursor cursor=null;
		try{
			String sqlstr="";
			if(TextUtils.isEmpty(dbname)){
				sqlstr="select sql from sqlite_master where type='table' and name=?";
			}else{
				sqlstr="select sql from "+dbname+".sqlite_master where type='table' and name=?";
			}
			cursor=db.rawQuery(sqlstr, new String[]{tablename});
			if(cursor!=null){
				if(cursor.moveToNext()){
					tablesql=cursor.getString(0);
				}
				cursor.close();
				cursor=null;
			}
		}catch(Exception e){	
			Log.e("channeldb", "ContactsMemberHelper.getVisibleMemberCountsFromDB(): " +
	                e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		if(TextUtils.isEmpty(tablesql)){
			result="";
		}else{
			int ss=tablesql.indexOf("(");
			// As in checktablekey, ee equals the text length, so the result runs from after the
			// first "(" through the final character.
			int ee=tablesql.lastIndexOf("");
			if(ee>ss&&ss>0){
				result=tablesql.substring(ss+1, ee);
			}else{
				result="";
			}
		}
		return result;
	}
	
}
