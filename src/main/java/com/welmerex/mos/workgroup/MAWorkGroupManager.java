/*
 * Wraps each work-group server call in a static method that runs the request on a new background
 * thread and reports the outcome through Android Handlers. A lazily created singleton holds the
 * server address setup and a person-info cache. init, or initFromLogin, which feeds it the scheme,
 * host and port of GlobalSet.MOSSSL_URL, writes the host and port into Constants, saves them as
 * preferences, and builds Constants.WGURL and Constants.WGFILEURL. Each network method reads
 * Constants.WGURL only when its thread starts, so init has to run before any of them. Every
 * network method follows one path: build a request object, execute it through a fresh
 * DefaultFhClient, treat code "100000" as success, and send one Message with a method-specific
 * what code, either to okNotify with the payload or to errorNotify with an error string, if that
 * Handler is not null. cleandata empties the cached person map and asks WorkGroupDB to delete its
 * database.
 */
package com.welmerex.mos.workgroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mos.contact.utils.Util;
import com.welmerex.mos.workgroup.database.WorkGroupDB;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.request.GetGroupArticleDetailRequest;
import com.welmerex.mos.workgroup.request.GetGroupArticleFavListRequest;
import com.welmerex.mos.workgroup.request.GetGroupArticleHotListRequest;
import com.welmerex.mos.workgroup.request.GetGroupArticleLikeListRequest;
import com.welmerex.mos.workgroup.request.GetGroupArticleListRequest;
import com.welmerex.mos.workgroup.request.GetGroupArticleMoreReplyRequest;
import com.welmerex.mos.workgroup.request.GetGroupArticleUserListRequest;
import com.welmerex.mos.workgroup.request.GetGroupDetailRequest;
import com.welmerex.mos.workgroup.request.GetGroupFollowusersRequest;
import com.welmerex.mos.workgroup.request.GetGroupMyfollowAndRecommendRequest;
import com.welmerex.mos.workgroup.request.GetGroupMyfollowRequest;
import com.welmerex.mos.workgroup.request.GetGroupRecommendRequest;
import com.welmerex.mos.workgroup.request.GetGroupSearchRequest;
import com.welmerex.mos.workgroup.request.GetPersonMoreRequest;
import com.welmerex.mos.workgroup.request.GetWorkGroupMixSearchRequest;
import com.welmerex.mos.workgroup.request.GetWorkGroupMsgConfigRequest;
import com.welmerex.mos.workgroup.request.GetWorkGroupMsgListRequest;
import com.welmerex.mos.workgroup.request.GroupArticleDelReplyRequest;
import com.welmerex.mos.workgroup.request.GroupArticleDelRequest;
import com.welmerex.mos.workgroup.request.GroupArticleFavRequest;
import com.welmerex.mos.workgroup.request.GroupArticleLikeRequest;
import com.welmerex.mos.workgroup.request.GroupArticleReplyRequest;
import com.welmerex.mos.workgroup.request.GroupArticleTopRequest;
import com.welmerex.mos.workgroup.request.GroupArticleUNFavRequest;
import com.welmerex.mos.workgroup.request.GroupArticleUNLikeRequest;
import com.welmerex.mos.workgroup.request.GroupArticleUNTopRequest;
import com.welmerex.mos.workgroup.request.GroupCancelFollowRequest;
import com.welmerex.mos.workgroup.request.GroupCreateRequest;
import com.welmerex.mos.workgroup.request.GroupDeleteRequest;
import com.welmerex.mos.workgroup.request.GroupEditRequest;
import com.welmerex.mos.workgroup.request.GroupFileUploadRequest;
import com.welmerex.mos.workgroup.request.GroupFollowEditRequest;
import com.welmerex.mos.workgroup.request.GroupFollowRequest;
import com.welmerex.mos.workgroup.request.GroupMultiFileUploadRequest;
import com.welmerex.mos.workgroup.request.GroupPasstoRequest;
import com.welmerex.mos.workgroup.request.PublishArticleRequest;
import com.welmerex.mos.workgroup.request.PublishRequest;
import com.welmerex.mos.workgroup.request.WorkGroupMsgSetupRequest;
import com.welmerex.mos.workgroup.response.GetGroupArticleDetaillResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleFavListResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleHotListResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleLikeListResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleListResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleMoreReplyResponse;
import com.welmerex.mos.workgroup.response.GetGroupArticleUserListResponse;
import com.welmerex.mos.workgroup.response.GetGroupDetailResponse;
import com.welmerex.mos.workgroup.response.GetGroupFollowusersResponse;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowResponse;
import com.welmerex.mos.workgroup.response.GetGroupRecommendResponse;
import com.welmerex.mos.workgroup.response.GetGroupSearchResponse;
import com.welmerex.mos.workgroup.response.GetPersonMoreResponse;
import com.welmerex.mos.workgroup.response.GetWorkGroupMixSearchResponse;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgConfigResponse;
import com.welmerex.mos.workgroup.response.GetWorkGroupMsgListResponse;
import com.welmerex.mos.workgroup.response.GroupArticleDelReplyResponse;
import com.welmerex.mos.workgroup.response.GroupArticleDelResponse;
import com.welmerex.mos.workgroup.response.GroupArticleFavResponse;
import com.welmerex.mos.workgroup.response.GroupArticleLikeResponse;
import com.welmerex.mos.workgroup.response.GroupArticleReplyResponse;
import com.welmerex.mos.workgroup.response.GroupArticleTopResponse;
import com.welmerex.mos.workgroup.response.GroupArticleUNFavResponse;
import com.welmerex.mos.workgroup.response.GroupArticleUNLikeResponse;
import com.welmerex.mos.workgroup.response.GroupArticleUNTopResponse;
import com.welmerex.mos.workgroup.response.GroupCancelFollowResponse;
import com.welmerex.mos.workgroup.response.GroupCreateResponse;
import com.welmerex.mos.workgroup.response.GroupDeleteResponse;
import com.welmerex.mos.workgroup.response.GroupEditResponse;
import com.welmerex.mos.workgroup.response.GroupFileUploadResponse;
import com.welmerex.mos.workgroup.response.GroupFollowEditResponse;
import com.welmerex.mos.workgroup.response.GroupFollowResponse;
import com.welmerex.mos.workgroup.response.GroupMultiFileUploadResponse;
import com.welmerex.mos.workgroup.response.GroupPasstoResponse;
import com.welmerex.mos.workgroup.response.PublishArticleResponse;
import com.welmerex.mos.workgroup.response.PublishResponse;
import com.welmerex.mos.workgroup.response.WorkGroupMsgSetupResponse;
import com.welmerex.pushsdk.utils.Log;

import java.net.URI;
import java.util.ArrayList;

/**
 * 工作群管理器
 */
public class MAWorkGroupManager {
    /**
     * Single shared instance. It is created on the first getInstance call, and no code here sets
     * it back to null, so it is never replaced afterwards.
     */
    private static MAWorkGroupManager ourInstance;
    /**
     * Context captured by the first init call only. Later init calls keep this first value and use
     * its application context for the preference writes. Because the field is static, it is shared
     * by every caller of getInstance.
     */
    private static Context mcontext;
    /**
     * Cache of WorkGroupPersoninfo keyed by String. It stays null until getPersoninfoMap or
     * setPersoninfoMap first runs, and cleandata empties it. No method in this class adds entries,
     * so callers fill it through the getter.
     */
    private ArrayMap<String, WorkGroupPersoninfo> personinfoMap;

    public ArrayMap<String, WorkGroupPersoninfo> getPersoninfoMap() {
        // Lazy creation means callers always receive a non-null map. They get the same map object
        // on every later call until setPersoninfoMap swaps it.
        if (personinfoMap == null) {
            personinfoMap = new ArrayMap<String, WorkGroupPersoninfo>();
        }
        return personinfoMap;
    }

    public void setPersoninfoMap(ArrayMap<String, WorkGroupPersoninfo> personinfoMap) {
        // A null argument is replaced here by a fresh empty map, so the field never becomes null
        // through this setter. A non-null map is stored by reference, so later changes the caller
        // makes to it are seen through getPersoninfoMap.
        if (personinfoMap == null) {
            personinfoMap = new ArrayMap<String, WorkGroupPersoninfo>();
        }
        this.personinfoMap = personinfoMap;
    }

    public static MAWorkGroupManager getInstance() {
        // Builds the instance on the first call and returns that same object on later calls. The
        // private constructor does no work, so personinfoMap is built only on demand.
        if (ourInstance == null) {
            ourInstance = new MAWorkGroupManager();
        }
        return ourInstance;
    }
    /**
     * Private, so instances come only from getInstance. The body is empty, which leaves the person
     * map to be created lazily by its getter or setter.
     */
    private MAWorkGroupManager() {

    }
    /**
     * @param context
     * @param ip  主机地址，不要加协议前缀
     * @param port  形如： 18090
     */
    public void init(Context context, String ip, String port){
        // Keeps only the first context ever passed. On later calls the argument is ignored and the
        // stored context is used for the preference writes below. If the very first call passes
        // null, mcontext stays null and the setPreference lines throw NullPointerException.
        if (mcontext == null) {
            mcontext = context;
        }
        // The port string goes through Util.getIntegerpart first. Only that result is stored in
        // Constants and used in both URLs; the raw argument is never used again.
        String mport = Util.getIntegerpart(port);
        // These are static fields read by every network method when its thread starts. Calling
        // init again replaces the address for threads started afterwards, while threads already
        // running keep the client they have built.
        Constants.WGIP = ip;
        Constants.WGPORT = mport;
        // Host and port are written with ActivityUtil.setPreference under Constants.WGIP_KEY and
        // Constants.WGPORT_KEY, using the application context of the stored context rather than
        // the argument.
        ActivityUtil.setPreference(mcontext.getApplicationContext(), Constants.WGIP_KEY, Constants.WGIP, false);
        ActivityUtil.setPreference(mcontext.getApplicationContext(), Constants.WGPORT_KEY, Constants.WGPORT, false);

        Constants. WGURL = (Constants.WGIP.startsWith("http") ? "" : "https://") + Constants.WGIP + ":" + Constants.WGPORT + "/qz/api";
        Constants.WGFILEURL = (Constants.WGIP.startsWith("http") ? "" : "https://") + Constants.WGIP + ":" + Constants.WGPORT + "/qz/mpimg/";

        // Logs both derived URLs through the imported Log helper, so the host and port in use can
        // be checked after each init.
        Log.d("WGURL="+Constants.WGURL);
        Log.d("WGFILEURL="+Constants.WGFILEURL);
    }

    /**
     * The work-circle server runs beside the MOS server that the login answer names
     * (GlobalSet.MOSSSL_URL, e.g. "https://host:port/mos"): init with its scheme, host and port.
     */
    public void initFromLogin(Context context) {
        // URI.create throws IllegalArgumentException for a malformed string and
        // NullPointerException when MOSSSL_URL is null. This method therefore needs that field set
        // before it is called; neither exception is caught here.
        URI mos = URI.create(GlobalSet.MOSSSL_URL);
        init(context, mos.getScheme() + "://" + mos.getHost(), String.valueOf(mos.getPort() > 0 ? mos.getPort() : 443));
    }
    /**
     * 获取我关注的工作群组
     *
     * @param okNotify
     * @param errorNotify
     */
    public static void getMyFollowGroupfromnet(final Handler okNotify, final Handler errorNotify) {
        // Runs the whole call on a new thread so the calling thread returns at once. The result
        // comes back only through the two Handlers, never as a return value. Each call starts its
        // own thread, so two quick calls may finish in either order.
        new Thread() {
            @Override
            public void run() {
                // isOK starts false, so any path that neither succeeds nor throws, such as a null
                // response, ends in the error branch.
                boolean isOK = false;
                String error = null;
                // One Message carries either outcome. obj is set to the payload only on success,
                // and to the error text in the failure branch; what is set just before sending.
                Message mes = new Message();
                GetGroupMyfollowRequest request = null;
                // request and response are declared outside the try so they exist for the whole
                // run method; both are assigned only inside it.
                GetGroupMyfollowResponse response = null;
                // The client is built from Constants.WGURL when the thread runs, not when this
                // method is called. init must have set the URL by then, or the client gets
                // whatever Constants holds at that moment.
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupMyfollowRequest();
                    // Any Exception thrown by the request constructor or by execute lands in the
                    // catch block below, so the caller always gets a failure Message rather than
                    // an exception.
                    response = client.execute(request);
                    // A null response skips both branches and leaves isOK false and error null, so
                    // errorNotify then receives what 2019 with a null obj.
                    if (null != response) {
                        String code = response.getCode();
                        // Only the code "100000" counts as success. equalsIgnoreCase makes no
                        // difference for digits, and a null code fails the comparison, because
                        // equalsIgnoreCase(null) returns false, and so goes to the error branch.
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The success payload is the group data from getAllWorkGroupData, not
                            // the response itself, so receivers cast obj to that type.
                            mes.obj = response.getAllWorkGroupData();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            // getMessage is preferred, and getMsg is used only when that text is
                            // null or only whitespace. If both are empty, obj can still arrive as
                            // null or blank.
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    // Catching Exception covers failures from the request and the client. An Error
                    // such as OutOfMemoryError is not caught; it ends the thread, and no Message
                    // is sent at all.
                    isOK = false;
                    error = e.getMessage();
                    // For an ApiException its own getErrMsg text replaces the generic exception
                    // message, which may itself be null.
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                // Success sends what 2018 to okNotify. sendMessage queues the Message on the
                // Handler's own thread, so the handler code runs there and not on this worker
                // thread. A null okNotify drops the result.
                if (isOK) {
                    mes.what = 2018;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    // Failure sends what 2019 with the error String in obj. Receivers must check
                    // what before casting obj, because here it is a String or null, never the
                    // group data.
                    mes.what = 2019;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();

    }


    /**
     * 获取我关注的工作群组+推荐群组
     *
     * @param okNotify
     * @param errorNotify
     */
    public static void getMyFollowAndRecommendGroupfromnet(final Handler okNotify, final Handler errorNotify,final int limit,final int offset) {
        // Same thread-and-Handler flow as getMyFollowGroupfromnet, but with paging. limit and
        // offset go unchanged into GetGroupMyfollowAndRecommendRequest, and nothing here checks
        // them for zero or negative values.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupMyfollowAndRecommendRequest request = null;
                GetGroupMyfollowAndRecommendResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupMyfollowAndRecommendRequest(limit,offset);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // Unlike the follow-only call, the whole response object is sent. The
                            // receiver casts obj to GetGroupMyfollowAndRecommendResponse and reads
                            // what it needs from it.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Success uses what 2054 and failure uses 2055, so one Handler given as both
                    // okNotify and errorNotify can still tell the outcomes apart by what alone.
                    mes.what = 2054;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    // On this path obj holds the error String or null, so code that handles 2055
                    // must not cast it to the response type.
                    mes.what = 2055;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();

    }
    /**
     * 获取推荐的工作群组
     *
     * @param okNotify
     * @param errorNotify
     */
    public static void getRecommendGroupfromnet(final Handler okNotify, final Handler errorNotify,final int limit ,final int offset ) {
        // Fetches recommended groups. The paging values limit and offset are passed to
        // GetGroupRecommendRequest exactly as given.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupRecommendRequest request = null;
                GetGroupRecommendResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupRecommendRequest(limit,offset);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // As with the follow list, the payload is the result of
                            // getAllWorkGroupData rather than the response object.
                            mes.obj = response.getAllWorkGroupData();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // what 2000 on success and 2001 on failure. An error reply whose message texts
                    // are both blank still goes out as 2001, with obj holding whatever getMsg
                    // returned.
                    mes.what = 2000;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2001;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();

    }
    /**
     * 搜索
     * @param okNotify
     * @param errorNotify
     * @param keywords
     * @param limit
     * @param lasttime
     */
    public static void getSearchGroupfromnet(final Handler okNotify, final Handler errorNotify,final String keywords,final int limit ,final long lasttime ) {
        // Searches groups by keywords, using limit and the long lasttime as given. keywords is not
        // trimmed or checked for null or empty here, so such values reach GetGroupSearchRequest
        // unchanged.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupSearchRequest request = null;
                GetGroupSearchResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupSearchRequest(keywords,limit,lasttime);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // Success delivers the group data from getAllWorkGroupData, the same
                            // accessor the follow and recommend calls use.
                            mes.obj = response.getAllWorkGroupData();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Codes 2002 for success and 2003 for failure belong to this search only; the
                    // mixed search below uses 2078 and 2079.
                    mes.what = 2002;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2003;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();

    }


    /**
     * 混合搜索
     * @param okNotify
     * @param errorNotify
     * @param keywords
     * @param type
     * @param limit
     * @param g_ts
     * @param a_ts
     */
    public static void getWorkGroupMixSearchfromnet(final Handler okNotify, final Handler errorNotify,final String keywords,final String type,final int limit ,final long g_ts ,final long a_ts) {
        // Mixed search takes a type and two separate long values, g_ts and a_ts. They are
        // forwarded unchanged, together with keywords and limit, to GetWorkGroupMixSearchRequest
        // in the order keywords, type, limit, g_ts, a_ts.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetWorkGroupMixSearchRequest request = null;
                GetWorkGroupMixSearchResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetWorkGroupMixSearchRequest(keywords,type,limit,g_ts,a_ts);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The whole GetWorkGroupMixSearchResponse is sent as obj, so the
                            // receiver reads every part of the result from that one object.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Success is what 2078 and failure is 2079.
                    mes.what = 2078;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2079;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();

    }
    /**
     * 获取工作群组下文章列表
     * @param okNotify
     * @param errorNotify
     * @param id
     * @param limit
     * @param ts
     * @param back
     */
    public static void getGroupArticleListfromnet(final Handler okNotify, final Handler errorNotify,final String id,final int limit,final long ts ,final int back) {
        // Loads the article list of the group with the given id. limit, the ts value and the int
        // back are forwarded to GetGroupArticleListRequest in that order without any validation.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupArticleListRequest request = null;
                GetGroupArticleListResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupArticleListRequest(id,limit,ts,back);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The payload is the article list from getworkGroupArticlesinfo, not
                            // the response. The hot list and the user list below send the same
                            // accessor's result.
                            mes.obj = response.getworkGroupArticlesinfo();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // what 2020 on success and 2021 on failure.
                    mes.what = 2020;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2021;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();

    }
    /**
     * 获取工作群组关注者列表
     * @param okNotify
     * @param errorNotify
     * @param keywords
     * @param limit
     * @param offset
     */
    public static void getGroupFollowusersfromnet(final Handler okNotify, final Handler errorNotify,final String keywords,final int limit ,final int offset) {
        // keywords, limit and offset go to GetGroupFollowusersRequest in that order, with no
        // checks here on their values.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupFollowusersRequest request = null;
                GetGroupFollowusersResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupFollowusersRequest(keywords,limit,offset);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The full response is sent, so receivers cast obj to
                            // GetGroupFollowusersResponse.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Success uses what 20780 and failure uses 2081, so a receiver has to match
                    // these two exact values.
                    mes.what = 20780;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2081;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }


    /**
     * 获取工作群组推荐文章列表
     * @param okNotify
     * @param errorNotify
     * @param limit
     * @param ts
     * @param r
     */
    public static void getGroupArticleHotListfromnet(final Handler okNotify, final Handler errorNotify,final int limit ,final long ts,final int r) {
        // Fetches an article list using limit, a long ts and an int r, all forwarded to
        // GetGroupArticleHotListRequest as given. No group id is passed.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupArticleHotListRequest request = null;
                GetGroupArticleHotListResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupArticleHotListRequest(limit,ts,r);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // Like the group article list, the payload is the result of
                            // getworkGroupArticlesinfo, so the same list type arrives in obj.
                            mes.obj = response.getworkGroupArticlesinfo();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Codes 2022 for success and 2023 for failure.
                    mes.what = 2022;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2023;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     *
     * 个人中心 获取个人发表的文章和回复的文章列表
     * @param okNotify
     * @param errorNotify
     * @param type
     * @param userId
     * @param limit
     * @param ts
     * @param back
     */
    public static void getGroupArticleUserListfromnet(final Handler okNotify, final Handler errorNotify,final String type ,final String userId ,final int limit,final long ts,final int back) {
        // Lists one user's articles. type, userId, limit, ts and back are passed to
        // GetGroupArticleUserListRequest in that order, and nothing here stops a null userId from
        // reaching the request.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupArticleUserListRequest request = null;
                GetGroupArticleUserListResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupArticleUserListRequest(type,userId,limit,ts,back);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // obj carries the article list from getworkGroupArticlesinfo, matching
                            // the other article-list calls.
                            mes.obj = response.getworkGroupArticlesinfo();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // what 2024 on success and 2025 on failure.
                    mes.what = 2024;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2025;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     * 回复文章或评论
     * @param okNotify
     * @param errorNotify
     * @param groupId
     * @param commentid
     * @param contents
     */
    public static void getGroupArticleReplyfromnet(final Handler okNotify, final Handler errorNotify,final String groupId ,final String commentid ,final String contents) {
        // Posts a reply. groupId, commentid and contents go to GroupArticleReplyRequest in that
        // order. contents is not checked for empty text here, so any such rule belongs to the
        // request or the server.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleReplyRequest request = null;
                GroupArticleReplyResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleReplyRequest(groupId,commentid,contents);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // On success only the id field of the response is sent, read directly
                            // from the field rather than through a getter. The receiver gets that
                            // value, not the response.
                            mes.obj = response.id;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // what 2040 marks a posted reply and 2041 a failed one. Deleting a reply uses
                    // the neighbouring pair 2042 and 2043.
                    mes.what = 2040;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    // If the reply call failed, obj holds the error String, so a handler that
                    // treats obj as the new reply id must check what first.
                    mes.what = 2041;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }


    /**
     * 删除文章
     * @param okNotify
     * @param errorNotify
     * @param groupId
     */
    public static void groupArticleDelfromnet(final Handler okNotify, final Handler errorNotify,final String groupId ) {
        // Deletes the article identified by groupId through GroupArticleDelRequest. No payload
        // comes back.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleDelRequest request = null;
                GroupArticleDelResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleDelRequest(groupId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            // No payload is attached on success, so okNotify receives what 2058
                            // with a null obj. The receiver must already know which article it
                            // asked to delete.
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    mes.what = 2058;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    // Failure uses what 2059 with the error text in obj.
                    mes.what = 2059;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     * 工作组文章点赞
     * @param okNotify
     * @param errorNotify
     * @param groupId
     */
    public static void groupArticleLikefromnet(final Handler okNotify, final Handler errorNotify,final String groupId ) {
        // Likes the article given by groupId. The reply carries no payload that is passed on.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleLikeRequest request = null;
                GroupArticleLikeResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleLikeRequest(groupId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            // Success only sets isOK; obj stays null, so okNotify gets what 2044
                            // and nothing else.
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    mes.what = 2044;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    // Failure is what 2045. The unlike call uses 2046 and 2047, so like and unlike
                    // can report to one Handler.
                    mes.what = 2045;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 工作组文章取消点赞
     * @param okNotify
     * @param errorNotify
     * @param groupId
     */
    public static void groupArticleUNLikefromnet(final Handler okNotify, final Handler errorNotify,final String groupId ) {
        // Reverses a like for groupId through GroupArticleUNLikeRequest. The flow matches
        // groupArticleLikefromnet except for the request type and the codes.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleUNLikeRequest request = null;
                GroupArticleUNLikeResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleUNLikeRequest(groupId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // what 2046 with a null obj on success, and 2047 with the error text on
                    // failure.
                    mes.what = 2046;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2047;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 删除文章回复
     * @param okNotify
     * @param errorNotify
     * @param groupId
     * @param comentId
     */
    public static void groupArticleDelReplyfromnet(final Handler okNotify, final Handler errorNotify,final String groupId ,final String comentId) {
        // Deletes one reply. groupId and comentId are passed in that order to
        // GroupArticleDelReplyRequest, so swapping the two String arguments would still compile.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleDelReplyRequest request = null;
                GroupArticleDelReplyResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleDelReplyRequest(groupId,comentId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Success sends what 2042 with no payload; failure sends 2043 with the error
                    // text.
                    mes.what = 2042;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2043;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     * 工作组文章置顶
     * @param okNotify
     * @param errorNotify
     * @param groupId
     */
    public static void groupArticleTopfromnet(final Handler okNotify, final Handler errorNotify,final String groupId ) {
        // Sends GroupArticleTopRequest for groupId. No payload is returned on success.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleTopRequest request = null;
                GroupArticleTopResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleTopRequest(groupId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Codes 2036 and 2037. The reverse call uses 2038 and 2039, so both can share
                    // one Handler.
                    mes.what = 2036;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2037;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     *工作组文章取消置顶
     * @param okNotify
     * @param errorNotify
     * @param groupId
     */
    public static void groupArticleUNTopfromnet(final Handler okNotify, final Handler errorNotify,final String groupId ) {
        // Reverses the top setting for groupId with GroupArticleUNTopRequest, following the same
        // flow as groupArticleTopfromnet.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleUNTopRequest request = null;
                GroupArticleUNTopResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleUNTopRequest(groupId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // what 2038 with a null obj on success, and 2039 with the error text
                    // otherwise.
                    mes.what = 2038;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2039;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 发表文章
     * @param okNotify
     * @param errorNotify
     * @param groupId
     * @param top
     * @param title
     * @param articleContent
     * @param imgdocId
     */
    public static void articlePublishfornet(final Handler okNotify, final Handler errorNotify,final String groupId
            ,final String top ,final String title,final String articleContent ,final String imgdocId ) {
        // Publishes an article. groupId, top, title, articleContent and imgdocId are passed in
        // this order to PublishArticleRequest. All are Strings, so top is sent as text, and none
        // is checked here for null or empty.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                PublishArticleRequest request = null;
                PublishArticleResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new PublishArticleRequest(groupId,top,title,articleContent,imgdocId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // obj is the value of response.getId(), not the response, so the
                            // receiver gets just that value.
                            mes.obj = response.getId();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Publishing reports what 2050 on success and 2051 on failure.
                    mes.what = 2050;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2051;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     * 其他群文章发表
     * @param okNotify
     * @param errorNotify
     * @param id
     * @param top
     * @param subject
     * @param type
     * @param images
     * @param location
     * @param gps
     * @param mars
     * @param snapshot
     * @param video
     * @param followIds
     * @param followDepIds
     */
    public static void otherPublishfornet(final Handler okNotify, final Handler errorNotify,final String id
            ,final String top ,final String subject,final String type,final String images
            ,final String location,final String gps ,final String mars ,final String snapshot,final String video
            ,final String followIds,final String followDepIds) {
        // Publishes a post with twelve String fields, forwarded in declaration order to
        // PublishRequest. The order id, top, subject, type, images, location, gps, mars, snapshot,
        // video, followIds, followDepIds must match the request constructor, since swapping two
        // Strings would compile without complaint.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                PublishRequest request = null;
                PublishResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new PublishRequest(id,top,subject,type,images,location,gps,mars,snapshot,video,followIds,followDepIds);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // As with articlePublishfornet, obj is response.getId().
                            mes.obj = response.getId();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Codes 2052 and 2053, directly after the 2050 and 2051 pair of
                    // articlePublishfornet.
                    mes.what = 2052;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2053;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 工作群多文件上传
     * @param okNotify
     * @param errorNotify
     * @param imgs
     */
    public static void groupMultiFileUploadfornet(final Handler okNotify, final Handler errorNotify,final ArrayList<String> imgs) {
        // Uploads the files listed in imgs in one request through GroupMultiFileUploadRequest. An
        // empty or null list is not rejected here.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupMultiFileUploadRequest request = null;
                GroupMultiFileUploadResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupMultiFileUploadRequest(imgs);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // obj is the result of getUploadFileinfos, so receivers cast it to
                            // that type.
                            mes.obj = response.getUploadFileinfos();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // what 2068 on success and 2069 on failure.
                    mes.what = 2068;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2069;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     * Uploads the single file at imgpath through GroupFileUploadRequest on its own thread. It
     * reports through the two Handlers like the other network methods.
     */
    public static void groupSingleFileUploadfornet(final Handler okNotify, final Handler errorNotify,final String imgpath) {
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupFileUploadRequest request = null;
                GroupFileUploadResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupFileUploadRequest(imgpath);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The two response values are packed into a String[2] so one Message
                            // can carry both. Index 0 holds getPath() and index 1 holds getUrl(),
                            // so receivers must read them by position; either slot may be null if
                            // the response lacks it.
                            String[] fileinfo = new String[2];
                            fileinfo[0] = response.getPath();
                            fileinfo[1] = response.getUrl();
                            mes.obj = fileinfo;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // what 2060 on success with the array, and 2061 on failure with the error
                    // text.
                    mes.what = 2060;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2061;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     * 工作群发表喜欢or分享
     * @param okNotify
     * @param errorNotify
     * @param groupId
     */
    public static void groupArticleFavfornet(final Handler okNotify, final Handler errorNotify,final String groupId) {
        // Sends GroupArticleFavRequest for groupId. No payload comes back on success.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleFavRequest request = null;
                GroupArticleFavResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleFavRequest(groupId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2032 on success with a null obj, and 2033 on failure.
                    mes.what = 2032;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2033;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 工作群取消喜欢or分享
     * @param okNotify
     * @param errorNotify
     * @param groupId
     */
    public static void groupArticleUNFavfornet(final Handler okNotify, final Handler errorNotify,final String groupId) {
        // Reverses the fav for groupId via GroupArticleUNFavRequest. Its codes follow the fav
        // pair.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupArticleUNFavRequest request = null;
                GroupArticleUNFavResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupArticleUNFavRequest(groupId);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2034 with a null obj on success, and 2035 with the error text on failure.
                    mes.what = 2034;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2035;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取工作群动态详情
     * @param okNotify
     * @param errorNotify
     * @param id
     * @param limit
     */
    public static void getGroupArticleDetailfornet(final Handler okNotify, final Handler errorNotify,final String id,final int limit) {
        // Loads one article's detail by id. limit is forwarded with it to
        // GetGroupArticleDetailRequest, in the order id, limit.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupArticleDetailRequest request = null;
                GetGroupArticleDetaillResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupArticleDetailRequest(id,limit);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // Only the article object from getworkGroupArticleinfo, the singular
                            // accessor, is sent, not the response.
                            mes.obj = response.getworkGroupArticleinfo();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2026 for success and 2027 for failure.
                    mes.what = 2026;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2027;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取工作群更多回复
     * @param okNotify
     * @param errorNotify
     * @param id
     * @param limit
     * @param ts
     */
    public static void getGroupArticleMoreReplyfornet(final Handler okNotify, final Handler errorNotify,final String id,final int limit,final Long ts) {
        // Fetches further replies for id. ts is a boxed Long here, unlike the long values
        // elsewhere, so a null ts is passed on to GetGroupArticleMoreReplyRequest as it is.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupArticleMoreReplyRequest request = null;
                GetGroupArticleMoreReplyResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupArticleMoreReplyRequest(id,limit,ts);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The whole response is sent, so the receiver casts obj to
                            // GetGroupArticleMoreReplyResponse.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2028 on success and 2029 on failure.
                    mes.what = 2028;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2029;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取工作群喜欢列表
     * @param okNotify
     * @param errorNotify
     * @param id
     * @param limit
     * @param ts
     */
    public static void getGroupArticleLikeListfornet(final Handler okNotify, final Handler errorNotify,final String id,final int limit,final long ts) {
        // Lists the likes of article id using limit and a long ts, via
        // GetGroupArticleLikeListRequest.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupArticleLikeListRequest request = null;
                GetGroupArticleLikeListResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupArticleLikeListRequest(id,limit,ts);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // obj is the full GetGroupArticleLikeListResponse.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2030 on success and 2031 on failure.
                    mes.what = 2030;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2031;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取工作群动态喜欢分享列表
     * @param okNotify
     * @param errorNotify
     * @param limit
     * @param ts
     */
    public static void getGroupArticleFavListfornet(final Handler okNotify, final Handler errorNotify,final int limit,final long ts) {
        // Fetches the fav list with only limit and ts. No group or article id is passed in this
        // request.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupArticleFavListRequest request = null;
                GetGroupArticleFavListResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupArticleFavListRequest(limit,ts);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The full GetGroupArticleFavListResponse is sent as obj.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2048 on success and 2049 on failure.
                    mes.what = 2048;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2049;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 关注工作群组
     * @param okNotify
     * @param errorNotify
     * @param ids
     */
    public static void groupFollowfromnet(final Handler okNotify, final Handler errorNotify,final String ids ) {
        // Follows the groups in ids, a single String handed to GroupFollowRequest. The format of
        // several ids inside it is not checked here.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupFollowRequest request = null;
                GroupFollowResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupFollowRequest(ids);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2012 with a null obj on success, and 2013 on failure.
                    mes.what = 2012;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2013;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 取消关注工作群组
     * @param okNotify
     * @param errorNotify
     * @param ids
     */
    public static void groupCancelFollowfromnet(final Handler okNotify, final Handler errorNotify,final String ids ) {
        // Unfollows the groups in ids through GroupCancelFollowRequest, mirroring
        // groupFollowfromnet.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupCancelFollowRequest request = null;
                GroupCancelFollowResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupCancelFollowRequest(ids);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2016 on success and 2017 on failure. 2014 and 2015 belong to
                    // groupFollowEditfromnet.
                    mes.what = 2016;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2017;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 删除工作群组
     *
     * @param okNotify
     * @param errorNotify
     * @param id
     */
    public static void groupDeletfromnet(final Handler okNotify, final Handler errorNotify,final String id ) {
        // Deletes the group with the given id through GroupDeleteRequest. No payload is sent on
        // success.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupDeleteRequest request = null;
                GroupDeleteResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupDeleteRequest(id);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2010 with a null obj on success, and 2011 on failure.
                    mes.what = 2010;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2011;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 编辑关注的工作群组
     *
     * @param okNotify
     * @param errorNotify
     * @param ids
     * @param cancelIds
     */
    public static void groupFollowEditfromnet(final Handler okNotify, final Handler errorNotify,final String ids,final String cancelIds ) {
        // Changes follows in one request. ids and cancelIds go to GroupFollowEditRequest together,
        // so one reply covers both, and a failure sends a single error for the whole edit.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupFollowEditRequest request = null;
                GroupFollowEditResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupFollowEditRequest(ids,cancelIds);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2014 on success and 2015 on failure.
                    mes.what = 2014;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2015;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取工作群组详情
     * @param okNotify
     * @param errorNotify
     * @param id
     * @param articlelimit
     */
    public static void getGroupDetailfornet(final Handler okNotify, final Handler errorNotify,final String id,final int articlelimit) {
        // Loads a group's detail by id. articlelimit is forwarded with it to
        // GetGroupDetailRequest.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetGroupDetailRequest request = null;
                GetGroupDetailResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetGroupDetailRequest(id,articlelimit);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The full GetGroupDetailResponse is sent as obj.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2004 on success and 2005 on failure.
                    mes.what = 2004;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2005;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 创建工作群组
     * @param okNotify
     * @param errorNotify
     * @param name
     * @param desc
     * @param icon
     * @param ids
     * @param depids
     */
    public static void groupCreatfornet(final Handler okNotify, final Handler errorNotify,final String name,final String desc,final String icon ,final String ids,final String depids) {
        // Creates a group from name, desc, icon, ids and depids, passed in that order to
        // GroupCreateRequest. None of them is checked for null or empty here.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupCreateRequest request = null;
                GroupCreateResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupCreateRequest(name,desc,icon,ids,depids);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // obj is response.getId(), not the response.
                            mes.obj = response.getId();
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2006 on success and 2007 on failure.
                    mes.what = 2006;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2007;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 编辑工作群组
     * @param okNotify
     * @param errorNotify
     * @param name
     * @param desc
     * @param coverimg
     * @param id
     */
    public static void groupEditfornet(final Handler okNotify, final Handler errorNotify,final String name,final String desc,final String coverimg ,final String id) {
        // Edits group id with name, desc and coverimg. GroupEditRequest takes them in the order
        // name, desc, coverimg, with id last.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupEditRequest request = null;
                GroupEditResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupEditRequest(name,desc,coverimg,id);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2008 with a null obj on success, and 2009 on failure.
                    mes.what = 2008;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2009;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 转让工作群组
     * @param okNotify
     * @param errorNotify
     * @param id
     * @param userid
     */
    public static void groupPasstofornet(final Handler okNotify, final Handler errorNotify,final String id ,final String userid) {
        // Sends GroupPasstoRequest with id first, then userid. Both are Strings, so their order is
        // not enforced by the compiler.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GroupPasstoRequest request = null;
                GroupPasstoResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GroupPasstoRequest(id,userid);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2056 on success and 2057 on failure.
                    mes.what = 2056;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2057;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     *设置工作群消息通知
     * @param okNotify
     * @param errorNotify
     * @param reply
     * @param notice
     */
    public static void workGroupMsgSetupfornet(final Handler okNotify, final Handler errorNotify,final String reply,final String notice) {
        // Saves notification settings. reply and notice are Strings passed directly to
        // WorkGroupMsgSetupRequest, and no values are checked here.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                WorkGroupMsgSetupRequest request = null;
                WorkGroupMsgSetupResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new WorkGroupMsgSetupRequest(reply,notice);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Success uses what 20704 and failure uses 2075.
                    mes.what = 20704;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2075;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取工作群消息通知配置
     * @param okNotify
     * @param errorNotify
     */
    public static void getWorkGroupMsgConfigfornet(final Handler okNotify, final Handler errorNotify ) {
        // Reads notification settings with a GetWorkGroupMsgConfigRequest that takes no arguments.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetWorkGroupMsgConfigRequest request = null;
                GetWorkGroupMsgConfigResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetWorkGroupMsgConfigRequest();
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The full GetWorkGroupMsgConfigResponse is sent as obj.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Success uses what 20702 and failure uses 2073.
                    mes.what = 20702;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2073;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     * 获取工作群消息列表
     * @param okNotify
     * @param errorNotify
     * @param type
     * @param limit
     * @param to
     */
    public static void geWorkGroupMsgListfornet(final Handler okNotify, final Handler errorNotify,final String type,final int limit,final long to) {
        // Fetches messages of the given type. limit and the long to are forwarded with it to
        // GetWorkGroupMsgListRequest.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetWorkGroupMsgListRequest request = null;
                GetWorkGroupMsgListResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetWorkGroupMsgListRequest(type,limit,to);
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // Before sending, each message in mWorkGroupMessageinfo gets fromts
                            // set to the response's ts. Example: a reply with ts 1700 and three
                            // messages leaves all three with fromts 1700. A null or empty list
                            // skips the loop, and the response is still sent.
                            if ( response.mWorkGroupMessageinfo != null && response.mWorkGroupMessageinfo.size() > 0) {
                                for (WorkGroupMessageinfo wm : response.mWorkGroupMessageinfo){
                                    wm.fromts = response.ts;
                                }
                            }
                            // The response is sent after the loop, so receivers see the fromts
                            // values already set on every message.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // Success uses what 20706 and failure uses 2077.
                    mes.what = 20706;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2077;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }

    /**
     *
     * 获取个人中心
     * @param okNotify
     * @param errorNotify
     */
    public static void getGroupPersonMorefornet(final Handler okNotify, final Handler errorNotify ) {
        // Loads the personal-centre data with a GetPersonMoreRequest that takes no arguments.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                Message mes = new Message();
                GetPersonMoreRequest request = null;
                GetPersonMoreResponse response = null;
                DefaultFhClient client = new DefaultFhClient(Constants.WGURL, null, null, "json",
                        false);
                try {
                    request = new GetPersonMoreRequest();
                    response = client.execute(request);
                    if (null != response) {
                        String code = response.getCode();
                        if ("100000".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The full GetPersonMoreResponse is sent as obj.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }

                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (isOK) {
                    // 2070 on success and 2071 on failure.
                    mes.what = 2070;
                    if (okNotify != null) {
                        okNotify.sendMessage(mes);
                    }
                } else {
                    mes.what = 2071;
                    mes.obj = error;
                    if (errorNotify != null) {
                        errorNotify.sendMessage(mes);
                    }
                }

            }
        }.start();
    }
    /**
     * Instance method, unlike the static network calls. It clears the cached person map, then
     * calls WorkGroupDB.getInstance().deleteDb(). It does not reset Constants or the stored
     * context, so later network calls still use the address from the last init.
     */
    public void cleandata(){
        // Going through getPersoninfoMap creates an empty map first if none exists, so this works
        // even if the map was never used.
        getPersoninfoMap().clear();
        WorkGroupDB.getInstance().deleteDb();
    }
}
