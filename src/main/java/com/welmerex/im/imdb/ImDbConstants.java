/*
 * Holds 22 int codes, 0 through 21, each a different value, named after IM tables and an operation
 * on them, plus two offline codes. Because they are plain ints compared by value, a new code needs
 * an unused number, such as 22.
 */
package com.welmerex.im.imdb;

public class ImDbConstants {

    public static final int IMDB_NOTHINGTODO                        = 0 ;
    public static final int IMDB_TABLEIMNOTICE_UPDATENOTICEMESSAGE  = 1;
    public static final int IMDB_TABLEIMNOTICE_DELNOTICEMSGBYSESSIONID = 2;

    public static final int IMDB_TABLEIMGROUPHISMS_SAVEYUNTXGROUPMSG = 3;
    public static final int IMDB_TABLEIMGROUPUSER_CREATEGROUPOK = 4;

    public static final int IMDB_TABLEIMGROUPUSER_DELETEGROUPPERSION = 5;

    public static final int IMDB_TABLEIMGROUP_EXITGROUP = 6;

    public static final int IMDB_TABLEIMGROUP_DISSGROUP = 7;

    public static final int IMDB_TABLEIMGROUP_CHANGEGROUP = 8;

    public static final int IMDB_TABLEIMGROUPHISMS_CHANGEUSER = 9;

    public static final int IMDB_TABLEHISMSG_DELETEHISMSG = 10;

    public static final int IMDB_TABLEHISMSG_DRAFTHISMSG = 11;

    /**
     * Spelled with a lowercase b, unlike its neighbours, so references must use IMDb_ exactly.
     */
    public static final int IMDb_TABLEIMGROUP_DISTURBGROUP = 12;

    public static final int IMDB_TABLEHISMSG_UPDATEMSG_RECFILE = 13;

    public static final int IMDB_TABLEHISMSG_UPDATEMSG_SEND = 14;
    
    public static final int IMDB_TABLEIMGROUP_USERNUMBER = 15;
    
    
    public static final int IMDB_TABLEIMGROUP_GROUPDETAIL = 16;
    
    /**
     * The offline codes continue the same numbering, so they share one range with the table codes.
     */
    public static final int IMDB_OFFLINENOTHINGTODO = 17; 

    public static final int IMDB_OFFLINEGETMESSAGELIST = 18; 

    public static final int IMDB_MYMSG_OTHERREAD = 19; 

    public static final int IMDB_TABLEIMGROUP_CHANGEOWNE = 20; 
    public static final int IMDB_TABLEIMGROUP_MESSAGEDELAYED = 21; 

}
