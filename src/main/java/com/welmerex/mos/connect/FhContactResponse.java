/*
 * Base of the typed MOS answers. Subclasses fill code and their own fields in parseReader, and
 * DefaultFhClient then sets msg and errorCode from the generic answer fields. The two Objto
 * helpers turn answer values into numbers, giving 0 when a value is neither a number nor numeric
 * text.
 */
package com.welmerex.mos.connect;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;

import java.io.Serializable;

/**
 * Base of every MOS answer. Subclasses fill themselves from the answer in parseReader.
 */
public abstract class FhContactResponse implements Serializable {
	private static final long serialVersionUID = 5014379068811962022L;

	protected String code;
	private String errorCode;
	private String msg;

	public abstract FhContactResponse parseReader(Reader reader);

	public String getCode() {
		return code;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	protected int ObjtoInt(Object obj) {
		return StringUtils.ObjtoInt(obj);
	}

	protected long ObjtoLong(Object obj) {
		return StringUtils.ObjtoLong(obj);
	}
}
