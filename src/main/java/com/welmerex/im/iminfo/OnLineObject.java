package com.welmerex.im.iminfo;

import android.os.Handler;

/**
 * One queued presence query: the accounts to ask about, the Handler that gets the answer and
 * whether the answer is saved to the database.
 */
public class OnLineObject {
	public String[] persons;
	public Handler usersState;
	public boolean savedb;

	public OnLineObject(String[] persons, Handler usersState, boolean savedb) {
		this.persons = persons;
		this.usersState = usersState;
		this.savedb = savedb;
	}
}
