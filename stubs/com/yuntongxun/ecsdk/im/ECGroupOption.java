/* Stand-in for the Yuntongxun IM SDK (not served): the message option (normal or silenced) of a group. */
package com.yuntongxun.ecsdk.im;

public class ECGroupOption {
	public enum Rule {
		NORMAL, SILENCE
	}

	private String groupId;
	private Rule rule = Rule.NORMAL;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}
}
