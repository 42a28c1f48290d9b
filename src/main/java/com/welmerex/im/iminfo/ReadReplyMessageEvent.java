/*
 * Plain event object carrying a user id, message id and needReadly flag in public fields; because
 * the no-argument constructor is private, the three-argument one is the only way to create it.
 */
package com.welmerex.im.iminfo;

public class ReadReplyMessageEvent {
	  public int userId;
	  public long messagid; 
	  public boolean needReadly; 
	  
	  private ReadReplyMessageEvent()
	  {
		  
	  }

	  public ReadReplyMessageEvent(int userid,long messagid,boolean needReadly)
	  {
		  this.userId = userid;
		  this.messagid = messagid;
		  this.needReadly = needReadly;
	  }
}
