/*
 * Wraps one SQLCipher database, opened with a shared key, behind a process-wide singleton so
 * callers can run raw SQL given as strings. getInstance stores the key and application context,
 * open builds the file path and opens the file, and each query or update first calls checkDB,
 * which reopens the file at the stored path if the handle was closed. Results come back as string
 * arrays with a header row or as maps keyed by column name; failures are logged and turned into
 * false, an empty list or null instead of being thrown.
 */
package com.welmerex.mos.contact.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.contact.utils.FileUtil;
import com.welmerex.mos.contact.utils.Logger;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class BasicDataBase {
	private static Context mContext;
	public SQLiteDatabase mDataBase;
	private String mPath; 
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile BasicDataBase mInstance = null;
	/**
	 * Static and replaced on each getInstance call, so the next open or checkDB uses whichever key
	 * the latest caller passed, even when a database is already open.
	 */
	private static String dbkey = "";
	
	/**
	 * checldb 方法描述：
	 * mpath需正确赋值，在操作数据库前调用
	 * @return
	 * boolean
	 */	
	public boolean checkDB(){
		boolean bresult=false;
		try{
			// Reopens only when the handle is missing or closed and a path is known, for example
			// after close set it to null; a path not ending in ".db" is not reopened here, so the
			// result is then false.
			if((mDataBase==null||!mDataBase.isOpen())&&StringUtils.areNotEmpty(mPath)){
				//检测数据库,如果数据库关闭,重新打开数据库
				if(mPath.endsWith(".db")){
					Logger.d("checldb mpath="+mPath);
					mDataBase =SQLiteDatabase.openDatabase(mPath,dbkey,null,SQLiteDatabase.CREATE_IF_NECESSARY);
				}
			}  		   		
			if(mDataBase!=null&&mDataBase.isOpen()){
				bresult=true;
			}
		}catch(Exception e){
			e.printStackTrace();
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.checkDB(): " + e.getMessage());
			bresult=false;
		}
		return bresult;

	}
	
	private BasicDataBase(){
		
	}
	
	/**
	 * Later calls reuse the first instance but still overwrite the context (when non-null) and the
	 * key.
	 */
	public static BasicDataBase getInstance(Context context, String dbkey){
		if(context!=null){
			mContext = context.getApplicationContext();
		}
		BasicDataBase.dbkey = dbkey;
		if (mInstance == null) {
			synchronized (BasicDataBase.class) {
				if (mInstance == null) {
					mInstance = new BasicDataBase();
				}
			}
		}
		return mInstance;		
	}

	/**
	 * Example: path "/data/x" and dbname "a.db" give newpath "/data/x/a.db"; if that same file,
	 * compared ignoring case, is already open, true is returned without reopening, otherwise any
	 * open database is closed and the new file opened read-write.
	 */
	public boolean open(String dbname,boolean bcreate,String path){
		boolean bresult=false;
		try{ 
			if(StringUtils.areNotEmpty(path)&&!path.endsWith("/")){
				path=path+"/";
			}
	      	String newpath=path+dbname;
			if(mDataBase!=null&&mDataBase.isOpen()&&!StringUtils.isEmpty(mPath)
					&&(!StringUtils.areNotEmpty(mPath)||mPath.equalsIgnoreCase(newpath))){
				Log.d("contact BasicDataBase path1="+mPath);
				bresult=true;
			}else{
				// An empty path places the database in the root of external storage.
				if(StringUtils.isEmpty(path)){
					mPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"; 
				}else{
					mPath=path.endsWith("/")?path:path+"/";
				}
				//如果路径不存时,创建路径
				File dir=new File(mPath);
				if(!dir.exists()&&bcreate){
					FileUtil.createDir(mPath,mContext);					
				}
				//判断数据库文件是否存在
				mPath+=dbname;
		    	File dbf=new File(mPath);
				//数据库文件不存在,如果创建标志为false,则不打开数据库,判断文件是否存在.
				if(!dbf.exists()&&(!bcreate||!dbf.createNewFile())){
					return false;
				}
				Log.d("contact BasicDataBase path0="+mPath);
				Logger.d("DBopen dataName:"+dbname);
				Logger.d("DBopen newpath:"+newpath);
				Logger.d("DBopen mPath:"+mPath);
				if(mDataBase != null && mDataBase.isOpen()) {
					mDataBase.close();
					mDataBase =SQLiteDatabase.openDatabase(mPath,dbkey,null,SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
				} else {
					mDataBase =SQLiteDatabase.openDatabase(mPath,dbkey,null,SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
				}	
			}
			Log.d("contact BasicDataBase openDatabase");
			// True only when the handle ended up open; an exception leaves it false.
			bresult=mDataBase==null||!mDataBase.isOpen()?false:true;
		} catch(Exception e) { 
			e.printStackTrace();
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.open(): " + e.getMessage());
		} 
		return bresult; 
	} 
	/**
	 * Nulling the handle makes the next checkDB reopen the file at mPath, so close does not stop
	 * later queries.
	 */
	public void close(){
		try{
			if(mDataBase !=null){
				mDataBase.close();
				mDataBase=null;
			}	
		} catch(Exception e) { 
			e.printStackTrace();
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.close(): " + e.getMessage());
		} 
	}
	
	/**
	 * The first element is the column-name header, so a query with no matching rows still returns
	 * a list of size one; the list is empty when checkDB fails and null when the query throws.
	 */
	public ArrayList<String[]> executeQuery(String sql) {
		Cursor cur = null;
		try {
			ArrayList<String[]> rowdata = null;
			if (!checkDB()) {
				rowdata= new ArrayList<String[]>();
				return rowdata;
			}			
			cur = mDataBase.rawQuery(sql, null);
			rowdata = new ArrayList<String[]>();
			if (cur!=null&&cur.getCount()>=0) {
				 int colcnt=cur.getColumnCount();
		         String[] str=new String[colcnt];
		         for(int i=0;i<colcnt;i++){
		        	 str[i]=cur.getColumnName(i);
		         }	
		         rowdata.add(str);
				if (!cur.moveToFirst()){
					return rowdata;
				}				
				while (!cur.isAfterLast()) {
			         String[] rowstr=new String[colcnt];
			         for(int i=0;i<colcnt;i++){
			        	 rowstr[i]=cur.getString(i);
			        	 // Only the text "null" in any letter case becomes ""; a SQL NULL comes
			        	 // back from getString as Java null and stays null, because
			        	 // equalsIgnoreCase(null) is false.
			        	 if("null".equalsIgnoreCase(rowstr[i])){
			        		 rowstr[i]="";
			        	 }
			         }	
			         rowdata.add(rowstr);
					cur.moveToNext();
				}
			}
			if (cur != null){
				cur.close();
			}			
			return rowdata;
		} catch (Exception ex) {
			ex.printStackTrace();
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.executeQuery(): 1ine155: " + ex.getMessage() + " sql == " + sql);
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}
	
	/**
	 * Returns false both when the database cannot be opened and when execSQL throws, so callers
	 * cannot tell these cases apart.
	 */
	public boolean executeUpdate(String sql) {
		boolean m_result=false;
		try {
			if(checkDB()){
				mDataBase.execSQL(sql);
				m_result=true;
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.executeUpdate(): " + ex.getMessage() + " sql == " + sql);
		}
		return m_result;
	}
	
	/**
	 * Values in obj are bound to the ? placeholders in sql in order rather than being spliced into
	 * the string.
	 */
	public boolean executeUpdate(String sql,Object obj[]) { 
		boolean m_result=false;
		try {
			if(checkDB()){
				mDataBase.execSQL(sql, obj);
				m_result=true;
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.executeUpdate(): " + ex.getMessage() + " sql == " + sql);
		}
		return m_result;
	}

	public boolean isTableExist(String tabname) { 
		boolean m_result=false;
		Cursor cur = null;
		// Counts sqlite_master rows whose tbl_name matches, which covers the table itself and its
		// indexes and triggers; any non-zero count means true.
		String sql = "select count(*) xcount  from sqlite_master where tbl_name=?";
		try {
			if(checkDB()){
				cur = mDataBase.rawQuery(sql, new String[]{tabname});
		        cur.moveToFirst();
		        if(cur.getInt(0)!=0){
		        	m_result=true;
		        }
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.isTableExist(): " + ex.getMessage());
		}finally{
			if (cur != null)
				cur.close();
		}
		return m_result;
	} 
	public ArrayList<String[]> executeQuery(String sql,String[] selectargs) {
		ArrayList<String[]> rowdata=null;
		// Unlike the one-argument overload, a null sql or null argument array returns null before
		// the database is checked, so a query without parameters needs an empty array here.
		if(selectargs==null||sql==null)
			return rowdata;
		Cursor cur = null;
		try {
			if (!checkDB()) {
				rowdata= new ArrayList<String[]>();
				return rowdata;
			}			
			cur = mDataBase.rawQuery(sql, selectargs);
			rowdata = new ArrayList<String[]>();
			if (cur!=null&&cur.getCount()>=0) {
				 int colcnt=cur.getColumnCount();
		         String[] str=new String[colcnt];
		         for(int i=0;i<colcnt;i++){
		        	 str[i]=cur.getColumnName(i);
		         }	
		         rowdata.add(str);
				if (!cur.moveToFirst()){
					return rowdata;
				}				
				while (!cur.isAfterLast()) {
			         String[] rowstr=new String[colcnt];
			         for(int i=0;i<colcnt;i++){
			        	 rowstr[i]=cur.getString(i);
			        	 if("null".equalsIgnoreCase(rowstr[i])){
			        		 rowstr[i]="";
			        	 }
			         }	
			         rowdata.add(rowstr);
					cur.moveToNext();
				}
				 cur.close();
			}
			if (cur != null){
				cur.close();
			}
			return rowdata;
		} catch (Exception ex) {
			ex.printStackTrace();
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.executeQuery(): line 307 sql == " + sql + " Error == " + ex.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}

		return null;
	}
	
	/**
	 * executeQuerytoMap 方法描述：返回map，每个map的key都为字段名,值为字段的值
	 * @param sql
	 * @param selectargs
	 * @return
	 * ArrayList<HashMap<String,String>>
	 */
	public ArrayList<HashMap<String,String>> executeQuerytoMap(String sql,String[] selectargs) {
		ArrayList<HashMap<String,String>> rowdata=null;
		if(selectargs==null||sql==null)
			return rowdata;
		Cursor cur = null;
		try {
			if (!checkDB()) {
				rowdata= new ArrayList<HashMap<String,String>>();
				return rowdata;
			}	
			cur = mDataBase.rawQuery(sql, selectargs);
			rowdata = new ArrayList<HashMap<String,String>>();
			if (cur!=null&&cur.getCount()>=0) {
				 // No header row is added; the column names serve only as map keys.
				 int colcnt=cur.getColumnCount();
		         String[] str=new String[colcnt];
		         for(int i=0;i<colcnt;i++){
		        	 str[i]=cur.getColumnName(i);
		         }	
				if (!cur.moveToFirst()){
					return rowdata;
				}				
				while (!cur.isAfterLast()) {
			         String[] rowstr=new String[colcnt];
			         HashMap<String, String> rowmap=new HashMap<String, String>();
			         for(int i=0;i<colcnt;i++){
			        	 String rowcv=cur.getString(i);
			        	 if("null".equalsIgnoreCase(rowcv)){
			        		 rowcv="";
			        	 }
			        	 // If two result columns share a name, the later column's value replaces
			        	 // the earlier one in the map.
			        	 rowmap.put(str[i], rowcv);
			         }	
			         rowdata.add(rowmap);
					cur.moveToNext();
				}
			}
			if (cur != null){
				cur.close();
			}
			return rowdata;
		} catch (Exception ex) {
			
			com.welmerex.pushsdk.utils.Log.debugMessagePush("BasicDataBase.executeQuerytoMap(): line sql == " + sql + " Error == " + ex.getMessage());
		} finally {
			if (cur != null)
				cur.close();
		}

		return null;
	}
	
	/**
	 * Reports only the current handle and does not try to reopen it, unlike checkDB.
	 */
	public boolean isOpen() {
		return mDataBase != null ? mDataBase.isOpen() : false;
	}
}
