/* Stand-in for the Yuntongxun IM SDK (not served): the group manager. Groups live on the IM relay of the stand-in server; each call answers its listener on the main thread (code 200, or the relay's error). */
package com.yuntongxun.ecsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmerex.standin.ImRelayClient;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each public method builds a JSON request, and the private group helper adds the action name and
 * sends it as one "group" call to the relay through ECDevice.call. List replies (own groups,
 * members, invited accounts) are parsed on the background thread. Single-group replies are parsed
 * by toGroup inside the Runnable posted to the main thread. toGroup turns an empty permission into
 * AUTO_JOIN and an empty scope into NONE, which matches createGroup sending a null permission or
 * scope as "". On failure, most listeners get back the arguments they passed; the three queries
 * get null instead. The Target and InvitationMode arguments are never read.
 */
public class ECGroupManager {
	public enum Target {
		ALL
	}

	public enum InvitationMode {
		FORCE_PULL
	}

	public interface OnCreateGroupListener {
		void onCreateGroupComplete(ECError error, ECGroup group);
	}

	public interface OnQueryOwnGroupsListener {
		void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
	}

	public interface OnGetGroupDetailListener {
		void onGetGroupDetailComplete(ECError error, ECGroup group);
	}

	public interface OnQueryGroupMembersListener {
		void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
	}

	public interface OnInviteJoinGroupListener {
		void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
	}

	public interface OnDeleteGroupMembersListener {
		void onDeleteGroupMembersComplete(ECError error, String groupId, String members);
	}

	public interface OnDeleteGroupListener {
		void onDeleteGroupComplete(ECError error, String groupId);
	}

	public interface OnQuitGroupListener {
		void onQuitGroupComplete(ECError error, String groupId);
	}

	public interface OnModifyGroupListener {
		void onModifyGroupComplete(ECError error, ECGroup group);
	}

	public interface OnSetGroupMessageOptionListener {
		void onSetGroupMessageOptionComplete(ECError error, String groupId);
	}

	ECGroupManager() {
	}

	/** An answer of the relay's group op: turned into the listener's call on the main thread. */
	private interface Answer {
		Runnable success(JsonObject reply);
	}

	private static void group(final String action, final JsonObject req, final Answer answer, ECDevice.ErrorAnswer onError) {
		ECDevice.call(new ECDevice.Call() {
			@Override
			public void run(ImRelayClient relay) throws IOException {
				req.addProperty("action", action);
				ECDevice.answer(answer.success(relay.call("group", req)));
			}
		}, onError);
	}

	private static JsonObject req(String groupId) {
		JsonObject r = new JsonObject();
		r.addProperty("groupId", groupId);
		return r;
	}

	private static final ECError OK = new ECError(200, "success");

	static ECGroup toGroup(JsonObject o) {
		ECGroup g = new ECGroup();
		g.setGroupId(o.get("groupId").getAsString());
		g.setName(o.get("name").getAsString());
		g.setDeclare(o.get("declare").getAsString());
		g.setOwner(o.get("owner").getAsString());
		g.setCount(o.get("count").getAsInt());
		g.setDateCreated(o.get("dateCreated").getAsString());
		String permission = o.get("permission").getAsString();
		g.setPermission(permission.isEmpty() ? ECGroup.Permission.AUTO_JOIN : ECGroup.Permission.valueOf(permission));
		String scope = o.get("scope").getAsString();
		g.setScope(scope.isEmpty() ? ECGroup.Scope.NONE : ECGroup.Scope.valueOf(scope));
		g.setIsDiscuss(o.get("discuss").getAsBoolean());
		g.setIsNotice(o.get("notice").getAsBoolean());
		return g;
	}

	/** Creates the group on the relay with this account as its owner and only member. */
	public void createGroup(final ECGroup group, final OnCreateGroupListener listener) {
		JsonObject r = new JsonObject();
		r.addProperty("name", group.getName());
		r.addProperty("declare", group.getDeclare());
		r.addProperty("permission", group.getPermission() == null ? "" : group.getPermission().name());
		r.addProperty("scope", group.getScope() == null ? "" : group.getScope().name());
		r.addProperty("discuss", group.isDiscuss());
		group("create", r, reply -> () -> listener.onCreateGroupComplete(OK, toGroup(reply.getAsJsonObject("group"))),
				error -> listener.onCreateGroupComplete(error, group));
	}

	/** The groups this account is a member of. */
	public void queryOwnGroups(Target target, final OnQueryOwnGroupsListener listener) {
		group("own", new JsonObject(), reply -> {
			List<ECGroup> groups = new ArrayList<ECGroup>();
			for (JsonElement e : reply.getAsJsonArray("groups")) {
				groups.add(toGroup(e.getAsJsonObject()));
			}
			return () -> listener.onQueryOwnGroupsComplete(OK, groups);
		}, error -> listener.onQueryOwnGroupsComplete(error, null));
	}

	public void getGroupDetail(String groupId, final OnGetGroupDetailListener listener) {
		group("detail", req(groupId), reply -> () -> listener.onGetGroupDetailComplete(OK, toGroup(reply.getAsJsonObject("group"))),
				error -> listener.onGetGroupDetailComplete(error, null));
	}

	public void queryGroupMembers(String groupId, final OnQueryGroupMembersListener listener) {
		group("members", req(groupId), reply -> {
			List<ECGroupMember> members = new ArrayList<ECGroupMember>();
			for (JsonElement e : reply.getAsJsonArray("members")) {
				ECGroupMember m = new ECGroupMember();
				m.setVoipAccount(e.getAsString());
				members.add(m);
			}
			return () -> listener.onQueryGroupMembersComplete(OK, members);
		}, error -> listener.onQueryGroupMembersComplete(error, null));
	}

	/** Adds the accounts to the group at once (FORCE_PULL); the listener gets the ones added. */
	public void inviteJoinGroup(final String groupId, String reason, final String[] members, InvitationMode mode,
			final OnInviteJoinGroupListener listener) {
		JsonObject r = req(groupId);
		JsonArray list = new JsonArray();
		for (String m : members) {
			list.add(m);
		}
		r.add("members", list);
		r.addProperty("reason", reason);
		group("invite", r, reply -> {
			JsonArray added = reply.getAsJsonArray("members");
			String[] result = new String[added.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = added.get(i).getAsString();
			}
			return () -> listener.onInviteJoinGroupComplete(OK, groupId, result);
		}, error -> listener.onInviteJoinGroupComplete(error, groupId, members));
	}

	public void deleteGroupMember(final String groupId, final String member, final OnDeleteGroupMembersListener listener) {
		JsonObject r = req(groupId);
		r.addProperty("member", member);
		group("remove", r, reply -> () -> listener.onDeleteGroupMembersComplete(OK, groupId, member),
				error -> listener.onDeleteGroupMembersComplete(error, groupId, member));
	}

	public void deleteGroup(final String groupId, final OnDeleteGroupListener listener) {
		group("delete", req(groupId), reply -> () -> listener.onDeleteGroupComplete(OK, groupId),
				error -> listener.onDeleteGroupComplete(error, groupId));
	}

	public void quitGroup(final String groupId, final OnQuitGroupListener listener) {
		group("quit", req(groupId), reply -> () -> listener.onQuitGroupComplete(OK, groupId),
				error -> listener.onQuitGroupComplete(error, groupId));
	}

	/** Changes the group's name and declaration to the given group's. */
	public void modifyGroup(final ECGroup group, final OnModifyGroupListener listener) {
		JsonObject r = req(group.getGroupId());
		if (group.getName() != null) {
			r.addProperty("name", group.getName());
		}
		if (group.getDeclare() != null) {
			r.addProperty("declare", group.getDeclare());
		}
		group("modify", r, reply -> () -> listener.onModifyGroupComplete(OK, toGroup(reply.getAsJsonObject("group"))),
				error -> listener.onModifyGroupComplete(error, group));
	}

	/** Silences the group's messages for this account, or not (Rule NORMAL). */
	public void setGroupMessageOption(final ECGroupOption option, final OnSetGroupMessageOptionListener listener) {
		JsonObject r = req(option.getGroupId());
		r.addProperty("rule", option.getRule().name());
		group("option", r, reply -> () -> listener.onSetGroupMessageOptionComplete(OK, option.getGroupId()),
				error -> listener.onSetGroupMessageOptionComplete(error, option.getGroupId()));
	}
}
