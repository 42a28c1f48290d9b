/*
 * Models one work-group message read either through Android's JsonReader or through a mapping
 * Reader, and both parsers fill the same public fields. When a message has a payload, it is
 * decoded at once as nested JSON. A payload with a non-empty groupId is treated as an article; any
 * other payload is treated as a work group. The user ids that payload names, plus the sender, are
 * gathered into needpid without duplicates. The parsed payload objects are then dropped:
 * getWorkGroupArticleinfo and getWorkGroupinfo decode the payload again on demand and cache what
 * they get. Person details come from the shared person map in MAWorkGroupManager, so getFrom
 * returns full data only once that map has been filled.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class WorkGroupMessageinfo implements Serializable {

  public long fromts = 0;
  /**
   * Every add goes through a contains check, so each id appears at most once, in first-seen order;
   * nothing in this class removes entries.
   */
  public ArrayList<String> needpid = new ArrayList<String>();

  public String id, msgtype, subtype, title, payload, occurtime;
  /**
   * Defaults to "0"; neither parser here assigns it.
   */
  public String isoption = "0";

  /**
   * Holds only the sender's raw user id; getFrom turns it into a person record.
   */
  private String from;

  // from
  public WorkGroupPersoninfo getFrom() {
    // On a map miss, a fresh placeholder is built on each call, carrying only userid and leaving
    // name, photo and the rest at their "" defaults.
    WorkGroupPersoninfo item =
        MAWorkGroupManager.getInstance().getPersoninfoMap().get(from);
    if (item == null) {
      item = new WorkGroupPersoninfo();
      item.userid = from;
    }

    return item;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  /**
   * Caches for the lazy getters below. Each stays null until a decode succeeds and passes its id
   * check, so a payload that fails or does not match is decoded again on every later call.
   */
  private WorkGroupArticleinfo mWorkGroupArticleinfo;
  private WorkGroupinfo mWorkGroupinfo;

  public WorkGroupArticleinfo getWorkGroupArticleinfo() {
    try {
      // Skipped when a result is already cached; with an empty payload the method returns null.
      if (mWorkGroupArticleinfo == null
          && StringUtil.areNotEmpty(payload)) {

        WorkGroupArticleinfo ai = new WorkGroupArticleinfo();
        InputStream inputStream =
            new ByteArrayInputStream(payload.getBytes("UTF-8"));
        InputStreamReader ireader =
            new InputStreamReader(inputStream);
        JsonReader jsonReader =
            new JsonReader(ireader);

        ai.parseReader(jsonReader);

        // Only a payload with a groupId counts as an article. For {"groupId":"g1",...} the result
        // is cached and returned, while {"id":"w1"} leaves the cache null and returns null, though
        // the reader is still closed.
        if (StringUtil.areNotEmpty(ai.groupId)) {
          // These ids were usually already added by parseReader; the contains checks keep repeat
          // calls from duplicating them.
          if (!needpid.contains(ai.getAuthor_id().userid)) {
            needpid.add(ai.getAuthor_id().userid);
          }
          if (ai.workGroupArticleReplayinfos != null
              && ai.workGroupArticleReplayinfos.size() > 0) {
            for (WorkGroupArticleReplayinfo wr : ai.workGroupArticleReplayinfos) {
              if (!needpid.contains(wr.getRuid().userid)) {
                needpid.add(wr.getRuid().userid);
              }
              if (!needpid.contains(wr.getOuid().userid)) {
                needpid.add(wr.getOuid().userid);
              }
            }
          }

          mWorkGroupArticleinfo = ai;
        }

        jsonReader.close();
      }
    } catch (Exception e) {
      // Any decoding exception is printed and swallowed, and the method returns whatever was
      // cached before, possibly null.
      e.printStackTrace();
    }
    return mWorkGroupArticleinfo;
  }

  public WorkGroupinfo getWorkGroupinfo() {
    try {
      if (mWorkGroupinfo == null && StringUtil.areNotEmpty(payload)) {
        InputStream inputStream =
            new ByteArrayInputStream(payload.getBytes("UTF-8"));
        InputStreamReader ireader =
            new InputStreamReader(inputStream);
        JsonReader jsonReader =
            new JsonReader(ireader);

        WorkGroupinfo workGroup = new WorkGroupinfo();
        workGroup.parseReader(jsonReader);
        // Administrator and creator ids are added before the id check below, so they enter needpid
        // even when the payload yields no cached work group.
        if (!needpid.contains(workGroup.getAdministrator().userid)) {
          needpid.add(workGroup.getAdministrator().userid);
        }
        if (!needpid.contains(workGroup.getCreator().userid)) {
          needpid.add(workGroup.getCreator().userid);
        }

        // Caches only a result with a non-empty id; otherwise null is returned and a later call
        // decodes again.
        if (StringUtil.areNotEmpty(workGroup.id)) {
          mWorkGroupinfo = workGroup;
        }
        jsonReader.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mWorkGroupinfo;
  }

  /**
   * Reads exactly one JSON object and matches keys case-insensitively. Unknown keys are skipped
   * together with their values, so nested data cannot derail the loop. Malformed JSON throws; a
   * null reader leaves the object unchanged. Returns this for chaining.
   */
  public WorkGroupMessageinfo parseReader(JsonReader json) throws Exception {

    if (json != null) {
      json.beginObject();
      while (json.hasNext()) {
        String name = json.nextName();
        if (name.equalsIgnoreCase("id")) {
          id = json.nextString();
        } else if (name.equalsIgnoreCase("msgtype")) {
          msgtype = json.nextString();
        } else if (name.equalsIgnoreCase("subtype")) {
          subtype = json.nextString();
        } else if (name.equalsIgnoreCase("title")) {
          title = json.nextString();
        } else if (name.equalsIgnoreCase("payload")) {
          payload = json.nextString();
          // Decoded only to collect ids into needpid. The parsed objects are discarded here, so
          // the two caches stay null until their getters run.
          if (StringUtil.areNotEmpty(payload)) {

            WorkGroupArticleinfo ai = new WorkGroupArticleinfo();
            InputStream inputStream =
                new ByteArrayInputStream(payload.getBytes("UTF-8"));
            InputStreamReader ireader =
                new InputStreamReader(inputStream);
            JsonReader jsonReader =
                new JsonReader(ireader);

            ai.parseReader(jsonReader);

            // Branch choice, for example: {"groupId":"g1","author_id":...} takes the article
            // branch, while {"id":"w1","creator":"u2"} has no groupId and is decoded again as a
            // work group.
            if (StringUtil.areNotEmpty(ai.groupId)) {
              if (!needpid.contains(ai.getAuthor_id().userid)) {
                needpid.add(ai.getAuthor_id().userid);
              }
              if (ai.workGroupArticleReplayinfos != null
                  && ai.workGroupArticleReplayinfos.size() > 0) {
                for (WorkGroupArticleReplayinfo wr : ai.workGroupArticleReplayinfos) {
                  if (!needpid.contains(wr.getRuid().userid)) {
                    needpid.add(wr.getRuid().userid);
                  }
                  if (!needpid.contains(wr.getOuid().userid)) {
                    needpid.add(wr.getOuid().userid);
                  }
                }
              }
            } else {
              jsonReader.close();
              // closing the reader closed the stream, so parse the payload again from a fresh one
              jsonReader = new JsonReader(new InputStreamReader(
                  new ByteArrayInputStream(payload.getBytes("UTF-8"))));

              // WorkGroupinfo.parseReader also stores any userInfo entries in the shared person
              // map. This branch can therefore fill the map that getFrom and the other getters
              // read from.
              WorkGroupinfo workGroup = new WorkGroupinfo();

              workGroup.parseReader(jsonReader);
              if (!needpid.contains(workGroup.getAdministrator().userid)) {
                needpid.add(workGroup.getAdministrator().userid);
              }
              if (!needpid.contains(workGroup.getCreator().userid)) {
                needpid.add(workGroup.getCreator().userid);
              }
            }

            // Closes whichever reader is current: the original one in the article branch, or the
            // fresh one in the work-group branch.
            jsonReader.close();
          }

        } else if (name.equalsIgnoreCase("from")) {
          from = json.nextString();
          // An empty sender id is kept in from but not added to needpid.
          if (StringUtil.areNotEmpty(from) && !needpid.contains(from)) {
            needpid.add(from);
          }
        } else if (name.equalsIgnoreCase("occurtime")) {

          occurtime = json.nextString();

        } else {
          json.skipValue();
        }
      }
      json.endObject();
    }
    return this;
  }

  /**
   * Mapping-Reader variant with the same payload handling as the JSON parser. Any exception is
   * caught and printed, so the object may come back only partly filled, with fields read before
   * the failure keeping their values.
   */
  public WorkGroupMessageinfo parseReader(Reader reader) {

    if (reader != null) {
      try {
        id = (String) reader.getPrimitiveObject("id");
        msgtype = (String) reader.getPrimitiveObject("msgtype");
        subtype = (String) reader.getPrimitiveObject("subtype");
        title = (String) reader.getPrimitiveObject("title");

        payload = (String) reader.getPrimitiveObject("payload");
        if (StringUtil.areNotEmpty(payload)) {

          WorkGroupArticleinfo ai = new WorkGroupArticleinfo();
          InputStream inputStream =
              new ByteArrayInputStream(payload.getBytes("UTF-8"));
          InputStreamReader ireader =
              new InputStreamReader(inputStream);
          JsonReader jsonReader =
              new JsonReader(ireader);

          ai.parseReader(jsonReader);

          if (StringUtil.areNotEmpty(ai.groupId)) {
            if (!needpid.contains(ai.getAuthor_id().userid)) {
              needpid.add(ai.getAuthor_id().userid);
            }
            if (ai.workGroupArticleReplayinfos != null
                && ai.workGroupArticleReplayinfos.size() > 0) {
              for (WorkGroupArticleReplayinfo wr : ai.workGroupArticleReplayinfos) {
                if (!needpid.contains(wr.getRuid().userid)) {
                  needpid.add(wr.getRuid().userid);
                }
                if (!needpid.contains(wr.getOuid().userid)) {
                  needpid.add(wr.getOuid().userid);
                }
              }
            }
          } else {
            jsonReader.close();
            // closing the reader closed the stream, so parse the payload again from a fresh one
            jsonReader = new JsonReader(new InputStreamReader(
                new ByteArrayInputStream(payload.getBytes("UTF-8"))));

            WorkGroupinfo workGroup = new WorkGroupinfo();

            workGroup.parseReader(jsonReader);
            if (!needpid.contains(workGroup.getAdministrator().userid)) {
              needpid.add(workGroup.getAdministrator().userid);
            }
            if (!needpid.contains(workGroup.getCreator().userid)) {
              needpid.add(workGroup.getCreator().userid);
            }
          }
          jsonReader.close();
        }

        // Unlike occurtime, from is read without a hasReturnField check.
        from = (String) reader.getPrimitiveObject("from");
        if (StringUtil.areNotEmpty(from) && !needpid.contains(from)) {
          needpid.add(from);
        }

        // occurtime is assigned only when the field is present, so an earlier value survives a
        // response that lacks it.
        if (reader.hasReturnField("occurtime")) {
          occurtime = (String) reader.getPrimitiveObject("occurtime");
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return this;
  }
}
