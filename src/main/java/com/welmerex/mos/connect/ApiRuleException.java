package com.welmerex.mos.connect;

/**
 * A request whose parameters break a rule, found before anything is sent.
 */
public class ApiRuleException extends ApiException {
	private static final long serialVersionUID = -7787145910600194272L;

	public ApiRuleException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}
}
