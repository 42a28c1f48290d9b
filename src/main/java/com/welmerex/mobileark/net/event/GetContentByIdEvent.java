/*
 * Builds GET parameters that fetch a single content item by its global id, including a language
 * flag derived from the user's stored preference. The Context is kept only so getHttpGetParam can
 * read that preference through the application context. getUrl returns GlobalSet.MOSSSL_URL +
 * "/api".
 */
package com.welmerex.mobileark.net.event;

import android.content.Context;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.contact.utils.ActivityUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetContentByIdEvent extends GetHttpRequest {

    private Context context;
    private String contentgid;
    
    public GetContentByIdEvent(Context context, String contentgid){
        super(12368);
        this.context=context;
        this.contentgid=contentgid;
    }

    @Override
    public List<NameValuePair> getHttpGetParam() {
        try {
            params.add(new BasicNameValuePair("v", "1.0"));
            params.add(new BasicNameValuePair("format", "json"));
            params.add(new BasicNameValuePair("method", "mapps.content.getbyid"));
            Global g = Global.getInstance();
            PersonInfo person = g.getPersonInfo();
            String username = person.getAccount();
            params.add(new BasicNameValuePair("username", username + "@" + Global.getInstance().getSettinfo().getEcid()));
            // Only a stored language of exactly "cn" yields "0". Any other value, including the
            // empty default when nothing is stored, yields "1".
            String language = "cn".equals(ActivityUtil.getPreference(context.getApplicationContext(), "language", "", false)) ? "0" : "1";
            params.add(new BasicNameValuePair("language", language));
            params.add(new BasicNameValuePair("contentgid", contentgid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getUrl() throws CusHttpException {
        return GlobalSet.MOSSSL_URL + "/api";
    }

}
