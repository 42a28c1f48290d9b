/* Stand-in for the Yuntongxun IM SDK (not served): a change of a group's data; the change is a JSON text (e.g. groupDeclared). */
package com.yuntongxun.ecsdk.im.group;

public class ECModifyGroupMsg extends ECGroupNoticeMessage {
	private String modifyDoc;

	public ECModifyGroupMsg() {
		super(ECGroupMessageType.MODIFY_GROUP);
	}

	public String getModifyDoc() {
		return modifyDoc;
	}

	public void setModifyDoc(String modifyDoc) {
		this.modifyDoc = modifyDoc;
	}
}
