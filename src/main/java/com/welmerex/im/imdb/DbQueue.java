/*
 * Runs database writes one at a time on whatever thread executes run. Callers queue a
 * DbMessageInfo with putEvent, and the loop takes requests in arrival order and hands each to
 * SQLiteTemplateIm as an update, insert or delete, passing dowhat and handler along. destroy stops
 * the loop.
 */
package com.welmerex.im.imdb;

import java.util.Vector;

public class DbQueue implements Runnable {
	private Vector<DbMessageInfo> queueData = null;
	private boolean run = true;
	private static DbQueue mDbQueue;
	
	public DbQueue(){
		queueData = new Vector<DbMessageInfo>();
	}
	
	public static DbQueue getDbQueueInstance(){
		if(mDbQueue == null){
			mDbQueue = new DbQueue();
		}
		return mDbQueue;
	}

	public synchronized void putEvent(DbMessageInfo dbMessageInfo) {
		queueData.addElement(dbMessageInfo);
		notify();
	}

	private synchronized DbMessageInfo getEvent() {

		DbMessageInfo dbMessageInfo = null;
		try {
			// Vector.remove(0) on an empty queue throws ArrayIndexOutOfBoundsException, and that
			// exception is the empty signal: the thread then waits for putEvent or destroy to
			// notify it, returns null, and run loops to try again.
			dbMessageInfo = queueData.remove(0);
		}catch( ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException )
		{
			try {
				wait();
				} catch (InterruptedException e) {
					if (run) {
						return null;
					}
				}catch( Exception e ){
					e.printStackTrace();
				}
		}
		
		return dbMessageInfo;
	}
	
	@Override
	public void run() {
		while(run) {
			DbMessageInfo dumsginfo = getEvent();
			if (dumsginfo != null) {
				processEvent(dumsginfo);
			}
		}
	}
	
	// dowhatdb: 2 = update, 0 = insert, 1 = delete
	private void processEvent(DbMessageInfo dbMessageInfo){
		SQLiteTemplateIm st = SQLiteTemplateIm.getInstance(dbMessageInfo.dbManager,false);
		// A dowhatdb value other than 0, 1 or 2 is dropped without any call.
		if (2 == dbMessageInfo.dowhatdb) {
			st.updateWithHandler(dbMessageInfo.str1, dbMessageInfo.contentValues,
					dbMessageInfo.str2, dbMessageInfo.arrays, dbMessageInfo.dowhat, dbMessageInfo.handler);
		}else if(dbMessageInfo.dowhatdb == 0)
		{
			st.insertWithHandler(dbMessageInfo.str1, dbMessageInfo.contentValues, dbMessageInfo.dowhat, dbMessageInfo.handler);
		}
		else if(1 == dbMessageInfo.dowhatdb)
		{
			st.deleteByConditionWithHandler(dbMessageInfo.str1, dbMessageInfo.str2, dbMessageInfo.arrays, dbMessageInfo.dowhat, dbMessageInfo.handler);
		}
	}
	
	public synchronized void destroy() {
		run = false;
		queueData = null;
		notify();
	}
	
}
